package com.soldevik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EMRCommTest {

	@Test
	public void flowidAndRandom() {
		String first = EMRComm.makeflowid(16, 1);
		String second = EMRComm.makeflowid(16, 2);
		assertEquals(16, first.length());
		if (first.substring(0, 12).equals(second.substring(0, 12))) {
			assertEquals(Integer.parseInt(first.substring(12)) + 2, Integer.parseInt(second.substring(12)));
			assertEquals("000", second.substring(12, 15));
		}
		for (int i = 0; i < 10000; i++) {
			assertTrue(EMRComm.makeRandom(6).matches("[0-9]{6}"));
			assertTrue(EMRComm.makeRandom(20).matches("[0-9]{20}"));
		}
	}
}
