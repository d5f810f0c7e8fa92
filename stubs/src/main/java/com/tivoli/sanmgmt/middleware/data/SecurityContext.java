/* Replacement for the TPC middleware's security context: who calls the TPC server. */
package com.tivoli.sanmgmt.middleware.data;

public interface SecurityContext {
	String getUserName();

	String getPassword();
}
