package com.soldevik.register;

/**
 * Stand-in for the maker's licence verifier, which can't be had. It refuses every key: no
 * licence check passes and no licensed function is granted.
 */
public class Register {

	public static boolean checkLicense(String path) {
		return false;
	}

	public static String getFuncids(String path) {
		return "";
	}
}
