<%@ include file="Error.jsp" %>
