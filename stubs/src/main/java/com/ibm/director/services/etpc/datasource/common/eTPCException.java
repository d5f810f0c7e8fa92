/* Replacement for the embedded TPC data source exception. */
package com.ibm.director.services.etpc.datasource.common;

public class eTPCException extends Exception {
	public eTPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
