/*
 * Front controller servlet: at startup it checks a license key file on the classpath and, only if
 * the check passes, loads HTConfig and calls the configured init method. Each GET or POST sets GBK
 * encoding, stores the servlet config on the request, builds an Action from the moduleid
 * parameter, runs preExec then execGet or execPost, and either forwards or redirects to the
 * action's target or writes its content. An exception along that path is wrapped in an HTException
 * stored as request attribute "e", and the request is forwarded to Error.jsp. At shutdown the
 * configured destroy method runs on a new instance of the init class.
 */
package com.soldevik.common;

import com.soldevik.exception.HTException;
import com.soldevik.register.Register;
import com.soldevik.utils.StringUtil;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonServlet extends HttpServlet {

       private static final long serialVersionUID = 1L;

    /**
     * GBK is used both to decode request parameters and as the response charset.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";
    private static final String ENCODING_TYPE = "GBK";

    String actioncode;
    /**
     * Lazily filled cache of this class, used in init to locate the key resource.
     */
    static Class commonServletClass;

    /*************************************************************************
     * init(): 校验密钥，通过后加载配置并调用配置的初始化方法
     ************************************************************************/
    public void init() throws ServletException {
        Debug.println("init CommonServlet........");
        // 校验密钥，如果不通过则不启动配置模块
        try {
            Class c = commonServletClass;
            if(c == null)
            {
                try
                {
                    c = Class.forName("com.soldevik.common.CommonServlet");
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                commonServletClass = c;
            }
            // If htemr.key is not at the classpath root, getResource returns null and getPath
            // throws; the Throwable catch below then leaves the configuration unloaded.
            String filename = c.getResource("/htemr.key").getPath();
            filename = StringUtil.replace(filename, "/", "\\");
            boolean flag = Register.checkLicense(filename);
            System.out.println("Register.verify="+flag);
            if(flag){
                HTConfig htconfig = HTConfig.getInstance();
                htconfig.loadConfig();
                Debug.println(htconfig.getUrlstart());
                // Both names must be set; the named method must be public with no parameters, and
                // it runs on a fresh instance made by the no-argument constructor.
                if(htconfig.getInitClassName() != null && htconfig.getInitMethodName() != null) {
                    Class cls = Class.forName(htconfig.getInitClassName());
                    Method mth = cls.getMethod(htconfig.getInitMethodName(),null);
                    Object obj = cls.newInstance();
                    mth.invoke(obj,null);
                }
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /*************************************************************************
     * doGet(HttpServletRequest request,HttpServletResponse response)
     *************************************************************************/
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Must come before anything reads a parameter, which preProc and createAction do next, or
        // the encoding no longer applies.
        request.setCharacterEncoding(ENCODING_TYPE);
        response.setContentType(CONTENT_TYPE);

        Debug.println("\n\n..........Receive get request..........");
        String target = null;

        try {
            // 准备与业务有关的信息
            preProc(request, response);
            // 根据相应的请求参数，创建动作类Action
            Action action = createAction(request, response);
            // preExec runs before execGet, so a subclass can prepare the request there or stop it
            // by throwing HTException.
            action.preExec();
            action.execGet();
            target = action.target;
            // With a target, the content field is ignored; without one, doResponse writes content,
            // if any.
            if (target != null) {
                toPage(request, response, action.target, action.redirect);
            } else {
                action.doResponse();
            }
        } 
        catch (Exception exp) {
            exp.printStackTrace();
            // Only the message survives into the HTException, which Error.jsp finds as attribute
            // e. If the action already committed the response, the forward throws
            // IllegalStateException, which leaves doGet.
            HTException e = new HTException("", exp.getMessage());
            request.setAttribute("e", e);
            toPage(request, response, "Error.jsp", false);
        }

        Debug.println("..........Send get response..........\n\n");
    }

    /*************************************************************************
     * doPost(HttpServletRequest request,HttpServletResponse response)
     *************************************************************************/
    public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
        request.setCharacterEncoding(ENCODING_TYPE);
        response.setContentType(CONTENT_TYPE);

        Debug.println("\n\n..........Receive post request..........");        
        String target = null;

        try {
            // 准备与业务有关的信息
            preProc(request, response);
            // 根据相应的请求参数，创建动作类Action
            Action action = createAction(request, response);
            action.preExec();
            action.execPost();
            target = action.target;
            if (target != null) {
                toPage(request, response, action.target, action.redirect);
            }
            else {
                action.doResponse();
            }
        } 
        catch (Exception exp) {
            exp.printStackTrace();
            HTException e = new HTException("", exp.getMessage());
            request.setAttribute("e", e);
            toPage(request, response, "Error.jsp", false);
        }

        Debug.println("..........Send post response..........\n\n");
    }

    public void destroy() {
        try
        {
            // The destroy method is looked up on the init class, takes no parameters, and is
            // called on a new instance, not the one used in init.
            HTConfig htconfig = HTConfig.getInstance();
            if(htconfig.getInitClassName() != null && htconfig.getDestroyMethodName() != null) {
                Class cls = Class.forName(htconfig.getInitClassName());
                Method mth = cls.getMethod(htconfig.getDestroyMethodName(),null);
                Object obj = cls.newInstance();
                mth.invoke(obj,null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("destroy CommonServlet....");
    }

    protected void preProc1(HttpServletRequest request, HttpServletResponse response) throws HTException{
    }

    protected void preProc(HttpServletRequest request, HttpServletResponse response) throws HTException{
        // Exposes the ServletConfig to actions and JSPs as request attribute servletConfig.
        request.setAttribute("servletConfig",getServletConfig());
    }

    //创建动作对象
    protected Action createAction(HttpServletRequest req, HttpServletResponse rsp) throws HTException {
        Debug.println("[CommonServlet]创建动作对象Action...");            
        // A missing or empty moduleid makes getAction throw, which ends at Error.jsp. The id is
        // kept in a local, since one servlet instance serves all requests at once.
        String actioncode = req.getParameter("moduleid");
        return getAction(actioncode, req, rsp);
    }


    /*************************************************************************
     * 发生错误时的处理过程
     */
    protected void errProc(HttpServletRequest req, HttpServletResponse rsp, HTException exp) throws ServletException, IOException {
        exp.printStackTrace();
        // The exception is stored under attribute javax.servlet.jsp.JspException before forwarding
        // to Error.jsp.
        req.setAttribute("javax.servlet.jsp.JspException", exp);
        toPage(req, rsp, "Error.jsp", false);
    }

    /*************************************************************************
     * 发生错误时的处理过程
     */
    protected void errProcLogin(HttpServletRequest req, HttpServletResponse rsp, HTException exp) throws ServletException, IOException {
        exp.printStackTrace();
        req.setAttribute("javax.servlet.jsp.JspException", exp);
        //return to login page
        String userid = req.getParameter("userID");
        // The user id comes from the userID parameter, else from the userId2 attribute; it and the
        // password parameter are set as attributes for ErrorLogin.jsp.
        if(userid==null)
            userid = (String)req.getAttribute("userId2");
        req.setAttribute("userID", userid);
        req.setAttribute("password", req.getParameter("password"));
        toPage(req, rsp, "ErrorLogin.jsp", false);
    }

    /*************************************************************************
     * 发生错误时的处理过程
     */
    protected void errProcUser(HttpServletRequest req, HttpServletResponse rsp, HTException exp) throws ServletException, IOException {
        exp.printStackTrace();
        req.setAttribute("javax.servlet.jsp.JspException", exp);
        toPage(req, rsp, "ErrorUser.jsp", false);
    }

    /*************************************************************************
     * 发生用户IP错误时的处理过程
     */
    protected void errProcUserIP(HttpServletRequest req, HttpServletResponse rsp, HTException exp) throws ServletException, IOException {
        exp.printStackTrace();
        req.setAttribute("javax.servlet.jsp.JspException", exp);
        toPage(req, rsp, "ErrorUserIP.jsp", false);
    }


    /*************************************************************************
     * getAction(): 创建Action，根据Action自动设置属性
     *************************************************************************/

    protected Action getAction(String moduleid, HttpServletRequest req, HttpServletResponse rsp) throws HTException {
        // A whitespace-only id passes this check and reaches ActionFactory, which then looks it up
        // in the module map.
        if (moduleid == null || moduleid.equals("")){
            throw new HTException("","找不到指定的模块");
        }else{
            //根据前面取得的moduleid值取对应得请求类
            return ActionFactory.createAction(moduleid, req, rsp);
        }
    }

    /*************************************************************************
     * toPage(HttpServletRequest req,HttpServletResponse rsp,String target,boolean redirect)
     *************************************************************************/
    protected void toPage(HttpServletRequest req, HttpServletResponse rsp, String target, boolean redirect) throws ServletException, IOException {
        RequestDispatcher dp = null;
        if (target != null) {
            // A redirect makes the client send a new request, so attributes set on this one are
            // lost; a forward keeps the same request and its attributes. A null target does
            // nothing.
            if (redirect) {
                Debug.println("[CommonServlet]重定向请求至" + target + "...");
                rsp.sendRedirect(target);
            } else {
                Debug.println("[CommonServlet]转向页面" + target + "...");
                dp = req.getRequestDispatcher(target);
                dp.forward(req, rsp);
            }
        }
    }
}
