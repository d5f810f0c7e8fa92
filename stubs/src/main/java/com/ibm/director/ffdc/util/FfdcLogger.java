/* Replacement for the first-failure data capture logger: writes each capture to the log. */
package com.ibm.director.ffdc.util;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FfdcLogger {
	private static final FfdcLogger INSTANCE = new FfdcLogger();
	private static final Logger logger = Logger.getLogger("com.ibm.director.ffdc");

	public static FfdcLogger getInstance() {
		return INSTANCE;
	}

	public void logp(Throwable failure, String sourceClass, String className, String method, int line, Object[] data) {
		logger.logp(Level.FINE, className, method, "FFDC at line " + line + ", data " + Arrays.toString(data), failure);
	}
}
