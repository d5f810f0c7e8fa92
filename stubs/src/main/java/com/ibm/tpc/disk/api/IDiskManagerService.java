/* Replacement for the TPC client's disk manager service: storage subsystems, pools and volumes. */
package com.ibm.tpc.disk.api;

import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.napi.SSConnectionInfoStatus;
import com.tivoli.sanmgmt.middleware.data.NotAuthorizedException;

import java.util.HashMap;

public interface IDiskManagerService {
	String getAPIVersion() throws TPCRemoteException, NotAuthorizedException;

	String[] getStorageSubsystems(String filter) throws TPCRemoteException;

	HashMap<String, Object>[] getStorageSubsystemAttributes(String[] ids, String[] attributes) throws TPCRemoteException;

	HashMap<String, Object>[] getStoragePoolAttributes(String[] ids, String[] attributes) throws TPCRemoteException;

	HashMap<String, Object>[] getStorageVolumeAttributes(String[] ids, String[] attributes) throws TPCRemoteException;

	SSConnectionInfoStatus[] testStorageSubsystems(String[] ids) throws TPCRemoteException;
}
