/*
 * Loads four status attributes for a set of storage pools in a single remote call and keeps them
 * per pool ID for later reads. All remote work happens in the constructor; on a server or remote
 * error it sends the failure and the pool IDs to the FFDC logger and rethrows, so no loader object
 * is created. The getters then only read the in-memory map and make no further calls.
 */
package com.ibm.director.services.endpoint.tpc;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.director.services.storage.common.utils.FfdcUtils;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.disk.api.IDiskManagerService;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")

public class TPCPoolStatusLoader {
	
	/**
	 * Maps each pool ID to its attribute map; filled only in the constructor.
	 */
	private HashMap<String, HashMap<String, Object>> hmattribs = new HashMap<String, HashMap<String, Object>>();
	
	private final static String CLASSNAME = TPCPoolStatusLoader.class.getName();
	private final static String PKG = TPCPoolStatusLoader.class.getPackage().getName();
	
    private static final Logger logger = Logger.getLogger( PKG );
	
	public TPCPoolStatusLoader(IDiskManagerService diskProxy, String[] poolIDs) throws TPCRemoteException{
		
		final String METHOD = "TPCPoolStatusLoader";
		
		if(logger.isLoggable( Level.FINER)) logger.entering( CLASSNAME, METHOD);
				
		// With no pool IDs, no remote call is made and hmattribs stays empty.
		if(poolIDs.length > 0 ) //if we have any pools
		{
			// Starts as an empty array, replaced by the remote result on success.
			HashMap<String, Object> [] allAttribs = new HashMap[0];

			try { 
				allAttribs = diskProxy.getStoragePoolAttributes(poolIDs, new String[] {"OPERATIONAL_STATUS", "CONSOLIDATED_STATUS", "PROPAGATED_STATUS", "DETECTABLE"});
			} 
			catch (TPCServerException e) {
				FfdcLogger.getInstance().logp( e, CLASSNAME, CLASSNAME, METHOD, FfdcUtils.getLineNumberFromStackTrace(),
				poolIDs );
				throw e;
			}
			catch (TPCRemoteException e) {
				FfdcLogger.getInstance().logp( e, CLASSNAME, CLASSNAME, METHOD, FfdcUtils.getLineNumberFromStackTrace(),
				poolIDs );
				throw e;
			}
			

			// The result array is matched to the request by position, so allAttribs[i] belongs to
			// poolIDs[i]; a pool ID given twice keeps the entry from its later position.
			for(int i = 0; i<poolIDs.length; i++)
			{
				hmattribs.put(poolIDs[i], allAttribs[i]);
			}
		}
		if(logger.isLoggable( Level.FINER)) logger.exiting( CLASSNAME, METHOD);
	}
	
	/**
	 * Returns the HashMap's key set view, so removing a key through it also removes that pool's
	 * attributes.
	 */
	public Set<String> getPoolIds()
	{
		return hmattribs.keySet();		
	}
	
	public Integer getOperationalStatus(String id)
	{
		// An ID that was not loaded makes the map lookup return null and this call throw
		// NullPointerException; the cast throws ClassCastException if the stored value is not an
		// Integer.
		return (Integer)hmattribs.get(id).get("OPERATIONAL_STATUS");
		
	}
	
	
	/**
	 * Same lookup as the other getters, but the value is read as a Short.
	 */
	public Short getConsolidatedStatus(String id)
	{
		return (Short)hmattribs.get(id).get("CONSOLIDATED_STATUS");
		
	}
	
	public Short getPropogatedStatus(String id)
	{
		return (Short)hmattribs.get(id).get("PROPAGATED_STATUS");
		
	}
	
	public Short getIsdetectable(String id)
	{
		return (Short)hmattribs.get(id).get("DETECTABLE");
		
	}
	
	static String copyright() {
		return "\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n"; }

	
	
}
