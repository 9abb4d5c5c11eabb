package com.gardanex.hbookstore;

/*
 * Stand-in for the secure-pay SDK's result signature check. No payment service key exists here,
 * so no result is ever signed: checkSign() answers 1 (signature check failed) unless a test sets
 * signValid for its own call.
 */
public class ResultChecker {
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
	public static boolean signValid = false;

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	public int checkSign() {
		return signValid && mContent != null ? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
	}
}
