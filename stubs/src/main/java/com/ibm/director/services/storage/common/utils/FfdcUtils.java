/* Replacement for the storage FFDC helper: the line number of the caller. */
package com.ibm.director.services.storage.common.utils;

public class FfdcUtils {
	public static int getLineNumberFromStackTrace() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		return stack.length > 1 ? stack[1].getLineNumber() : -1;
	}
}
