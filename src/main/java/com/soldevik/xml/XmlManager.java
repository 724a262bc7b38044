/*
 * Builds XML from submitted form fields whose element names come from database template tables,
 * and renders stored XML as HTML or text with XSL stylesheets that are also read from the
 * database. A template id is looked up in XMLTEMPLATE_RC to get an XSL file name, and that name
 * selects element names in XMLTEMPLATE_ITEM. Request parameters with those names become child
 * elements of one root carrying an xmltlid attribute. getXmlTlId later reads that attribute back
 * so createHtml and createTxt can find the stylesheet in xsl_data and apply it through transHtml.
 * Each database helper commits the passed connection after reading and rolls it back on error, so
 * it ends whatever transaction the caller had open.
 */
package com.soldevik.xml;

import com.soldevik.utils.Escape;
import com.soldevik.utils.StringUtil;
import com.jspsmart.upload.SmartUpload;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XmlManager {

	/**
	 * 
	 * function:从表单中取得字符集转换后的字符数组
	 * 
	 * @param req
	 *            表单内容对象
	 * @param parmname
	 *            参数名称
	 * @param isAjax
	 *            1：需要Unicode字符解码 其他：无需解码
	 * @return 字符数组
	 */

	public static String[] getParamValues(HttpServletRequest req,
			String parmname, String isAjax) {
		// getParameterValues returns null for an absent parameter, which the loop guard passes
		// through unchanged; decoding happens only when isAjax is exactly "1", so null or any
		// other flag leaves the raw values, and decoded values overwrite the returned array in
		// place.
		String[] ret = req.getParameterValues(parmname);
		if ("1".equals(isAjax)) {
			for (int i = 0; ret != null && i < ret.length; i++) {
				// Each value goes through Escape.unescape first and then loses every carriage
				// return, so a CRLF line break ends up as a bare LF.
				ret[i] = Escape.unescape(ret[i]);
				ret[i] = StringUtil.replace(ret[i], "\r", "");
			}
		}
		return ret;
	}

	/**
	 * 
	 * function:从上传接口类中取得字符集转换后的字符数组
	 * 
	 * @param up
	 *            文件上传接口
	 * @param parmname
	 *            参数名称
	 * @param isAjax
	 *            1：需要Unicode字符解码 其他：无需解码
	 * @return 字符数组
	 */
	public static String[] getParamValues(SmartUpload up, String parmname,
			String isAjax) {
		// Same decoding as the servlet overload, but the parameters are read through the
		// SmartUpload request wrapper used for multipart forms.
		String[] ret = up.getRequest().getParameterValues(parmname);
		if ("1".equals(isAjax)) {
			for (int i = 0; ret != null && i < ret.length; i++) {
				ret[i] = Escape.unescape(ret[i]);
				ret[i] = StringUtil.replace(ret[i], "\r", "");
			}
		}
		return ret;

	}

	/**
	 * 
	 * function:将表单内容转换成xml文件内容
	 * 
	 * @param req
	 *            表单内容
	 * @param xmlTlId
	 *            xml模板id
	 * @param conn
	 *            数据库连接
	 * @return xml文件内容，出错时为null
	 */
	public static String createXml(HttpServletRequest req, String xmlTlId,
			Connection conn) {
		try {
			// A template id with no row gives a null file name; the element-name query compares
			// against NULL, which matches no rows in SQL, so the document then holds only the
			// empty root.
			String xslfilename = readXslfilename(conn, xmlTlId);// xsl文件名称

			List elemnames = readElemnames(conn, xslfilename);
			DocumentBuilderFactory domfactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = domfactory.newDocumentBuilder();
			Document doc = builder.newDocument();
			// The root is named after the template id itself, so an id that is not a legal XML
			// name throws here and the method returns null from the catch.
			Element docelem = doc.createElement(xmlTlId);
			docelem.setAttribute("xmltlid", xmlTlId);
			String isAjax = req.getParameter("isAjax");
			for (int i = 0; elemnames != null && i < elemnames.size(); i++) {
				String elemname = (String) elemnames.get(i);
				// Every value of a repeated parameter becomes its own sibling element, ordered by
				// element name and then by value, e.g. names [a,b] with a=1&a=2&b=3 give
				// <a>1</a><a>2</a><b>3</b>.
				String values[] = getParamValues(req, elemname, isAjax);
				if (values == null || values.length <= 0)
					continue;
				for (int j = 0; j < values.length; j++) {
					Element elem = doc.createElement(elemname);
					Text text = doc.createTextNode(values[j]);
					elem.appendChild(text);
					docelem.appendChild(elem);
				}
			}
			doc.appendChild(docelem);
			String xmlret = transXml(doc);
			xmlret = StringUtil.replace(xmlret, "\r", "");
			return xmlret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * 将表单内容 以新的格式返回
	 */
	public static org.jdom.Element createElement(SmartUpload up,
			String xslfilename, Connection conn, String nodename) {
		// If building fails partway, for example because an element name is not a legal XML name,
		// the root is still returned with the children added so far; it stays null only when the
		// root itself could not be created.
		org.jdom.Element ret = null;
		try {
			List elemnames = readElemnames(conn, xslfilename);

			// A null node name falls back to a root called "content".
			if (nodename == null)
				nodename = "content";
			ret = new org.jdom.Element(nodename);
			String isAjax = up.getRequest().getParameter("isAjax");
			for (int i = 0; elemnames != null && i < elemnames.size(); i++) {
				String elemname = (String) elemnames.get(i);
				String values[] = getParamValues(up, elemname, isAjax);
				if (values == null || values.length <= 0)
					continue;
				for (int j = 0; j < values.length; j++) {
					org.jdom.Element elem = new org.jdom.Element(elemname);
					elem.setText(values[j]);
					ret.addContent(elem);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Same construction as the SmartUpload overload, reading plain servlet parameters instead.
	 */
	public static org.jdom.Element createElement(HttpServletRequest req,
			String xslfilename, Connection conn, String nodename) {
		org.jdom.Element ret = null;
		try {
			List elemnames = readElemnames(conn, xslfilename);

			if (nodename == null)
				nodename = "content";
			ret = new org.jdom.Element(nodename);
			String isAjax = req.getParameter("isAjax");
			for (int i = 0; elemnames != null && i < elemnames.size(); i++) {
				String elemname = (String) elemnames.get(i);
				String values[] = getParamValues(req, elemname, isAjax);
				if (values == null || values.length <= 0)
					continue;
				for (int j = 0; j < values.length; j++) {
					org.jdom.Element elem = new org.jdom.Element(elemname);
					elem.setText(values[j]);
					ret.addContent(elem);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Serialises with JDOM's default output format and returns null for a null element.
	 */
	public static String elementToString(org.jdom.Element ele) {
		if (ele != null) {
			XMLOutputter outputer = new XMLOutputter();
			return outputer.outputString(ele);
		}
		return null;
	}

	/**
	 * 
	 * function：将表单内容转换成xml文件内容
	 * 
	 * @param map
	 *            表单数据MAP
	 * @param xmlTlId
	 *            xml模板id
	 * @param conn
	 *            数据库连接
	 * @return xml文件
	 * @throws Exception
	 */
	public static String createXml(HashMap map, String xmlTlId, Connection conn)
			throws Exception {
		// Unlike the request overload, the root is always named "doc", and each name contributes
		// at most one element, only when the map holds a non-null value for it; a non-String value
		// throws ClassCastException, which is printed and rethrown.
		try {
			String xslfilename = readXslfilename(conn, xmlTlId);
			List elemnames = readElemnames(conn, xslfilename);
			DocumentBuilderFactory domfactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = domfactory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element docelem = doc.createElement("doc");
			docelem.setAttribute("xmltlid", xmlTlId);
			for (int i = 0; elemnames != null && i < elemnames.size(); i++) {
				String elemname = (String) elemnames.get(i);
				Element elem = doc.createElement(elemname);
				if (map.get(elemname) != null) {
					Text text = doc.createTextNode((String) map.get(elemname));
					elem.appendChild(text);
					docelem.appendChild(elem);
				}
			}
			doc.appendChild(docelem);
			return transXml(doc);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 
	 * function:从XMLTEMPLATE_ITEM表中读出字段名称
	 * 
	 * @param conn
	 *            数据库连接
	 * @param xslfilename
	 *            xsl文件名称
	 * @return 字段名称，无记录或出错时为null
	 */
	public static List readElemnames(Connection conn, String xslfilename) {
		// ret stays null until the first row arrives, so callers see null rather than an empty
		// list when the template has no matching items; without ORDER BY the element order is
		// whatever the database returns.
		List ret = null;
		PreparedStatement pst = null;
		try {
			String sql = "select ELEMENTNAME from XMLTEMPLATE_ITEM where  XML_TL_XSL=? and AIDFLAG='2'";
			pst = conn.prepareStatement(sql);
			pst.setString(1, xslfilename);
			ResultSet rs = pst.executeQuery();
			while (rs.next()) {
				if (ret == null)
					ret = new Vector();
				ret.add(rs.getString(1));
			}
			rs.close();
			// Committing after a read-only query ends the caller's current transaction on this
			// connection.
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception ee) {
			}
		} finally {
			// Closing the statement also closes its result set, which covers the path where an
			// exception skipped rs.close.
			close(pst);
		}
		return ret;
	}

	/**
	 * 
	 * function：从XMLTEMPLATE_RC表中查询xsl文件名称
	 * 
	 * @param conn
	 *            数据库连接
	 * @param xmlTlId
	 *            xml模板id
	 * @return 查询结果，无记录或出错时为null
	 */
	public static String readXslfilename(Connection conn, String xmlTlId) {
		String ret = null;
		PreparedStatement pst = null;
		try {
			// Only the first matching row is used if the id appears more than once.
			String sql = "select XML_TL_XSL from XMLTEMPLATE_RC where   XML_TL_ID=? ";
			pst = conn.prepareStatement(sql);
			pst.setString(1, xmlTlId);
			ResultSet rs = pst.executeQuery();
			if (rs.next()) {
				ret = rs.getString(1);
			}
			rs.close();
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception ee) {
			}
		} finally {
			close(pst);
		}
		return ret;
	}

	/**
	 * 
	 * function:从数据库中读出xsl文件内容
	 * 
	 * @param conn
	 *            数据库连接
	 * @param xslfilename
	 *            xsl文件名称
	 * @return 文件内容
	 */
	public static String readXslfile(Connection conn, String xslfilename) {
		PreparedStatement pst = null;
		try {
			// Returns an empty string when no file has this name and null only when reading fails.
			String sql = "select filecontent from xsl_data where filename=?";
			pst = conn.prepareStatement(sql);
			pst.setString(1, xslfilename);
			ResultSet rs = pst.executeQuery();
			StringBuffer sb = new StringBuffer();
			if (rs.next()) {
				Reader reader = rs.getCharacterStream(1);
				BufferedReader br = new BufferedReader(reader);
				String temp = null;
				// Lines are re-joined with "\n", so CR characters are dropped and the text always
				// ends with a newline even if the stored content did not.
				while ((temp = br.readLine()) != null) {
					sb.append(temp);
					sb.append("\n");
				}
				reader.close();
			}
			rs.close();
			conn.commit();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception ee) {
			}
			return null;
		} finally {
			close(pst);
		}
	}

	// 关闭语句，其结果集随之关闭
	private static void close(PreparedStatement pst) {
		try {
			if (pst != null)
				pst.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * function:将dom结构内容转换成xml内容
	 * 
	 * @param doc
	 *            dom结构
	 * @return xml内容
	 * @throws Exception
	 */
	public static String transXml(Document doc) throws Exception {
		// A transformer created without a stylesheet copies the DOM unchanged; the GB2312 setting
		// only changes the encoding named in the XML declaration, because output goes into a Java
		// string.
		String ret = "";
		TransformerFactory tfFactory = TransformerFactory.newInstance();
		Transformer tf = tfFactory.newTransformer();
		DOMSource ds = new DOMSource(doc);
		Properties prop = tf.getOutputProperties();
		prop.setProperty(OutputKeys.ENCODING, "GB2312");
		tf.setOutputProperties(prop);
		StringWriter write = new StringWriter();
		StreamResult result = new StreamResult(write);
		tf.transform(ds, result);
		ret = write.getBuffer().toString();
		write.flush();
		write.close();
		ret = StringUtil.replace(ret, "\r", "");
		ret = ret.trim();
		return ret;
	}

	/**
	 * 
	 * function:从xml内容中得到xmltlid属性值
	 * 
	 * @param xmlstr
	 *            xml内容
	 * @return xmltlid，找不到或出错时为空串
	 */
	public static String getXmlTlId(String xmlstr) {
		// Returns an empty string for null input, for unparsable XML and when no element carries a
		// non-empty xmltlid.
		if (xmlstr == null)
			return "";

		try {
			SAXBuilder builder = new SAXBuilder();
			// 不解析外部实体
			builder.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			builder.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			StringReader reader = new StringReader(xmlstr);
			org.jdom.Document doc = builder.build(reader);
			reader.close();
			// Although the context node is the root, the // path searches the whole document and
			// returns the first matching element in document order.
			org.jdom.Element element = (org.jdom.Element) XPath
					.selectSingleNode(doc.getRootElement(), "//*[@xmltlid!='']");
			if (element == null)
				return "";
			return element.getAttributeValue("xmltlid");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 
	 * function:由xml内容及xsl内容构成html显示文件
	 * 
	 * @param xmlstr
	 *            xml文件内容
	 * @param xmlTlId
	 *            xml文件的xmltlid
	 * @param conn
	 *            数据库连接
	 * @return html文件
	 */
	public static String createHtml(String xmlstr, String xmlTlId,
			Connection conn) {
		try {
			// The id is taken from the XML only when the caller passed null; a null id with empty
			// XML makes readXslfilename return null and the method return "".
			if (xmlTlId == null && xmlstr != null && xmlstr.trim().length() > 0) {
				xmlTlId = getXmlTlId(xmlstr);
			}
			String xslfilename = readXslfilename(conn, xmlTlId);
			if (xslfilename == null)
				return "";
			// If reading the stylesheet fails it comes back null, transHtml then throws, and this
			// method returns null from its catch.
			String xslstr = readXslfile(conn, xslfilename);
			System.out.println("xslstr=\n" + xslstr);
			return transHtml(xmlstr, xslstr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将xml转换成文本文件
	 * 
	 * @param xmlstr
	 * @param conn
	 * @return
	 */
	public static String createTxt(String xmlstr, Connection conn)
			throws Exception {

		try {
			if (xmlstr == null || xmlstr.trim().length() <= 0)
				return "";
			String xmlTlId = getXmlTlId(xmlstr);

			String xslfilename = readXslfilename(conn, xmlTlId);
			// The text stylesheet is stored under the HTML stylesheet's name with "txt_" in front,
			// e.g. "emr.xsl" becomes "txt_emr.xsl".
			String xslstr = readXslfile(conn, "txt_" + xslfilename);
			System.out.println(xslstr);
			String ret = transHtml(xmlstr, xslstr);
			ret = StringUtil.replace(ret, "\r", "");
			ret = ret.trim();
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 
	 * function:用xsl内容转换xml内容，生成html页面
	 * 
	 * @param xmlstr
	 *            xml内容
	 * @param xslstr
	 *            xsl内容
	 * @return html页面
	 */
	public static String transHtml(String xmlstr, String xslstr)
			throws Exception {
		// Empty input is replaced with a document holding one empty root, so the stylesheet still
		// runs and can emit its fixed content.
		if (xmlstr == null || xmlstr.trim().length() == 0) {
			xmlstr = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n";
			xmlstr += "<a></a>";
		}
		String ret = "";
		StringReader xslin = new StringReader(xslstr);
		StreamSource xslsource = new StreamSource(xslin);
		TransformerFactory tfFactory = TransformerFactory.newInstance();
		// The stylesheet is compiled afresh on every call.
		Transformer tf = tfFactory.newTransformer(xslsource);

		StringReader xmlin = new StringReader(xmlstr);
		// Parsing through createXmlReader keeps external entities in the input from being loaded.
		SAXSource xmlsource = new SAXSource(createXmlReader(),
				new InputSource(xmlin));

		Properties prop = tf.getOutputProperties();
		prop.setProperty(OutputKeys.ENCODING, "GB2312");
		tf.setOutputProperties(prop);

		StringWriter write = new StringWriter();
		StreamResult result = new StreamResult(write);
		tf.transform(xmlsource, result);
		ret = write.getBuffer().toString();
		write.flush();
		write.close();
		// Cuts everything up to the first "?>" for as long as both "<?" and "?>" remain, e.g.
		// "<?xml version=\"1.0\"?><html>" becomes "<html>".
		while (ret != null && ret.indexOf("<?") > -1 && ret.indexOf("?>") > -1) {
			ret = ret.substring(ret.indexOf("?>") + 2);
		}
		ret = resetTextArea(ret);
		return ret;
	}

	/**
	 * Builds a namespace-aware SAX reader with external general and parameter entities switched
	 * off; the resolver answers every external reference, such as a DTD named in a DOCTYPE, with
	 * empty input, so parsing never fetches it.
	 */
	private static XMLReader createXmlReader() throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		// 不解析外部实体
		reader.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}

	/**
	 * Manual check against a local ODBC data source: builds XML from a two-entry map for template
	 * EMR_318, renders it as HTML and prints both results.
	 */
	public static void main(String args[]) {
		try {
			String strurl = "jdbc:odbc:driver={Microsoft Access Driver (*.mdb)};DBQ=F:\\workspace\\HTXML\\WebContent\\xml.mdb";
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			Connection conn = DriverManager.getConnection(strurl);
			HashMap map = new HashMap();
			map.put("C19433937_7932806421097", "张三");
			map.put("C19433937_7932806421099", "22");

			String xmlstr = createXml(map, "EMR_318", conn);
			System.out.println(xmlstr);
			String htmlstr = createHtml(xmlstr, "EMR_318", conn);
			System.out.println(htmlstr);
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Walks the text one "<textarea" at a time, copying everything up to and including the tag
	 * name, then that tag's remaining text up to its first ">". For example, <textarea
	 * name="x"/><input/> becomes <textarea name="x"></textarea><input/> after the loop and
	 * <textarea name="x"></textarea><input> after the global replace below.
	 */
	public static String resetTextArea(String str) {
		String ret = "";
		if (str != null) {
			String tstr = str;
			while (tstr.indexOf("<textarea") > -1) {
				ret += tstr.substring(0,
						tstr.indexOf("<textarea") + "<textarea".length());

				// tstr shrinks past each "<textarea" found, so the loop ends even when no ">"
				// follows the last one.
				tstr = tstr.substring(tstr.indexOf("<textarea")
						+ "<textarea".length());
				if (tstr.indexOf(">") > -1) {

					String temp = tstr
							.substring(0, tstr.indexOf(">") + 1);// 当前组件
					tstr = tstr.substring(tstr.indexOf(">") + 1);
					// The check looks anywhere in the tag text, so a "/>" inside an attribute
					// value is rewritten as well.
					if (temp.indexOf("/>") > -1) // 自闭合的textarea组件，自动把/>改为></textarea>

					{

						temp = StringUtil
								.replace(temp, "/>", "></textarea>");

					}
					ret += temp;

				}
			}
			ret += tstr;
		}
		// Every remaining "/>" in the whole output, including any in text content, becomes ">",
		// giving HTML-style void tags.
		ret = StringUtil.replace(ret, "/>", ">");

		// Only the exact double-quoted form type="button" gains class='f'; single-quoted or spaced
		// variants are left as they are.
		ret = StringUtil.replace(ret, "type=\"button\"",
				"type=\"button\" class='f'");
		return ret;
	}// 重置textarea 组件：自闭合的textarea补全结束标签，其余/>改为>
}
