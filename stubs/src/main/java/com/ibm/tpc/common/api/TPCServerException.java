/* Replacement for the TPC client's server exception: the TPC server could not carry out a call. */
package com.ibm.tpc.common.api;

public class TPCServerException extends RuntimeException {
	public TPCServerException(String message) {
		super(message);
	}
}
