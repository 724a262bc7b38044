/*
 * Creates an object by reflection, using HTConfig's interface map to resolve the name, or the name
 * itself when unmapped; failures print a stack trace and return null.
 */
package com.soldevik.common;

import java.util.HashMap;

public class InterFaceFactory {
	public static Object buildInterface(String interfacename){
		Object obj=null;
		try{
			HTConfig config=HTConfig.getInstance();
			HashMap map=config.getInterfaceMap();
			String classname=(String)map.get(interfacename);
			Debug.println("classname="+classname);
			if(classname==null){
				classname=interfacename;
			}
			obj=Class.forName(classname).newInstance();
		}catch(Exception e){
			e.printStackTrace();
		}
		return obj;
	}
}
