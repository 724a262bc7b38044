<%@ page contentType="text/html; charset=GBK" import="com.soldevik.exception.HTException" %>
<%
	HTException e = (HTException) request.getAttribute("e");
	if (e == null)
		e = (HTException) request.getAttribute("javax.servlet.jsp.JspException");
%>
<html><body><p><%= e.getMessage() %></p></body></html>
