/*
 * Creates the Action for a module id: the module in the HTConfig map names an action class that is
 * instantiated reflectively, a blank name or any instantiation error falls back to a plain Action,
 * and the result is always bound to the request and response.
 */
package com.soldevik.common;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionFactory {

    public static Action createAction(String modelCode, HttpServletRequest req, HttpServletResponse rsp) {
        HTConfig config = HTConfig.getInstance();
        HashMap moduleMap = config.getModuleMap();
        // An id missing from the map yields null here, so getActionClass throws
        // NullPointerException outside the try.
        HTConfig.Module module = (HTConfig.Module) moduleMap.get(modelCode);
        String actionClassName = module.getActionClass();
        Action action = null;

        try {
            //根据模块配置的actionClass创建动作对象，失败时使用默认的Action
            if (actionClassName != null&&actionClassName.trim().length()>0)
            {
                action = (Action) Class.forName(actionClassName).newInstance();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (action == null) {
            action = new Action();
        }

        action.setReqRspInfo(req, rsp);
        return action;
    }

}
