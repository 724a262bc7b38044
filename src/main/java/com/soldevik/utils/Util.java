/*
 * Static helpers for request and text handling: numeric parsing that falls back to a default
 * instead of throwing, number formatting, and date formatting and parsing through one shared
 * SimpleDateFormat whose pattern is swapped for each call and then restored.
 */
package com.soldevik.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class Util {
	
	private static String defDtPtn = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Holds defDtPtn between calls; formatDate and parseDate apply their own pattern first.
	 */
	private static SimpleDateFormat DATEFORMAT = new SimpleDateFormat(defDtPtn);
	
	/**
	 * Returns def when the parameter is absent or is not a number, since Float.parseFloat throws
	 * on both null and malformed input.
	 */
	public static float getFloatPara(HttpServletRequest req, String paraName, float def) {
		float ret = def;
		try{
			ret = Float.parseFloat(req.getParameter(paraName));
		}catch (Exception e) {
		}
		return ret;
	}
	
	public static synchronized String formatDate(Date date, String pattern) {
		// The formatter is shared, so calls are synchronized and the default pattern is restored
		// after every call.
		DATEFORMAT.applyPattern(pattern);
		String retv = DATEFORMAT.format(date);
		DATEFORMAT.applyPattern(defDtPtn);
		return retv;
	}
	
	public static String getCurrDateTime() {
		return formatDate(new Date(), "yyyyMMddHHmmss");
	}
	
	/**
	 * Returns null when dateStr does not match pattern, and the default pattern is still restored.
	 */
	public static synchronized Date parseDate(String dateStr, String pattern) {
		DATEFORMAT.applyPattern(pattern);
		Date ret = null;
		try{
			ret = DATEFORMAT.parse(dateStr);
		}catch (Exception e) {}
		DATEFORMAT.applyPattern(defDtPtn);		
		return ret;
	}
	

	/**
	 * Returns 0 for null or non-numeric input, so a failure can't be told apart from a real 0;
	 * parseFloat below behaves the same way.
	 */
	public static int parseInt(String s){
		int ret = 0;
		try{
			ret = Integer.parseInt(s);
		}catch (Exception e) {
		}
		return ret;
	}
	
	public static float parseFloat(String s){
		float ret = 0;
		try{
			ret = Float.parseFloat(s);
		}catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Falls back to plain f + "" if DecimalFormat rejects the pattern.
	 */
	public static String formatNumber(float f, String pattern){
		String ret = f + "";
		try{
			DecimalFormat df = new DecimalFormat(pattern);
			ret = df.format(f);
		}catch (Exception e) {
		}
		return ret;
	}

}
