/* Replacement for the TPC client's subsystem connection test result. */
package com.ibm.tpc.common.api.napi;

public enum SSConnectionInfoStatus {
	SUCCESS, FAILED, UNKNOWN
}
