package com.jspsmart.upload;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for jspSmartUpload's Request: the form fields that SmartUpload.upload() read.
 */
public class Request {
	private HashMap parameters = new HashMap();

	void putParameter(String name, String value) {
		List values = (List) parameters.get(name);
		if (values == null) {
			values = new Vector();
			parameters.put(name, values);
		}
		values.add(value);
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		return values == null ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		List values = (List) parameters.get(name);
		return values == null ? null : (String[]) values.toArray(new String[values.size()]);
	}
}
