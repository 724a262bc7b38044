/*
 * Base request handler that CommonServlet creates for each request through ActionFactory.
 * setReqRspInfo must run first: it binds the request, response, existing session, module id, ajax
 * flag and module config, then records the request path, and the other methods read these fields.
 * Subclasses override preExec and execGet or execPost, then either set target for the servlet to
 * forward or redirect to, or fill content for doResponse to write. The parameter helpers unescape
 * values when isAjax is "1".
 */
package com.soldevik.common;

import com.soldevik.exception.HTException;
import com.soldevik.utils.Escape;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Action {
    
    /**
     * When non-null after execGet or execPost, the servlet passes it to toPage and content is not
     * written.
     */
    public String target = null; //设置下个要调用的页面的路径
    protected HttpServletRequest req = null; //取请求对象
    protected HttpServletResponse rsp = null; //取响应对象
    protected String content = null; //取要发送到客户的响应内容
    protected String pathInfo = null; //取当前的请求路径信息
    /**
     * True makes toPage use sendRedirect instead of a forward, so request attributes set here do
     * not reach the target.
     */
    protected boolean redirect = false; //设置是否直接利用转向
    protected HttpSession session = null;
    protected String isAjax = null;
    protected HTConfig config = null;
    protected HTConfig.Module htmodule = null;
    protected String moduleid = null;

    public Action() {
    }
    
    //设置请求对象
    public void setReqRspInfo(HttpServletRequest request, HttpServletResponse response) {
        req = request;
        rsp = response;
        // getSession(false) never creates a session, so session may stay null and the session
        // helpers then do nothing.
        session = req.getSession(false);
        moduleid = req.getParameter("moduleid");
        isAjax = req.getParameter("isAjax");
        config = HTConfig.getInstance();
        // Null when moduleid is missing or is not a key of the module map.
        htmodule = (HTConfig.Module)config.getModuleMap().get(moduleid);
        // Must follow the moduleid assignment, since updatePath copies moduleid into a request
        // attribute.
        updatePath();
        Debug.println("[Action]请求模块号" + moduleid + "...");
        Debug.println("[Action]目标Servlet路径" + req.getServletPath() + "...");
    }

    protected void preExec() throws HTException {
    }
    
    //Get请求处理
    protected void execGet() throws HTException {
        Debug.println("[Action]Get请求处理...");
    }

    //Post请求处理
    protected void execPost() throws HTException {
        Debug.println("[Action]Post请求处理...");
    }

    protected void setSessionData(String name,Object object) {
        if (session != null)
            session.setAttribute(name,object);
    }

    protected Object getSessionData(String name) {
        Object obj = null;
        if (session != null)
            obj = session.getAttribute(name);
        return obj;
    }

    protected void removeSessionData(String name) {
        if (session != null)
            session.removeAttribute(name);
    }

    //获取请求路径信息并放入session中
    protected void updatePath() {
        String pathStr = req.getRequestURI();
        req.setAttribute("reqURI", pathStr);
        req.setAttribute("moduleid", moduleid);
        req.setAttribute("theServlet", req.getServletPath());
        String qryStr = req.getQueryString();
        // Example: URI /app/main with query moduleid=5 gives the stored path /app/main?moduleid=5;
        // without a query only the URI is kept.
        if (qryStr != null){
            pathStr += ("?"+qryStr);
        }
        Debug.println("[Action]当前的请求路径信息" + pathStr);
        setSessionData("path", pathStr);
    }

    //权限判定
    protected void authorize() throws HTException {
    }

    public void doResponse() throws IOException {
        // Null, empty or whitespace-only content writes nothing.
        if (content != null && content.trim().length()>0) {
            Debug.println("[Action]发送响应信息..."+content);
            PrintWriter out = rsp.getWriter();
            out.println(content);
        }
    }

    //设置错误处理后的页面
    protected void setErrBackTarget(String url) {
        Debug.println("[Action]设定错误处理后的页面"+url+"...");
        req.setAttribute("tarUrl", url);
        req.setAttribute("target", "self");
    }

    //设置错误页面的导向参数
    protected void setErrBackParam(String url,String target) {
        Debug.println("[Action]设定错误处理后的页面导向参数...url="+url+"&target="+target);
        req.setAttribute("tarUrl", url);
        req.setAttribute("target", target);
    }

    /**
     * Writes a script tag straight to the response bound in setReqRspInfo; the req argument is not
     * used, and an IOException is dropped.
     */
    public void alert(HttpServletRequest req, String message) {
        try {
            PrintWriter out = rsp.getWriter();
            out.print("<Script>alert(\"" + toJsString(message) + "\");</Script>");
        }catch (IOException ex){
            
        }
    }
    
    private static String toJsString(String s) {
        String str = String.valueOf(s);
        StringBuffer sb = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '/' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++)
                    sb.append('0');
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    public String getParam(String parmname){
        // Only the exact value "1" of isAjax triggers Escape.unescape; any other value returns the
        // raw parameter.
        if("1".equals(isAjax))
            return Escape.unescape(req.getParameter(parmname));
        else
            return req.getParameter(parmname);
    }
    
    public String[] getParamValues(String parmname) {
        String[] ret = req.getParameterValues(parmname);
        // Unescaping replaces entries in the array returned by the request; a null array is
        // returned as is.
        if("1".equals(isAjax))
            for(int i=0;ret!=null && i<ret.length;i++)
            {
                ret[i] = Escape.unescape(ret[i]);
            }
        return ret;
    }
    
    public Object getAttr(String parmname){
        return req.getAttribute(parmname);
    }

    public void setAttr(String parmname,Object obj){
        req.setAttribute(parmname,obj);
    }
    
    public String getUrlStart(){
        // Example: urlstart /app/ht and moduleid 7 give /app/ht?moduleid=7.
        return config.getUrlstart()+"?moduleid="+moduleid;
    }
}
