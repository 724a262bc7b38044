package com.soldevik.exception;

import static org.junit.Assert.assertEquals;

import java.sql.SQLException;

import org.junit.Test;

public class HTExceptionTest {

	@Test
	public void codeAndMessage() {
		HTException e = new HTException(new SQLException("duplicate", "23000", 1062));
		assertEquals("1062", e.getErrCode());
		assertEquals("duplicate", e.getMessage());
		e = new HTException("E1", "bad");
		assertEquals("E1", e.getErrCode());
		assertEquals("bad", e.getMessage());
		assertEquals("wrapped", new HTException(new Exception("wrapped")).getMessage());
	}
}
