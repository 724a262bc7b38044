package com.soldevik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldevik.exception.HTException;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

public class CommonServletTest {

	public static class Hooks {
		static String calls = "";

		public void start() {
			calls += "start;";
		}

		public void stop() {
			calls += "stop;";
		}
	}

	public static class TestAction extends Action {
		protected void preExec() {
			setAttr("pre", "done");
		}

		protected void execGet() throws HTException {
			if (getParam("fail") != null)
				throw new HTException("failed");
			target = getParam("target");
			redirect = "1".equals(getParam("redirect"));
			content = "get:" + getParam("name");
		}

		protected void execPost() {
			content = "post:" + getParam("name");
		}
	}

	private CommonServlet servlet;

	@Before
	public void setUp() throws Exception {
		Hooks.calls = "";
		servlet = new CommonServlet();
		servlet.init(new MockServletConfig());
	}

	private MockHttpServletResponse call(MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse rsp = new MockHttpServletResponse();
		servlet.service(req, rsp);
		return rsp;
	}

	private MockHttpServletRequest get(String moduleid) {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/main.do");
		if (moduleid != null)
			req.addParameter("moduleid", moduleid);
		return req;
	}

	@Test
	public void initWithoutKeyRunsNoHookAndDestroyRunsItsHook() {
		assertEquals("", Hooks.calls);
		servlet.destroy();
		assertEquals("stop;", Hooks.calls);
	}

	@Test
	public void getWritesContentForwardsOrRedirects() throws Exception {
		MockHttpServletRequest req = get("web");
		req.addParameter("name", "x");
		MockHttpServletResponse rsp = call(req);
		assertEquals("get:x", rsp.getContentAsString().trim());
		assertEquals("text/html;charset=GBK", rsp.getContentType().replace(" ", ""));
		assertEquals("done", req.getAttribute("pre"));

		req = get("web");
		req.addParameter("target", "list.jsp");
		rsp = call(req);
		assertEquals("list.jsp", rsp.getForwardedUrl());
		assertEquals("", rsp.getContentAsString());

		req = get("web");
		req.addParameter("target", "main.do?moduleid=web");
		req.addParameter("redirect", "1");
		assertEquals("main.do?moduleid=web", call(req).getRedirectedUrl());
	}

	@Test
	public void postRunsExecPost() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/main.do");
		req.addParameter("moduleid", "web");
		req.addParameter("name", "y");
		assertEquals("post:y", call(req).getContentAsString().trim());
	}

	@Test
	public void failuresForwardToErrorPage() throws Exception {
		MockHttpServletRequest req = get(null);
		assertEquals("Error.jsp", call(req).getForwardedUrl());
		assertEquals("找不到指定的模块", ((HTException) req.getAttribute("e")).getMessage());

		req = get("web");
		req.addParameter("fail", "1");
		assertEquals("Error.jsp", call(req).getForwardedUrl());
		assertEquals("failed", ((HTException) req.getAttribute("e")).getMessage());
	}

	@Test
	public void blankActionClassGivesPlainAction() throws Exception {
		MockHttpServletRequest req = get("blank");
		MockHttpServletResponse rsp = call(req);
		assertEquals(200, rsp.getStatus());
		assertNull(rsp.getForwardedUrl());
		assertEquals("", rsp.getContentAsString());
		assertEquals("blank", req.getAttribute("moduleid"));
	}

	@Test
	public void errorProceduresForwardToTheirPages() throws Exception {
		String[] pages = { "Error.jsp", "ErrorLogin.jsp", "ErrorUser.jsp", "ErrorUserIP.jsp" };
		for (int i = 0; i < pages.length; i++) {
			MockHttpServletRequest req = get("web");
			req.addParameter("userID", "u1");
			MockHttpServletResponse rsp = new MockHttpServletResponse();
			HTException e = new HTException("E" + i, "bad " + i);
			if (i == 0)
				servlet.errProc(req, rsp, e);
			else if (i == 1)
				servlet.errProcLogin(req, rsp, e);
			else if (i == 2)
				servlet.errProcUser(req, rsp, e);
			else
				servlet.errProcUserIP(req, rsp, e);
			assertEquals(pages[i], rsp.getForwardedUrl());
			assertEquals(e, req.getAttribute("javax.servlet.jsp.JspException"));
			assertEquals(i == 1 ? "u1" : null, req.getAttribute("userID"));
		}
	}

	@Test
	public void actionHelpers() throws Exception {
		MockHttpServletRequest req = get("web");
		req.setQueryString("moduleid=web");
		req.setSession(new MockHttpSession());
		req.addParameter("isAjax", "1");
		req.addParameter("name", "%u5F20%u4E09%20a");
		req.addParameter("tag", new String[] { "%41", "b%u0042" });
		MockHttpServletResponse rsp = new MockHttpServletResponse();
		Action action = ActionFactory.createAction("web", req, rsp);

		assertEquals("张三 a", action.getParam("name"));
		assertEquals("A", action.getParamValues("tag")[0]);
		assertEquals("bB", action.getParamValues("tag")[1]);
		assertEquals("/main.do?moduleid=web", action.getSessionData("path"));
		action.setSessionData("k", "v");
		assertEquals("v", req.getSession().getAttribute("k"));
		action.removeSessionData("k");
		assertNull(action.getSessionData("k"));
		assertEquals("main.do?moduleid=web", action.getUrlStart());

		action.setErrBackTarget("back.jsp");
		assertEquals("back.jsp", req.getAttribute("tarUrl"));
		assertEquals("self", req.getAttribute("target"));
		action.setErrBackParam("up.jsp", "parent");
		assertEquals("parent", req.getAttribute("target"));

		action.alert(req, "say \"hi\"</Script>");
		assertEquals("<Script>alert(\"say \\u0022hi\\u0022\\u003c\\u002fScript\\u003e\");</Script>",
				rsp.getContentAsString());
	}
}
