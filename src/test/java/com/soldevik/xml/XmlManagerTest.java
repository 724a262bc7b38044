package com.soldevik.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jspsmart.upload.SmartUpload;
import com.soldevik.common.EMRComm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class XmlManagerTest {

	private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output method=\"%s\"/><xsl:template match=\"/\">%s</xsl:template></xsl:stylesheet>";

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = DriverManager.getConnection("jdbc:h2:mem:records");
		Statement st = conn.createStatement();
		st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
		st.execute("INSERT INTO XMLTEMPLATE_RC VALUES ('EMR_1', 'rec.xsl')");
		st.execute("INSERT INTO XMLTEMPLATE_ITEM VALUES ('rec.xsl', 'name', '2'), ('rec.xsl', 'tag', '2'),"
				+ " ('rec.xsl', 'note', '1')");
		st.close();
		addXsl("rec.xsl", String.format(XSL, "xml", "<div><b><xsl:value-of select=\"/*/*[1]\"/></b>"
				+ "<textarea name=\"t\"/><br/><input type=\"button\" value=\"ok\"/></div>"));
		addXsl("txt_rec.xsl", String.format(XSL, "text", "Name: <xsl:value-of select=\"//name\"/>"));
		conn.setAutoCommit(false);
	}

	private void addXsl(String name, String xsl) throws Exception {
		PreparedStatement pst = conn.prepareStatement("INSERT INTO xsl_data VALUES (?, ?)");
		pst.setString(1, name);
		pst.setString(2, xsl);
		pst.execute();
		pst.close();
	}

	@After
	public void tearDown() throws Exception {
		conn.createStatement().execute("DROP ALL OBJECTS");
		conn.close();
	}

	@Test
	public void createXmlFromRequest() {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("isAjax", "1");
		req.addParameter("name", "%u5F20%u4E09\r");
		req.addParameter("tag", new String[] { "a", "b" });
		req.addParameter("note", "not an item");
		String xml = XmlManager.createXml(req, "EMR_1", conn);
		assertTrue(xml, xml.endsWith("<EMR_1 xmltlid=\"EMR_1\"><name>张三</name><tag>a</tag><tag>b</tag></EMR_1>"));
		assertEquals("EMR_1", XmlManager.getXmlTlId(xml));
		assertEquals("", XmlManager.getXmlTlId("<a><b/></a>"));
	}

	@Test
	public void createXmlFromMapAndRender() throws Exception {
		HashMap map = new HashMap();
		map.put("name", "李四");
		map.put("tag", null);
		String xml = XmlManager.createXml(map, "EMR_1", conn);
		assertTrue(xml, xml.endsWith("<doc xmltlid=\"EMR_1\"><name>李四</name></doc>"));

		String html = "<div><b>李四</b><textarea name=\"t\"></textarea><br>"
				+ "<input type=\"button\" class='f' value=\"ok\"></div>";
		assertEquals(html, XmlManager.createHtml(xml, "EMR_1", conn).trim());
		assertEquals(html, XmlManager.createHtml(xml, null, conn).trim());
		assertEquals("", XmlManager.createHtml(xml, "EMR_none", conn));
		assertEquals("Name: 李四", XmlManager.createTxt(xml, conn));
		assertEquals("", XmlManager.createTxt(" ", conn));
	}

	@Test
	public void createElementFromRequestAndUpload() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("name", "x");
		assertEquals("<rec><name>x</name></rec>",
				XmlManager.elementToString(XmlManager.createElement(req, "rec.xsl", conn, "rec")));

		req = new MockHttpServletRequest("POST", "/main.do");
		req.setCharacterEncoding("GBK");
		req.setContentType("multipart/form-data; boundary=XyZ");
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n王五\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\nt1\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"tag\"\r\n\r\nt2\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nfile\r\n--XyZ--\r\n";
		req.setContent(body.getBytes("GBK"));
		SmartUpload up = new SmartUpload();
		up.initialize(new MockServletConfig(), req, new MockHttpServletResponse());
		up.upload();
		assertEquals("<content><name>王五</name><tag>t1</tag><tag>t2</tag></content>",
				XmlManager.elementToString(XmlManager.createElement(up, "rec.xsl", conn, null)));
		assertNull(XmlManager.elementToString(null));
	}

	@Test
	public void mainHarnessRendersItsRecord() throws Exception {
		Statement st = conn.createStatement();
		st.execute("INSERT INTO XMLTEMPLATE_RC VALUES ('EMR_318', 'rec.xsl')");
		st.execute("INSERT INTO XMLTEMPLATE_ITEM VALUES ('rec.xsl', 'C19433937_7932806421097', '2')");
		st.close();
		conn.commit();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		System.setProperty("odbc.url", "jdbc:h2:mem:records");
		try {
			XmlManager.main(new String[0]);
		} finally {
			System.setOut(out);
			System.clearProperty("odbc.url");
		}
		assertTrue(buf.toString("UTF-8").indexOf("<div><b>张三</b>") > -1);
	}

	@Test
	public void makeRandomGivesTenDigits() throws Exception {
		String s = EMRComm.makeRandom(conn);
		assertTrue(s, s.matches("[0-9]{10}"));
		conn.createStatement().execute("DROP TABLE USERINFO");
		assertNull(EMRComm.makeRandom(conn));
	}
}
