/*
 * Fetches four status attributes for a batch of storage subsystems in one remote call to the disk
 * manager proxy and caches them by subsystem ID. The constructor does all the remote work: it
 * requests the attributes for every ID, records any server or remote failure for first-failure
 * data capture and rethrows it, then pairs each ID with the attribute map at the same index. The
 * getters only read that cache, so use them only after construction succeeds and only with IDs
 * passed to the constructor.
 */
package com.ibm.director.services.endpoint.tpc;

import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.director.services.storage.common.utils.FfdcUtils;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.disk.api.IDiskManagerService;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@com.ibm.sysmgmt.utils.Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class TPCSubsystemStatusLoader {
	/**
	 * Stays empty when the constructor receives an empty ID array.
	 */
	private HashMap<String, HashMap<String, Object>> hmattribs = new HashMap<String, HashMap<String, Object>>();

	// setup the logger object
	private static final String CLASSNAME = TPCSubsystemStatusLoader.class.getName();
	private static final Logger logger = Logger.getLogger("com.ibm.director.services.endpoint.tpc");

	public TPCSubsystemStatusLoader(IDiskManagerService diskProxy, String[] subsystemIDs) throws TPCRemoteException {

		// Tracing constants
		final String METHOD = "TPCSubsystemStatusLoader";

		// Issue trace.
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, METHOD);

		// An empty array skips the remote call and leaves the cache empty; a null array throws
		// NullPointerException here.
		if (subsystemIDs.length > 0) {
			// Initial value only; it is replaced by the call's result, and if the call throws it
			// is never read.
			HashMap<String, Object>[] allAttribs = new HashMap[0];
			try {
				allAttribs = diskProxy.getStorageSubsystemAttributes(subsystemIDs, new String[] { "OPERATIONAL_STATUS", "CONSOLIDATED_STATUS", "PROPAGATED_STATUS", "DETECTABLE" });
			} catch (TPCServerException e) {
				// FFDC
				FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME, METHOD, FfdcUtils.getLineNumberFromStackTrace(), subsystemIDs);
				// Logged for FFDC and rethrown, so the map below is never filled from a failed
				// call.
				throw e;
			} catch (TPCRemoteException e) {
				// FFDC
				FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME, METHOD, FfdcUtils.getLineNumberFromStackTrace(), subsystemIDs);
				throw e;
			}
			
			// Assumes the result array is index-aligned with the IDs and at least as long; a
			// shorter result throws ArrayIndexOutOfBoundsException. With a duplicate ID the later
			// index wins, e.g. IDs {a, b, a} leave a mapped to allAttribs[2].
			for (int i = 0; i < subsystemIDs.length; i++)
				hmattribs.put(subsystemIDs[i], allAttribs[i]);
		}

		// Issue exit trace
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASSNAME, METHOD);
	}

	public Set<String> getSubsystemIds() {
		// Returns the map's live key view, so removing a key through it also drops that
		// subsystem's cached attributes.
		return hmattribs.keySet();
	}

	public Integer getOperationalStatus(String id) {
		// An ID not given to the constructor makes get(id) return null, so this throws
		// NullPointerException; a value stored as another type throws ClassCastException.
		return (Integer) hmattribs.get(id).get("OPERATIONAL_STATUS");
	}

	public Short getConsolidatedStatus(String id) {
		// Subsystem consolidated, propagated and detectable values are cast to Short, while
		// operational status is cast to Integer.
		return (Short) hmattribs.get(id).get("CONSOLIDATED_STATUS");
	}

	public Short getPropogatedStatus(String id) {
		return (Short) hmattribs.get(id).get("PROPAGATED_STATUS");
	}

	public Short getIsdetectable(String id) {
		return (Short) hmattribs.get(id).get("DETECTABLE");
	}

	static String copyright() {
		return "\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n";
	}
}
