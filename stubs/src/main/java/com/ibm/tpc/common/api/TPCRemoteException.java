/* Replacement for the TPC client's remote exception: a call to the TPC server failed. */
package com.ibm.tpc.common.api;

public class TPCRemoteException extends Exception {
	public TPCRemoteException(String message, Throwable cause) {
		super(message, cause);
	}
}
