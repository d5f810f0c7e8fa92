/* Replacement for the TPC client's fabric manager service: fabrics and their switches. */
package com.ibm.tpc.fabric.api;

import com.ibm.tpc.common.api.TPCRemoteException;
import com.tivoli.sanmgmt.middleware.data.NotAuthorizedException;

import java.util.HashMap;

public interface IFabricManagerService {
	String getAPIVersion() throws TPCRemoteException, NotAuthorizedException;

	String[] getFabrics(String filter) throws TPCRemoteException;

	String[] getSwitches(String fabricID, String filter) throws TPCRemoteException;

	HashMap<String, Object>[] getSwitchAttributes(String[] ids, String[] attributes) throws TPCRemoteException;
}
