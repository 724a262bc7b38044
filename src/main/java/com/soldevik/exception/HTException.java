package com.soldevik.exception;

import java.sql.SQLException;

/**
 * 异常管理
 * 
 */
public class HTException extends Exception{
	private static final long serialVersionUID = 1L;
	/**
	 * 异常类型：登录异常
	 */
	public static final String LOGINERR = null;
	/**
	 * 异常类型：用户IP异常
	 */
	public static final String USERIPERR = null;
	/**
	 * 异常类型：用户异常
	 */
	public static final String USERERR = null;
	/**
	 * 异常类型:数据库
	 */
	public static final int DBERR = 1;
	/**
	 * 错误码
	 */
	private String errCode;
	/**
	 * 错误信息
	 */
	private String message;
	public HTException(){
		super();	
	}
	public HTException(String msg) {
		super(msg);
		this.message = msg;
	}
	public HTException(Exception e) {
        this.message = e.getMessage();
    }
	/**
	 * 构造方法
	 * @param errId 异常ID
	 * @param errDesc 异常信息
	 */
	public HTException(String errId, String errDesc) {
		this.errCode = errId;
		this.message = errDesc;
	}

	/**
	 * getErrType
	 * @return String
	 */
	public String getErrType(){
		return null;
	}
	/**
	 * getErrCode
	 * @return String
	 */
	public String getErrCode(){
		return this.errCode;
	}
	/**
	 * getMessage
	 * @return String
	 */
	public String getMessage(){
		// This reads the field, not the superclass message, so after the no-argument
		// constructor it returns null.
		return this.message;
	}
	/**
	 * 构造方法 
	 * @param sqle sqle
	 */
	public HTException(SQLException sqle){
		// The vendor error code is kept as a decimal string, so code 1062 becomes "1062"; the text
		// goes to both the superclass and the field.
		super(sqle.getMessage());
		this.errCode=String.valueOf(sqle.getErrorCode());
		this.message=sqle.getMessage();
	}
}
