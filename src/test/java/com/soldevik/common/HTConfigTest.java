package com.soldevik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

public class HTConfigTest {

	@Test
	public void loadsModulesPagesAndSettings() {
		HTConfig config = HTConfig.getInstance();
		config.loadConfig();
		assertEquals("main.do", config.getUrlstart());
		assertEquals("web", config.getStartModuleid());
		assertEquals(30, config.getRownum());
		assertTrue(config.isRunThread());
		assertEquals("jdbc:h2:mem:records", config.getJdbcInfo().getJdbcurl());
		assertEquals("127.0.0.1", config.getSeverMap().get("pacs"));
		assertEquals("web", config.getPackNameMap().get("com.soldevik.web"));

		HTConfig.Module module = (HTConfig.Module) config.getModuleMap().get("web");
		assertEquals("com.soldevik.common.CommonServletTest$TestAction", module.getActionClass());
		assertEquals(3, config.getModuleMap().size());
		HTConfig.FirstPage page = (HTConfig.FirstPage) config.getFirstPageMap().get("p1");
		assertEquals("main.do?moduleid=web&reqType=edit", page.getUrl());
		// the licensed page p0 stays off without a key; the rest are sorted
		assertEquals(Arrays.asList(new String[] { "p1", "p2" }), config.getLayerPageMap().get("top"));
		assertNull(config.getFirstPageMap().get("p0"));
		HTConfig.PopedomNode node = (HTConfig.PopedomNode) config.getPopedomNodes().get(0);
		assertEquals("web", node.getModuleId());
		assertEquals("f1", node.getPopedomFuncId());
	}

	@Test
	public void destroyClearsAndReloadRebuilds() {
		HTConfig config = HTConfig.getInstance();
		HTConfig.destroy();
		assertNull(config.getModuleMap());
		assertNull(config.getUrlstart());
		config.setReloadFlag();
		config.loadConfig();
		assertEquals(3, config.getModuleMap().size());
		assertEquals("main.do", config.getUrlstart());
	}

	@Test
	public void buildInterfaceByCommonClassOrClassName() {
		assertTrue(InterFaceFactory.buildInterface("recordList") instanceof Vector);
		assertTrue(InterFaceFactory.buildInterface("java.util.HashMap") instanceof HashMap);
		assertNull(InterFaceFactory.buildInterface("no.such.Type"));
	}

	@Test
	public void debugOutputCanBeSwitchedOff() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Debug.disable();
			Debug.println("hidden");
			Debug.list(new Object[] { "a", new Integer(1) });
			Debug.enable();
			Debug.list(new Object[] { "a", new Integer(1) });
			Debug.print("shown");
		} finally {
			System.setOut(out);
		}
		assertEquals("[a][1]" + System.getProperty("line.separator") + "shown", buf.toString());
	}
}
