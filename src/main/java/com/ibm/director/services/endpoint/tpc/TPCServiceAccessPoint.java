/*
 * Implements a service access point that probes a remote storage management server and copies the
 * health of its storage subsystems, pools, volumes and switches into the ResourceCachingService. A
 * query first resolves credentials and the farm reference, then opens and closes a TCP socket to
 * the access address, then obtains a disk manager proxy. These steps fill instance fields
 * (username, password, farmRIRef, tpcDiskProxyService, rcs) that later steps read, so they must
 * run in this order. requestAccess stores credentials, runs a level 1 query and, on success,
 * starts an event registration task on a new thread. Protocol name and weights are static values
 * set from the extension configuration by setInitializationData.
 */
package com.ibm.director.services.endpoint.tpc;

import com.ibm.director.events.tpc.TPCEventGenerator;
import com.ibm.director.ffdc.util.FfdcLogger;
import com.ibm.director.services.endpoint.storage.svc.internal.SVCServiceUtils;
import com.ibm.director.services.endpoint.tpc.task.TPCEventRegistryTask;
import com.ibm.director.services.storage.common.devices.DeviceMappingService;
import com.ibm.director.services.storage.common.utils.FfdcUtils;
import com.ibm.director.tpc.common.TpcInit;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.common.api.napi.SSConnectionInfoStatus;
import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.tpc.fabric.api.IFabricManagerService;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This class provides the interface of SAP.
 */

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class TPCServiceAccessPoint implements IServiceAccessPoint {

	/**
	 * Shared by every method here; most trace output is guarded by isLoggable, so it costs nothing
	 * when those levels are off.
	 */
	public static final Logger logger = Logger
			.getLogger("com.ibm.director.services.endpoint.tpc");
	private static final String CLASSNAME = TPCServiceAccessPoint.class
			.getName();
	/**
	 * Only reported through getDefaultPort; testTPCConnection connects to the port carried in
	 * accessInfo, not to this value.
	 */
	private static final int TPC_PORT = 9550;
	/**
	 * Both stay -1 until setInitializationData parses the configured weights, so getWeighting(int)
	 * reports -1 before initialization.
	 */
	private static int protocolAccessWeight = -1;
	private static int protocolQueryWeight = -1;
	
	public static final int WEIGHT_TYPE_ACCESS = 10;
	public static final int WEIGHT_TYPE_QUERY = 20;
	public static final String EXTID_ACCESS_WEIGHT = "accessweight";
	public static final String EXTID_QUERY_WEIGHT = "queryweight";
	public static final String EXTID_WEIGHT = "weighting";



	// registry properties
	private static String protocolName = "com.ibm.director.services.endpoint.tpc.tpcsap";
	/**
	 * Static like the other registry properties, so a later setInitializationData call changes the
	 * value for every instance.
	 */
	private static int protocolWeight = 0;
	/**
	 * No assignment to this field appears in this class, so the property getters below answer null
	 * while it is null.
	 */
	private static ResourceInstance sapInstance = null;
	public static final char[] REGISTRY_PW = new char[] { 'p', 'w' };


	public static final String OPERATION_CONTEXT = "TPC";

	// Director resource property names
	public static final String PROP_PROPAGATED_STATUS = "PROPAGATED_STATUS";
	public static final String PROP_COMMUNICATION_STATUS = "CommunicationState"; // This exists in Director

	/**
	 * translateCommStatus yields only OK or LOST, and setCommunicationStateToLostConnection writes
	 * LOST, into the PROP_COMMUNICATION_STATUS property.
	 */
	public static final int COMMUNICATION_UNKOWN = 0;
	public static final int COMMUNICATION_OK = 2;
	public static final int COMMUNICATION_LOST = 3;

	// TPC property names
	public static final String PROP_CONSOLIDATED_STATUS = "CONSOLIDATED_STATUS";
	public static final String PROP_OPERATING_STATE = "OperatingState";
	public static final String PROP_NAME = "Name";

	// Mapped Director resource types
	public static final String STORAGE_SUBSYSTEM = "StorageSubsystem";
	public static final String STORAGE_VOLUME = "StorageVolume";
	public static final String STORAGE_POOL = "StoragePool";
	public static final String STORAGE_SWITCH = "Switch";

	// relation names, for maintenance in case of changes
	public static final String REL_FEDERATES = "federates";
	public static final String REL_CONTAINS = "contains";
	public static final String REL_HOSTS = "hosts";

	// bits of the TPC operational status
	private static final int OPERATIONAL_STATUS_BIT_MASK_UNKNOWN = 1;
	/**
	 * Each mask is a distinct power of two, so one status word can carry several bits at once;
	 * translateOperationalStatus tests them in this declared order and the first set bit decides
	 * the result.
	 */
	private static final int OPERATIONAL_STATUS_BIT_MASK_OTHER = 2;
	private static final int OPERATIONAL_STATUS_BIT_MASK_OK = 4;
	private static final int OPERATIONAL_STATUS_BIT_MASK_DEGRADED = 8;
	private static final int OPERATIONAL_STATUS_BIT_MASK_STRESSED = 16;
	private static final int OPERATIONAL_STATUS_BIT_MASK_PREDICTIVE_FAILURE = 32;
	private static final int OPERATIONAL_STATUS_BIT_MASK_ERROR = 64;
	private static final int OPERATIONAL_STATUS_BIT_MASK_NONRECOVERABLE_ERROR = 128;
	private static final int OPERATIONAL_STATUS_BIT_MASK_STARTING = 256;
	private static final int OPERATIONAL_STATUS_BIT_MASK_STOPPING = 512;
	private static final int OPERATIONAL_STATUS_BIT_MASK_STOPPED = 1024;
	private static final int OPERATIONAL_STATUS_BIT_MASK_IN_SERVICE = 2048;
	private static final int OPERATIONAL_STATUS_BIT_MASK_NO_CONTACT = 4096;
	private static final int OPERATIONAL_STATUS_BIT_MASK_LOST_COMMUNICATION = 8192;
	private static final int OPERATIONAL_STATUS_BIT_MASK_ABORTED = 16384;
	private static final int OPERATIONAL_STATUS_BIT_MASK_DORMANT = 32768;
	private static final int OPERATIONAL_STATUS_BIT_MASK_SUPPORTING_ENTITY_IN_ERROR = 65536;
	private static final int OPERATIONAL_STATUS_BIT_MASK_COMPLETED = 131072;
	private static final int OPERATIONAL_STATUS_BIT_MASK_POWER_MODE = 262144;


	/**
	 * Fixed value; it does not depend on the configured protocol or on any query state.
	 */
	@Override
	public int getDefaultPort() { return TPC_PORT; }

	@Override
	public List<Property> getProperties(List<String> propertyList, Locale locale) {
		final ArrayList<Property> resultList = new ArrayList<Property>();
		final Iterator<String> propertyListIterator = propertyList.iterator();
		while (propertyListIterator.hasNext()) {
			final String propertyString = propertyListIterator.next();
			final Property property = this.getProperty(propertyString, locale);
			if (property != null) {
				resultList.add(property);
			}
		}
		return resultList;
	}

	@Override
	public Property getProperty(String element, Locale locale) {
		// With no backing instance every property lookup answers null, which getProperties then
		// filters out.
		if (sapInstance == null) {
			return null;
		}
		return sapInstance.getProperty(element);
	}

	@Override
	public List<String> getPropertyIDList() {
		// Returns null, not an empty list, when there is no instance; callers must tell the two
		// cases apart.
		if (sapInstance == null) {
			return null;
		}
		final String[] propertyNames = sapInstance.getPropertyNames();
		final ArrayList<String> resultList = new ArrayList<String>();
		for (String propertyName : propertyNames) {
			resultList.add(propertyName);
		}
		return resultList;
	}

	@Override
	public String getProtocol() {
		return protocolName;
	}

	@Override
	public int getWeighting() {
		return protocolWeight;
	}
	
	@Override
	public int getWeighting(int weightType) {
		// Example: getWeighting(10) returns the parsed accessweight, getWeighting(20) the parsed
		// queryweight, and any other type such as 0 gives -1.
		switch (weightType) {
		case WEIGHT_TYPE_ACCESS:
			return protocolAccessWeight;
		case WEIGHT_TYPE_QUERY:
			return protocolQueryWeight;
		default:
			return -1;
		}
	}

	/**
	 * Asks the disk manager proxy to test one subsystem and returns the status as text; every
	 * failure is logged and recorded through FfdcLogger, and the method then falls through to
	 * return the default.
	 */
	public String getStorageSubSystemCommStatus(String subsystemId , IDiskManagerService cProxy) {
		final String methodName = "getStorageSubSystemCommStatus";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, "getStorageSubSystemCommStatus");
		}
		// Default reported when the call fails or returns null, so the caller always gets a
		// non-null string.
		SSConnectionInfoStatus resultStatus = SSConnectionInfoStatus.UNKNOWN;
		try {
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME,
						"getStorageSubSystemCommStatus", "subsystemId:"
								+ subsystemId);

			}
			// The id is wrapped in a one-element array and only element 0 of the reply is read; an
			// empty reply array would index out of range, land in the generic catch below and
			// leave UNKNOWN.
			final SSConnectionInfoStatus[] storagestatuses = cProxy.testStorageSubsystems(new String[] { subsystemId });
			if (storagestatuses != null) {
			resultStatus = storagestatuses[0];
			}
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME,
						"getStorageSubSystemCommStatus", "result:" + resultStatus);

			}

		} catch (TPCRemoteException e) {
			logger.logp(Level.SEVERE, CLASSNAME,
					"getStorageSubSystemCommStatus",
					"TPC Remote Exception occur", e);
			FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
					"getStorageSubSystemCommStatus", FfdcUtils.getLineNumberFromStackTrace(),
					new Object []{subsystemId});
		} catch (TPCServerException e) {
			logger.logp(Level.SEVERE, CLASSNAME,
					"getStorageSubSystemCommStatus",
					"TPC Server Exception occur", e);
			FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
					"getStorageSubSystemCommStatus", FfdcUtils.getLineNumberFromStackTrace(),
					new Object []{subsystemId});
		} catch (Exception e) {
			logger.logp(Level.SEVERE, CLASSNAME,
					"getStorageSubSystemCommStatus",
					"TPC throw unexpected Exception:", e);
			logger.logp(Level.SEVERE, CLASSNAME,
					"getStorageSubSystemCommStatus",
			"This could be due to add 2 IP for same SVC device which is not valid. Please remove the datasource and re-add only 1 of them");
			FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
					"getStorageSubSystemCommStatus", FfdcUtils.getLineNumberFromStackTrace(),
					new Object []{subsystemId});

		}

		if (logger.isLoggable(Level.FINER)) {
		logger.exiting(CLASSNAME, "getStorageSubSystemCommStatus",""+resultStatus);
		}
		// The text is the status object's string form; translateCommStatus later compares it with
		// "success" ignoring case.
		return ""+resultStatus;
	}

	/**
	 * Maps the status text to a communication state: only "success" in any letter case gives
	 * COMMUNICATION_OK; null, "UNKNOWN" or any other text gives COMMUNICATION_LOST.
	 */
	public int translateCommStatus(String status) {
		final String methodName = "translateCommStatus";
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, "translateCommStatus",
					"status:" + status);
		}
		if (status != null) {
			if (status.equalsIgnoreCase("success")) {
				return COMMUNICATION_OK;
			}
		}
		return COMMUNICATION_LOST;
	}

	/**
	 * Per-query state: initializeCredential fills username, password and farmRIRef, checkDiskProxy
	 * fills tpcDiskProxyService, and query fills rcs; every later step reads these fields, so each
	 * query call overwrites what the previous call on this instance left.
	 */
	IDiskManagerService tpcDiskProxyService = null;
	ResourceCachingService rcs = null;
	ResourceReference farmRIRef = null;
	String username = null;
	String password = null;

	
	//Level 1 is an operational query, level 2 a lite query; other levels are not supported
	@Override
	public ResourceCollectionStatus query(String accessInfo, int level,
			PropertyHintList propertyList) {
		final String methodName = "query";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, "query");
		}

		ResourceCollectionStatus status = new ResourceCollectionStatus();
		// Levels other than 1 and 2 are rejected before any remote work, with overall status 4.
		if (level != 2 && level != 1) {
			// Unsupported
			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CLASSNAME, "query",
						"Query not supported, level:" + level);
			}
			status.setOverallStatus(4);
			if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASSNAME, "query", status);
			}
			return status;
		}

		try {
			// Each check below returns 0 for success; any other value is converted by
			// TPCQueryReturnResult into the status returned to the caller.
			int result = 1;

			// get the RCS pointer from Activator
			rcs = Activator.getDefault().getResourceCachingService();
			// Without the caching service nothing can be read or written, so the query stops with
			// overall status 3.
			if (rcs == null) {
				status.setOverallStatus(3);
				logger.logp(Level.SEVERE, CLASSNAME, "query",
						"Failed to get ResourceCachingService from Activator");
				if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, "query", status);
				}
				return status;
			}

			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, "query",
						"TPC query started with level:" + level);
				logger.logp(Level.FINEST, CLASSNAME, "query",
						"accessInfo is:" + accessInfo);
			}

			//initialize Credential first
			result = this.initializeCredential(accessInfo, propertyList);
			// A credential failure stops the query before any network access; RETURN_UNAUTHORIZED
			// (no username) and RETURN_FAILED (no farm element) both come through here.
			if (result != 0){
				logger.logp(Level.WARNING, CLASSNAME, methodName,
				"[LogEnhancement]initialize Credential Failed:"+result);
				status = TPCQueryReturnResult.getResourceCollectionStatus(result);
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, "query", status);
				}
				return status;
			}

			// The socket probe runs before the proxy is created, so an unreachable or unparsable
			// address fails fast with RETURN_FAILED and the access point's communication state is
			// marked lost.
			result = this.testTPCConnection(accessInfo);
			if (result != 0){
				logger.logp(Level.WARNING, CLASSNAME, methodName,
				"[LogEnhancement]TestTPCConnection Failed:"+result);
				status = TPCQueryReturnResult.getResourceCollectionStatus(result);
				if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, "query", status);
				}
				return status;
			}
			
			// Sets tpcDiskProxyService, which the subsystem, pool and volume loaders below all
			// depend on; a null proxy or any exception comes back as RETURN_UNAUTHORIZED.
			result = this.checkDiskProxy(accessInfo, propertyList);
			if (result != 0){
				logger.logp(Level.SEVERE, CLASSNAME, methodName,
				"[LogEnhancement]updateTPCRSAP Failed:"+result);
				status = TPCQueryReturnResult.getResourceCollectionStatus(result);
				if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, "query", status);
				}
				return status;
			}

			//for farm, get all StorageSubsystems
			ResourceInstance[] subsystemRIs = rcs.getRelatedResources(farmRIRef, REL_FEDERATES, STORAGE_SUBSYSTEM);

			// Subsystem status is refreshed at both levels; the returned array keeps only the
			// subsystems whose Name the server also reports, and that filtered array drives the
			// pool and volume loops.
			if (subsystemRIs != null && subsystemRIs.length != 0){
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, methodName,
					"182360: update storage status when ping query occurs.");
				}
				subsystemRIs  = this.updateStoragesubSystemStatus(methodName, tpcDiskProxyService, rcs, subsystemRIs);
			}

			//return status immediately for OPERATIONAL_Query
			if (level == 1) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, "query",
							"OPERATIONAL_Query started, just return as Succeeded!");
				}
				// A level 1 query ends here with overall status 5 after the connection, proxy and
				// subsystem checks, and skips pools, volumes and switches.
				status.setOverallStatus(5);
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, "OPERATIONAL_Query", status);
				}
				return status;
			}

			else if (level == 2) {
				// Level 2 also refreshes pools and volumes when subsystems exist, and refreshes
				// switches in every case.
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, "query",
							"LITE_Query started");
				}
				// If the farm federates no subsystems, or none survived the filter, the pool and
				// volume work is skipped but the switch update at the end still runs.
				if (subsystemRIs != null && subsystemRIs.length != 0) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST, CLASSNAME, "query",
								"Size of subsystemRIs:" + subsystemRIs.length);
						logger.logp(Level.FINEST, CLASSNAME, "query",
								"updateStoragesubSystemStatus Start!");
						
				}

				//update StoragePool status of each subsystem
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, "query", "updateStoragesubSystemPools Start!");
				}
				// One pass per subsystem: collect its hosted pools, load their statuses in one
				// batch, then write them back in one collection update.
				for (int i = 0; i < subsystemRIs.length; i++){
				  boolean isTPCEventSupport = false;
				  // The OID property text is parsed as a long; a non-numeric value throws
				  // NumberFormatException, which reaches the generic catch and turns the whole
				  // query into overall status 3.
				  final long oid = Long.valueOf(subsystemRIs[i].getProperty("OID").getValue());
				  // Events are raised here only when SVCServiceUtils.isStorageITEEvent returns
				  // false for this subsystem; otherwise the pool states are still written but no
				  // event is raised.
				  if(!SVCServiceUtils.isStorageITEEvent(oid)){
					  logger.logp(Level.WARNING, CLASSNAME, "query",
				        "The StorageSubsystem is not SVC family, or no ssh attached, " +
				        "or fw level older than 6.4.0.0. TPC event will be used");
					  isTPCEventSupport = true;
				  }

				  // Pool ids are their Name values, and null names are skipped together with their pools.
				  List<String> poolIDList = new ArrayList<String> ();
				  List<ResourceInstance> poolRIList = new ArrayList<ResourceInstance> ();
					// A null result means no pools were found, and the whole block, including the
					// loader and the cache update, is skipped for this subsystem.
					ResourceInstance [] poolRIs = rcs.getRelatedResources(subsystemRIs[i].getResourceReference(), REL_HOSTS, STORAGE_POOL);
					if (poolRIs != null) {
						for (int j=0; j < poolRIs.length; j++){
							// The Name property must exist on every pool instance; getValue is
							// called on it directly.
							final String poolID = poolRIs[j].getProperty(PROP_NAME).getValue();
							if (poolID != null){
								poolIDList.add(poolID);
								poolRIList.add(poolRIs[j]);
							}
						}

						// poolIDArray and poolRIList are filled in step, so index j names the same
						// pool in both; this alignment is what lets the loop below pair a loaded
						// status with its instance.
						String [] poolIDArray = poolIDList.toArray(new String[0]);
						// Built with every pool id of this subsystem at once, so the statuses are
						// loaded as one batch and then looked up by id below.
						final TPCPoolStatusLoader poolStatusLoader = new TPCPoolStatusLoader(tpcDiskProxyService, poolIDArray);

						ResourceCollection poolCollection = new ResourceCollection();
						for (int j = 0; j < poolIDArray.length; j++){
							final ResourceInstance poolRI = poolRIList.get(j);
							// The operational status is a bit word passed to
							// translateOperationalStatus; the consolidated and propagated statuses
							// are written as shorts.
							final Integer opStatus = poolStatusLoader.getOperationalStatus(poolIDArray[j]);
							final Short cdStatus = poolStatusLoader.getConsolidatedStatus(poolIDArray[j]);

							final Short pgStatus = poolStatusLoader.getPropogatedStatus(poolIDArray[j]);

							//generate TPC event for pool
							if(isTPCEventSupport){
								// Pool events carry the propagated status, while volume events
								// below carry the consolidated status.
								TPCEventGenerator.generateEvent(poolRI,pgStatus);
							}

							poolRI.setProperty(new Property(PROP_OPERATING_STATE, translateOperationalStatus(opStatus), 7));
							// shortValue unboxes the loader's result, so the loader must return a
							// value for every requested id or this line throws and fails the query
							// with status 3.
							poolRI.setProperty(new Property(PROP_CONSOLIDATED_STATUS, cdStatus.shortValue(), 6));

							//set propagated status to director
							poolRI.setProperty(new Property(PROP_PROPAGATED_STATUS, pgStatus.shortValue(), 6));

							poolCollection.addResourceInstance(STORAGE_POOL, poolRI);
						}
						// update pool status
						rcs.updateResourceCollection(poolCollection);
						// The cache update for the pools has already run at this point; this only
						// traces it.
						if (logger.isLoggable(Level.FINEST)) {
							logger.logp(Level.FINEST, CLASSNAME, "query",
									"Updated RCS with poolCollection.");
						}
					}
				}

				//update StorageVolume status of each subsystem
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, "query", "updateStoragesubSystemVolumes Start!");
				}
				// Same pattern as the pool loop, but over contained volumes, and only operating
				// and consolidated status are written.
				for (int i = 0; i < subsystemRIs.length; i++){
				  boolean isTPCEventSupport = false;
				  final long oid = Long.valueOf(subsystemRIs[i].getProperty("OID").getValue());
				  if(!SVCServiceUtils.isStorageITEEvent(oid)){
					  logger.logp(Level.WARNING, CLASSNAME, "query",
				        "The StorageSubsystem is not SVC family, or no ssh attached, " +
				        "or fw level older than 6.4.0.0. TPC event will be used");
					  isTPCEventSupport = true;
				  }

				  List<String> volumeIDList = new ArrayList<String> ();
				  List<ResourceInstance> volumeRIList = new ArrayList<ResourceInstance> ();
					// Volumes are found through REL_CONTAINS, whereas pools use REL_HOSTS.
					ResourceInstance [] volumeRIs = rcs.getRelatedResources(subsystemRIs[i].getResourceReference(), REL_CONTAINS, STORAGE_VOLUME);
					if (volumeRIs != null) {
						for (int j=0; j < volumeRIs.length; j++){
							// Volume ids are their Name values; instances with a null name are
							// left out of both lists so the two lists stay aligned.
							final String volumeID = volumeRIs[j].getProperty(PROP_NAME).getValue();
							if (volumeID != null){
								volumeIDList.add(volumeID);
								volumeRIList.add(volumeRIs[j]);
							}
						}

						String [] volumeIDArray = volumeIDList.toArray(new String[0]);
						final TPCVolumeStatusLoader volumeStatusLoader = new TPCVolumeStatusLoader(tpcDiskProxyService, volumeIDArray);

						ResourceCollection volumeCollection = new ResourceCollection();
						for (int j = 0; j < volumeIDArray.length; j++){
							final ResourceInstance volumeRI = volumeRIList.get(j);
							final Integer opStatus = volumeStatusLoader.getOperationalStatus(volumeIDArray[j]);
							final Short cdStatus = volumeStatusLoader.getConsolidatedStatus(volumeIDArray[j]);

							//generate TPCEvent for volume
							if(isTPCEventSupport){
								// The consolidated status drives volume events because no
								// propagated status is read for volumes.
								TPCEventGenerator.generateEvent(volumeRI, cdStatus);
							}

							volumeRI.setProperty(new Property(PROP_OPERATING_STATE, translateOperationalStatus(opStatus), 7));
							// No PROPAGATED_STATUS property is set on volumes, unlike subsystems,
							// pools and switches.
							volumeRI.setProperty(new Property(PROP_CONSOLIDATED_STATUS, cdStatus.shortValue(), 6));

							volumeCollection.addResourceInstance(STORAGE_VOLUME, volumeRI);

						}

						// Update volume status
						rcs.updateResourceCollection(volumeCollection);
						if (logger.isLoggable(Level.FINEST)) {
							logger.logp(Level.FINEST, CLASSNAME, "query",
									"Updated RCS with volumeCollection");
						}
					}
				}

			   }
			   // Called with the credentials and farm reference that this query resolved; it
			   // catches its own exceptions, so a switch failure still leaves the query at overall
			   // status 5.
			   updateStatusForSwithces(rcs, farmRIRef, username, password, accessInfo);
			}

			else if (level == 3) {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CLASSNAME, "query",
							"Query deep not supported.");
				}
			}

			else {
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CLASSNAME, "query",
							"Query level is not valid");
				}
			}

			// Reached only on the level 2 path, since level 1 returns earlier and other levels are
			// rejected at the start.
			status.setOverallStatus(5);
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, "query", status);
			}
			return status;
		} catch (Exception e) {
			// Every exception from the steps above, including the ones rethrown by
			// updateStoragesubSystemStatus, ends here and gives overall status 3 after logging and
			// an FFDC record.
			logger.logp(Level.SEVERE, CLASSNAME, "query",
					"MKS:Received Exception in query method. ex:" + e);
			StackTraceElement[] ste = e.getStackTrace();
      if (ste != null){
			for (int i = 0; i < ste.length; i++) {
				logger.logp(Level.SEVERE, CLASSNAME, "query", "[SEVERE]: "
						+ ste[i]);
			}
      }
      FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
			"query", FfdcUtils.getLineNumberFromStackTrace(), new Object []{accessInfo});
			// The same failure code used when the caching service is missing.
			status.setOverallStatus(3);
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, "query", status);
			}
			return status;

		}
	}


	/**
	 * Returns 0 on success, RETURN_FAILED when no manageable element matches the farm GUID, or
	 * RETURN_UNAUTHORIZED when no username is stored for accessInfo; farmRIRef is set before the
	 * username check, so it is filled even on the unauthorized path.
	 */
	private int initializeCredential(String accessInfo, PropertyHintList propertyList)
	throws ResourceCollectionException, ResourceCachingException{
		final String methodName = "initializeCredential";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, methodName);
		}
		//get credential; get farm guid; get farm ri reference
		final DeviceMappingService mappingService = DeviceMappingService.getInstance();
		// Credentials come from DeviceMappingService, where setCredentials (called by
		// requestAccess) stores them under the same accessInfo key.
		username = mappingService.getUsername(accessInfo);
		if (mappingService.getPassword(accessInfo) != null) {
			// The password is copied into a String only when one is stored; otherwise the field
			// keeps whatever an earlier call on this instance left.
			password = new String(mappingService.getPassword(accessInfo));
		}

		String farmGuid = null;
		// farmGuid stays null when the hint list has no "Guid" entry, and that null is then passed
		// to getByGUID.
		if (propertyList.contains("Guid")) {
			farmGuid = (String) propertyList.getAttributeValue("Guid");
		}
		final List<IManageableElement> farmList = Activator.getDefault().getElementService().getByGUID(farmGuid);
		if ((farmList == null) || (farmList.size() == 0)) {
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "No IManageableElement found. Returning as failed.");
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, methodName, TPCQueryReturnResult.RETURN_FAILED);
			}
			return TPCQueryReturnResult.RETURN_FAILED;
		}
		else {
			// Only the first matching element is used to build the farm reference, whose relations
			// later find the subsystems and switches.
			final IManageableElement farmMEP = farmList.get(0);
			farmRIRef = new ResourceReference(null, farmMEP.getGUID(), farmMEP.getResourceType());

			// An empty username is treated the same as a missing one.
			if (username == null || username.equals("")){
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, methodName, "The username is null ,"
							+"which may mean that Farm is in No Access State, so just return OK for query result");
				}
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, methodName, TPCQueryReturnResult.RETURN_UNAUTHORIZED);
				}
				return TPCQueryReturnResult.RETURN_UNAUTHORIZED;
			}
			else{
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, CLASSNAME, methodName, "[LogEnhancement] initialize Credential succeeded, username:"+username);
					logger.exiting(CLASSNAME, methodName, 0);
				}
				return 0;
			}
		}


	}

	/**
	 * Creates the disk manager proxy from the stored credentials and reports 0 on success or
	 * RETURN_UNAUTHORIZED on any failure; propertyList is not read.
	 */
	private int checkDiskProxy (String accessInfo, PropertyHintList propertyList) {
		final String methodName = "checkDiskProxy";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, "checkDiskProxy");
		}

		// Validate user credentials
		try {
			// TpcInit's cached data is cleared on both failure paths below.
			tpcDiskProxyService = TpcInit.getDiskProxy(username, password, accessInfo);
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, "checkDiskProxy", "Got the tpcDiskProxyService. Proceeding...");
			}
			// A null proxy is recorded through FfdcLogger, but the stored credentials are kept,
			// unlike the exception path.
			if (null == tpcDiskProxyService) {
				FfdcLogger.getInstance().logp(new Exception("DiskProxy is null"), CLASSNAME, CLASSNAME,
						"checkDiskProxy", FfdcUtils.getLineNumberFromStackTrace(),
						new Object []{accessInfo, username});

        logger.logp(Level.SEVERE, CLASSNAME, "checkDiskProxy", "[LogEnhancement]tpcDiskProxyService == null");
				TpcInit.clearCachedData();
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, "checkDiskProxy", TPCQueryReturnResult.RETURN_UNAUTHORIZED);
				}
				return TPCQueryReturnResult.RETURN_UNAUTHORIZED;
			}
		} catch (Exception Ex) {
			logger.logp(Level.SEVERE, CLASSNAME, "checkDiskProxy", "Received Exception in query method. Message: " + Ex);
			final StackTraceElement[] ste = Ex.getStackTrace();
			for (int i = 0; i < ste.length; i++) {
				logger.logp(Level.SEVERE, CLASSNAME, "checkDiskProxy", "Stack Trace in query tpcDiskProxyService: " + ste[i]);
			}
			// After an exception the cached proxy data is dropped and the credentials for this
			// accessInfo are removed from DeviceMappingService.
			TpcInit.clearCachedData();

			//remove the credential from the hashtable
			final DeviceMappingService mappingService = DeviceMappingService.getInstance();
			mappingService.removeCredentials(accessInfo);

			logger.logp(Level.SEVERE, CLASSNAME, "checkDiskProxy",
					"Failed to call TPC functions. Returning as UNAUTHORIZED." + Ex);
			if(logger.isLoggable(Level.FINER)){
				logger.exiting(CLASSNAME, "checkDiskProxy", TPCQueryReturnResult.RETURN_UNAUTHORIZED);
			}
			FfdcLogger.getInstance().logp(Ex, CLASSNAME, CLASSNAME,
					"checkDiskProxy", FfdcUtils.getLineNumberFromStackTrace(),
					new Object []{accessInfo, username});
			if(logger.isLoggable(Level.FINER)){
				logger.exiting(CLASSNAME, "checkDiskProxy", TPCQueryReturnResult.RETURN_UNAUTHORIZED);
			}
			return TPCQueryReturnResult.RETURN_UNAUTHORIZED;
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, "checkDiskProxy", "[LogEnhancement] get DiskProxy succeeded!");
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASSNAME, "checkDiskProxy", 0);
		}
		return 0;

	}

	/**
	 * Reachability check only: a TCP socket is opened to the host and port of accessInfo and
	 * closed at once, with no data exchanged; returns 0 or RETURN_FAILED.
	 */
	private int testTPCConnection(String accessInfo){
		final String methodName = "testTPCConnection";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, "testTPCConnection");
		}
		try {
			final URI u = new URI(accessInfo);
			final Socket s = new Socket(u.getHost(), u.getPort());
			s.close();
		} catch (IOException ioe) {
			logger.logp(Level.WARNING, CLASSNAME, methodName, "TPC SAP##Could not connect to : "+ accessInfo);
			// The access point instance looked up from accessInfo is marked as lost communication
			// before RETURN_FAILED is returned; any failure while marking is swallowed by that
			// helper.
			setCommunicationStateToLostConnection(Activator.getRSAPFromAccessInfo(
					accessInfo));
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, "testTPCConnection", TPCQueryReturnResult.RETURN_FAILED);
			}
			return TPCQueryReturnResult.RETURN_FAILED;
		} catch (URISyntaxException use) {
			// A parse failure is treated like an unreachable host, but also gets an FFDC record.
			logger.logp(Level.WARNING, CLASSNAME, methodName, "TPC SAP##Could not parse accessInfo: "+ accessInfo);
			setCommunicationStateToLostConnection(Activator.getRSAPFromAccessInfo(
					accessInfo));
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, "testTPCConnection", TPCQueryReturnResult.RETURN_FAILED);
			}
			FfdcLogger.getInstance().logp(use, CLASSNAME, CLASSNAME,
					"testTPCConnection", FfdcUtils.getLineNumberFromStackTrace(),
					new Object []{accessInfo});
			return TPCQueryReturnResult.RETURN_FAILED;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, CLASSNAME, "testTPCConnection", "[LogEnhancement] test connection succeeded!");
			logger.exiting(CLASSNAME, "testTPCConnection", 0);
		}
		return 0;
	}
	//	update the status of the given StorageSubsystems that are known to this TPC server and return them
	private ResourceInstance[] updateStoragesubSystemStatus(String methodName, IDiskManagerService tpcDiskProxyService,
			ResourceCachingService rcs, ResourceInstance[] subsystemRIs) throws Exception{
		final String METHOD = "updateStoragesubSystemStatus";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, "updateStoragesubSystemStatus");
		}

		String[] originalIDs = new String[0];
		try {
			// The null argument asks the server for its subsystem ids without a filter; this is
			// the list the cached instances are matched against.
			originalIDs = tpcDiskProxyService.getStorageSubsystems(null);
		} catch (TPCRemoteException e) {
			// On failure the cached Name values are gathered only to go into the FFDC record
			// before the exception is rethrown.
			String[] subsystemIds = new String[subsystemRIs.length];
			for(int i = 0; i < subsystemRIs.length; i++){
				subsystemIds [i] = subsystemRIs[i].getProperty("Name").getValue();
			}
			FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
					"updateStoragesubSystemStatus", FfdcUtils.getLineNumberFromStackTrace(),
					subsystemIds);
			throw e;
		} catch (TPCServerException e){
			String[] subsystemIds = new String[subsystemRIs.length];
			for(int i = 0; i < subsystemRIs.length; i++){
				subsystemIds [i] = subsystemRIs[i].getProperty("Name").getValue();
			}
			FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
			"updateStoragesubSystemStatus", FfdcUtils.getLineNumberFromStackTrace(),
			subsystemIds);
			throw e;

		}

		List<String> subsystemIDList = new ArrayList<String>();
		List<ResourceInstance> subsystemRIList = new ArrayList<ResourceInstance>();
		// Matching ignores case. Example: cached names ["ds1", "DS2", "x"] with server ids ["DS1",
		// "ds2"] keep the first two instances, in cache order, and drop "x".
		for (int i = 0; i < subsystemRIs.length; i++) {
			final String id = subsystemRIs[i].getProperty("Name").getValue();
			boolean knownToTPC = false;
			for (int j = 0; j < originalIDs.length; j++) {
				if (id != null && id.equalsIgnoreCase(originalIDs[j])) {
					knownToTPC = true;
					break;
				}
			}
			if (id != null && knownToTPC) {
				subsystemIDList.add(id);
				subsystemRIList.add(subsystemRIs[i]);
			}
		}

		final String [] subsystemIDArray = subsystemIDList.toArray(new String[0]);
		// The parameter is replaced by the filtered array, so subsystemIDArray[i] and
		// subsystemRIs[i] describe the same subsystem in the loop below and in the caller.
		subsystemRIs = subsystemRIList.toArray(new ResourceInstance[0]);

		// The loader gets only the matched ids, so statuses are fetched for nothing the cache
		// lacks.
		final TPCSubsystemStatusLoader subsystemStatusLoader =
			new TPCSubsystemStatusLoader(tpcDiskProxyService, subsystemIDArray);

		final ResourceCollection subsystemCollection = new ResourceCollection();
		for (int i = 0; i < subsystemIDArray.length; i++){
			final ResourceInstance subsystemRI = subsystemRIs[i];

			// decide whether TPC events must be generated for this subsystem
			final long oid = Long.valueOf(subsystemRI.getProperty("OID").getValue());
			boolean isTPCEventSupport = false;
			if(!SVCServiceUtils.isStorageITEEvent(oid)){
				logger.logp(Level.WARNING, CLASSNAME, methodName,
				"The StorageSubsystem is not SVC family, or no ssh attached, " +
				"or fw level older than 6.4.0.0. TPC event will be used");
				isTPCEventSupport = true;
			}

			final Integer opStatus = subsystemStatusLoader.getOperationalStatus(subsystemIDArray[i]);

			final Short cdStatus = subsystemStatusLoader.getConsolidatedStatus(subsystemIDArray[i]);

			final Short pgStatus = subsystemStatusLoader.getPropogatedStatus(subsystemIDArray[i]);

			// One more remote call per subsystem; its text result is turned into OK or LOST by
			// translateCommStatus below.
			final String communicationStatus = this.getStorageSubSystemCommStatus(subsystemIDArray[i], tpcDiskProxyService);

			//generate TPC event for subsystem
			if(isTPCEventSupport){
				// Subsystem events use the propagated status, as pool events do.
				TPCEventGenerator.generateEvent(subsystemRI, pgStatus);
			}

		    if (logger.isLoggable(Level.FINEST)){
			logger.logp(Level.FINEST, CLASSNAME, "updateStoragesubSystemStatus", "opStatus:"
					+ opStatus);
			logger.logp(Level.FINEST, CLASSNAME, "updateStoragesubSystemStatus", "cdStatus:"
					+ cdStatus);
			logger.logp(Level.FINEST, CLASSNAME, "updateStoragesubSystemStatus", "opStatus:"
					+ pgStatus);
			logger.logp(Level.FINEST, CLASSNAME, "updateStoragesubSystemStatus", "cmStatus:"
					+ communicationStatus);
			logger.logp(Level.FINEST, CLASSNAME, "updateStoragesubSystemStatus", "After translated opStatus:"
					+ translateOperationalStatus(opStatus));
		    }

			subsystemRI.setProperty(new Property(PROP_OPERATING_STATE, translateOperationalStatus(opStatus), 7));
			subsystemRI.setProperty(new Property(PROP_CONSOLIDATED_STATUS, cdStatus.shortValue(), 6));
			subsystemRI.setProperty(new Property(PROP_PROPAGATED_STATUS, pgStatus.shortValue(), 6));
			// Example: a status text of "SUCCESS" is stored as COMMUNICATION_OK (2); "UNKNOWN" is
			// stored as COMMUNICATION_LOST (3).
			subsystemRI.setProperty(new Property(PROP_COMMUNICATION_STATUS, translateCommStatus(communicationStatus), 7));

			// Marks each instance as a change-only update before it joins the collection; the
			// pool, volume and switch updates do not set this flag.
			subsystemRI.setChangeOnly(true);
			subsystemCollection.addResourceInstance(STORAGE_SUBSYSTEM, subsystemRI);
		}
		rcs.updateResourceCollection(subsystemCollection);

		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, CLASSNAME, methodName, "[LogEnhancement] updateStoragesubSystemStatus finished!");
			logger.exiting(CLASSNAME, methodName);
		}
		// query reuses this filtered array, so unmatched subsystems get no pool or volume refresh
		// either.
		return subsystemRIs;
	}
	
	
	/**
	 * Refreshes propagated status for the farm's switches that the fabric server also knows; every
	 * exception is caught and logged here, so it never fails the calling query.
	 */
	private void updateStatusForSwithces (ResourceCachingService rcs, ResourceReference farmRIRef, String username, String password, String accessInfo) {
		final String methodName = "updateStatusForSwithces";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, "updateStatusForSwithces");
		}
		try {

			IFabricManagerService iFabricManagerService = null;
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, "updateStatusForSwithces",
						"Got iFabricManagerService. Proceeding...");
			}

			try{
				// The fabric proxy uses the same credentials and accessInfo as the disk proxy.
				iFabricManagerService = TpcInit.getFabricProxy(username, password, accessInfo);
			} catch (TPCRemoteException e) {
				FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
				"updateStatusForSwithces", FfdcUtils.getLineNumberFromStackTrace(),
				new Object []{username, accessInfo});
				throw e;
			} catch (RuntimeException e) {
				FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
				"updateStatusForSwithces", FfdcUtils.getLineNumberFromStackTrace(),
				new Object []{username, accessInfo});
				throw e;
			}

			// A null proxy ends the switch update quietly after an FFDC record; no switch
			// properties are touched.
			if (null == iFabricManagerService)
			{
				FfdcLogger.getInstance().logp(new Exception("FabricProxy is null"), CLASSNAME,
				CLASSNAME, "updateStatusForSwithces", FfdcUtils.getLineNumberFromStackTrace(),
				new Object [] {username, accessInfo});
				if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASSNAME, "updateStatusForSwithces");
				}
				return;
			}

			ResourceInstance[] switchRIs = rcs.getRelatedResources(farmRIRef, REL_FEDERATES, STORAGE_SWITCH);

			if (switchRIs != null && switchRIs.length != 0)
			{
				if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, "updateStatusForSwithces",
						"Size of switchRIs:" + switchRIs.length);
				}

				String [] fabricIDs = new String[0];
				try{
					// The null argument asks for every fabric; each fabric's switch ids are then
					// fetched one call at a time.
					fabricIDs = iFabricManagerService.getFabrics(null);
				} catch (TPCRemoteException e) {
					FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
					"updateStatusForSwithces", FfdcUtils.getLineNumberFromStackTrace(),
					new Object []{username, accessInfo});
					throw e;
				} catch (RuntimeException e){
					FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
					"updateStatusForSwithces", FfdcUtils.getLineNumberFromStackTrace(),
					new Object []{username, accessInfo});
					throw e;
				}
				// The TreeSet merges switch ids across fabrics and drops duplicates. Example:
				// fabric F1 with switches {a, b} and F2 with {b, c} give the sorted array [a, b,
				// c].
				TreeSet <String> allSwitchIDsSet = new TreeSet <String>();
				for(String fabricID : fabricIDs){
					String [] switchIDs = new String[0];
					try{
						switchIDs = iFabricManagerService.getSwitches(fabricID, null);
					} catch (TPCRemoteException e) {
						FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
						"updateStatusForSwithces", FfdcUtils.getLineNumberFromStackTrace(),
						new Object []{fabricID});
						throw e;
					} catch (RuntimeException e){
						FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
						"updateStatusForSwithces", FfdcUtils.getLineNumberFromStackTrace(),
						new Object []{fabricID});
						throw e;
					}
					for(String switchID:switchIDs){
						allSwitchIDsSet.add(switchID);
					}
				}
				String[] switchIdsArray = allSwitchIDsSet.toArray(new String[allSwitchIDsSet.size()]);
				
				// Find the switches managed by both the TPC and the Director, so we know for which switch ids to fetch the status from the TPC server

				switchRIs = this.getCommonMangedSwitchRIs(switchRIs, switchIdsArray);

				
				// The loader is given every server switch id, not only the common ones, and is
				// then read only for the common switches.
				final TPCSwitchStatusLoader switchStatusLoader = new TPCSwitchStatusLoader(iFabricManagerService, switchIdsArray);
				final ResourceCollection switchCollection = new ResourceCollection();
				for(ResourceInstance switchRI : switchRIs)
				{
					// get resourceID
					final String resourceID = switchRI.getProperty("WWN").getValue();
					// get pgstatus
					final Integer pgStatusInt = switchStatusLoader.getPropogatedStatus(resourceID);
					final Short pgStatus = pgStatusInt.shortValue();
					// generate event
					TPCEventGenerator.generateEvent(switchRI,pgStatus);
					// update pg status to director
					switchRI.setProperty(new Property(PROP_PROPAGATED_STATUS, pgStatus.shortValue(), 6));
					
					switchCollection.addResourceInstance(STORAGE_SWITCH, switchRI);
				}
				// update switch status
				rcs.updateResourceCollection(switchCollection);
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, "updateStatusForSwithces",
							"Updated RCS with switchCollection.");
				}
			} else {
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASSNAME, "updateStatusForSwithces",
							"There were no Swtches to check/update status.");
				}
			}

		} catch (ResourceCachingException e) {
			// Only cache failures get an FFDC record here; other exceptions are logged with their
			// message and dropped.
			logger.logp(Level.SEVERE, CLASSNAME, "updateStatusForSwithces", "Recieved Exception in updateStatusForSwithces. Message:"+ e.getMessage());
			FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
					"updateStatusForSwithces", FfdcUtils.getLineNumberFromStackTrace(),
					new Object []{farmRIRef, username, accessInfo});
		} 
		catch (Exception e) {
			logger.logp(Level.SEVERE, CLASSNAME, "updateStatusForSwithces", "Recieved Exception in updateStatusForSwithces. Message:"+ e.getMessage());

		}

		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, CLASSNAME, "updateStatusForSwithces", "[LogEnhancement] updateStatusForSwithces finished!");
			logger.exiting(CLASSNAME, "updateStatusForSwithces");
		}
	}
	
	/*
	 * The purpose of this function is to identify the switches detected by the Director and only for those switches
	 * the status will be fetched ( and event will be send ) 
	 */
	private ResourceInstance[] getCommonMangedSwitchRIs(ResourceInstance [] directorSwitchRIs, String [] tpcSwitchIDs)
	{
		// Runs a nested scan: each cached switch is compared with the server ids until the first
		// match. Example: cached WWNs [w1, w2] against server ids [w2, w3] return only the w2
		// instance; result order follows the cached array.
		final String methodName = "getCommonMangedSwitchRIs";
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASSNAME, "getCommonMangedSwitchRIs");
		}
		
		if (logger.isLoggable(Level.FINEST))
		{
			logger.logp(Level.FINEST, CLASSNAME, "getCommonMangedSwitchRIs", "Finding the common set of SwitchRIs, managed by both the Director and TPC...");
		}
		
		ArrayList <ResourceInstance> resourceInstanceList = new ArrayList <ResourceInstance>();
		for (ResourceInstance directorSwitchRI : directorSwitchRIs)
		{
			String directorSwitchID = directorSwitchRI.getProperty("WWN").getValue();
			for (String tpcSwitchID : tpcSwitchIDs)
			{
				if (directorSwitchID.equals(tpcSwitchID))
				{
					// The contains check keeps a single copy when the same instance appears twice
					// in the input array.
					if (!resourceInstanceList.contains(directorSwitchRI))
					{
						resourceInstanceList.add(directorSwitchRI);
					}
					break;
					
				}
			}
		}
		
		directorSwitchRIs = resourceInstanceList.toArray(new ResourceInstance[resourceInstanceList.size()]);
		
		if (logger.isLoggable(Level.FINEST))
		{
			logger.logp(Level.FINEST, CLASSNAME, "getCommonMangedSwitchRIs", "Returning the common set with size:" + directorSwitchRIs.length);
		}
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASSNAME, "getCommonMangedSwitchRIs", directorSwitchRIs);
		}
		return directorSwitchRIs;
	}
	
	/**
	 * Criteria-based query is a no-op here; results come only from query(String, int,
	 * PropertyHintList).
	 */
	@Override
	public void query(ResourceCollectionCriteria criteria, String accessInfo, IExtendedDiscoveryStatusListener listener) {
	}

	@Override
	public int requestAccess(String accessInfo, String userID, String password, PropertyHintList properties) {
		final String methodName = "requestAccess";
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(CLASSNAME, "requestAccess");
		}

		// Must come before query, because initializeCredential reads the credentials back from
		// DeviceMappingService under the same accessInfo.
		this.setCredentials(accessInfo, userID, password);

		final ResourceCollectionStatus status = this.query(accessInfo, 1, properties);
		if (logger.isLoggable(Level.FINEST)) {
		logger.logp(Level.FINEST, CLASSNAME, "requestAccess", "query result is " + status.getOverallStatus());
		}
		if(status.getOverallStatus() == 5) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASSNAME, "requestAccess", "Start to get disk proxy ---------- ");
			}
		    try {
		    	// The proxy is requested again with the caller's own userID and password, not with
		    	// the copy read back from the mapping service.
		    	final IDiskManagerService diskProxy = TpcInit.getDiskProxy(userID, password, accessInfo);
		    	if(diskProxy == null){
		    		logger.logp(Level.SEVERE, CLASSNAME, "requestAccess", "Can't get the TPC Proxy.");
		    		if (logger.isLoggable(Level.FINER)) {
		    		logger.exiting(CLASSNAME, "requestAccess", 2);
		    		}
		    		return 2;
		    	}
			} catch (final TPCRemoteException e) {
				FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
				"requestAccess", FfdcUtils.getLineNumberFromStackTrace(),
				new Object []{userID, accessInfo});
				logger.logp(Level.SEVERE, CLASSNAME, "requestAccess", "Recieved TPCRemoteException. Message:"+ e.getMessage());
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, "requestAccess", 2);
				}
				return 2;
			} catch (RuntimeException e){
				FfdcLogger.getInstance().logp(e, CLASSNAME, CLASSNAME,
				"requestAccess", FfdcUtils.getLineNumberFromStackTrace(),
				new Object []{userID, accessInfo});
				logger.logp(Level.SEVERE, CLASSNAME, "requestAccess", "Recieved RuntimeException. Message:"+ e.getMessage());
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASSNAME, "requestAccess", 2);
				}
				return 2;
			}
		    catch (final Exception e) {
		    	logger.logp(Level.SEVERE, CLASSNAME, "requestAccess", e.getMessage());
		    	return 2;
			}

	    	//register TPC event listener
		    try{
		    if (logger.isLoggable(Level.FINEST)) {
		    logger.logp(Level.FINEST, CLASSNAME, "requestAccess", "start to register listener ---");
		    }
	    	// Event registration runs on its own thread, so requestAccess does not wait for it and
	    	// its later failures do not affect the return value; only a failure to create or start
	    	// the thread is logged here.
	    	final TPCEventRegistryTask task = new TPCEventRegistryTask(accessInfo);
	    	final Thread t = new Thread(task);
	    	t.start();

		    }catch(Exception e){
		    	logger.logp(Level.SEVERE, CLASSNAME, "requestAccess", "Recieved Exception. Message:"+ e.getMessage());
		    }

	    	if (logger.isLoggable(Level.FINEST)) {
	    	logger.exiting(CLASSNAME, "requestAccess", 0);
	    	}

	        return 0;
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(CLASSNAME, "requestAccess", 2);
		}
		return 2;
	}

	/**
	 * Stores the user name and password for the access info in the
	 * DeviceMappingService.
	 *
	 * @param accessInfo
	 * @param uid
	 * @param pwd
	 */

	private void setCredentials(String accessInfo, String uid, String pwd) {
		final String METHOD = "setCredentials";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, "setCredentials");
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, "setCredentials",
					"[LogEnhancement]setCredentials: uid:" + uid);
		}

		final DeviceMappingService mappingService = DeviceMappingService.getInstance();
		mappingService.setCredential(accessInfo, uid, pwd);


		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASSNAME, "setCredentials",
					"[LogEnhancement]leave setCredentials");
		}
		if (logger.isLoggable(Level.FINER)) {
		logger.exiting(CLASSNAME, "setCredentials");
		}

	}

	@Override
	public int revokeAccess(String accessInfo) {
		TpcInit.clearCachedData();
		return 0;

	}

	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		final String methodName = "setInitializationData";
		if ( logger.isLoggable(Level.FINER) ) {
		logger.entering(CLASSNAME, "setInitializationData");
		}
		final String protocol = config.getAttribute("protocol");
		final String weightString = config.getAttribute(EXTID_WEIGHT);
		final String accessWeightString = config.getAttribute(EXTID_ACCESS_WEIGHT);
		final String queryWeightString = config.getAttribute(EXTID_QUERY_WEIGHT);

		// The weighting attribute is left out of this check, but a null weighting still fails the
		// parse below.
		if (protocol == null || accessWeightString == null || queryWeightString == null) {
			logger.logp(Level.SEVERE, CLASSNAME, "setInitializationData",
				"Invalid plugin.xml: No protocol name or weight specified");
		}

		if ( logger.isLoggable(Level.FINE) ) {
			logger.logp(Level.FINE, CLASSNAME, "setInitializationData",
				"Extension Protocol: "+protocol+", AccessWeight: "+accessWeightString);
		}

		int weight = 0;
		int accessWeight = 0;
		int queryWeight = 0;
		try {
			// Example: weighting "5", accessweight "50" and queryweight "30" set the three weights
			// to 5, 50 and 30.
			weight = Integer.parseInt(weightString);
			accessWeight = Integer.parseInt(accessWeightString);
			queryWeight = Integer.parseInt(queryWeightString);
		} catch (final NumberFormatException ex) {
			logger.logp(Level.SEVERE, CLASSNAME, "setInitializationData",
				"Invalid plugin.xml: weight is not an integer");
			throw ex;
		}

		// The static fields change only after all three values parsed, so a failed parse leaves
		// the previous protocol and weights intact.
		protocolName = protocol;
		protocolWeight = weight;
		protocolAccessWeight = accessWeight;
		protocolQueryWeight = queryWeight;

		if (logger.isLoggable(Level.FINER)) {
		logger.exiting(CLASSNAME, "setInitializationData");
		}
	}

	/**
	 * Maps the bit word to a single state value by testing bits in order and returning at the
	 * first set one. Example: 12 (OK 4 plus DEGRADED 8) returns 20 because OK is tested first; 8
	 * alone returns 22; 0 or no listed bit returns 0. opStatus must be non-null, since it is
	 * unboxed.
	 */
	public int translateOperationalStatus(Integer opStatus)
	{
		// Unboxing here throws NullPointerException for a null argument, which in query and
		// updateStoragesubSystemStatus ends in the generic catch with overall status 3.
		int iopStatus = opStatus;
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_UNKNOWN) != 0)
		{
			// Unknown
			return 0;
		}
		// Several masks share a result: OTHER, NO_CONTACT and LOST_COMMUNICATION give 1; DEGRADED,
		// PREDICTIVE_FAILURE, ERROR, NONRECOVERABLE_ERROR and SUPPORTING_ENTITY_IN_ERROR give 22;
		// OK and STRESSED give 20.
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_OTHER) != 0)
		{
			// Other
			return 1;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_OK) != 0)
		{
			// OK
			return 20;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_DEGRADED) != 0)
		{
			// Degraded
			return 22;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_STRESSED) != 0)
		{
			// Stressed
			return 20;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_PREDICTIVE_FAILURE) != 0)
		{
			// Degraded because of predictive failure
			return 22;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_ERROR) != 0)
		{
			// Degraded because of generic error
			return 22;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_NONRECOVERABLE_ERROR) != 0)
		{
			// Degraded because of nonrecoverable error
			return 22;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_STARTING) != 0)
		{
			// Starting
			return 3;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_STOPPING) != 0)
		{
			// Stopping
			return 4;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_STOPPED) != 0)
		{
			// Stopped
			return 5;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_IN_SERVICE) != 0)
		{
			// In Service
			return 2;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_NO_CONTACT) != 0)
		{
			// No Contact (OK or Other)
			return 1;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_LOST_COMMUNICATION) != 0)
		{
			// Lost Communication (OK or Other)
			return 1;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_ABORTED) != 0)
		{
			// Aborted
			return 6;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_DORMANT) != 0)
		{
			// Dormant
			return 7;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_SUPPORTING_ENTITY_IN_ERROR) != 0)
		{
			// Supporting Entity in Error (OK or Other)
			return 22;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_COMPLETED) != 0)
		{
			// Completed
			return 8;
		}
		if ((iopStatus & OPERATIONAL_STATUS_BIT_MASK_POWER_MODE) != 0)
		{
			// Power Mode
			return 19;
		}
		// Unknown
		return 0;
	}

	/**
	 * Returns a fixed notice text and is not called by any method here.
	 */
	static String copyright()
	{
	    return "\n\nLicensed Materials - Property of Example Corp\n\n"
	    +"(C) Copyright Example Corp. 2000, 2010 " + "All Rights Reserved.\n\n"
	    +"US Government Users Restricted Rights - Use, duplication or\n"
	    +"disclosure restricted by GSA ADP Schedule Contract with\n"
	    +"Example Corp.\n\n\n";
	}

	/**
	 * Any exception, including one from a null instance, is logged and swallowed, so the caller
	 * still returns its own result. The marked instance is written back to RCS.
	 */
	private void setCommunicationStateToLostConnection(ResourceInstance instance){

		// The communication status is written with COMMUNICATION_LOST and stored through
		// changeResource on the caching service fetched from Activator, not through the rcs field.
		final String methodName = "setCommunicationStateToLostConnection";

		try {
			// A null instance fails here with NullPointerException, and the catch below logs it.
			instance.setProperty(new Property(PROP_COMMUNICATION_STATUS, COMMUNICATION_LOST, 10));
			Activator.getDefault().getResourceCachingService().changeResource(instance);
		} catch (Exception e) {
			logger.logp(Level.SEVERE, CLASSNAME, "setCommunicationStateToLostConnection", e.getLocalizedMessage());
		}
	}
}
