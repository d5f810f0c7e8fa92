/* Replacement for the TPC middleware's exception for a refused login. */
package com.tivoli.sanmgmt.middleware.data;

public class NotAuthorizedException extends Exception {
	public NotAuthorizedException(String message) {
		super(message);
	}
}
