/*
 * Keeps references to eight OSGi services, using this bundle activator as the customizer for one
 * ServiceTracker per service type, and clears each reference when its service goes away. Once the
 * resource caching, manageable element, event router, local system and encryption services are all
 * present, it starts one TPCServerStatus thread and one background thread. That background thread
 * refreshes device-server credentials and then runs a lite query on StorageEnsemble Farm
 * resources. The resource caching and CTS services are also handed to a StorageDataMigrateTask,
 * which is launched on its own thread when it reports ready. Getters fall back to the tracker when
 * a field is null, and static accessors expose the running instance, the bundle context, the
 * logger and a RemoteServiceAccessPoint lookup by access info.
 */
package com.ibm.director.services.endpoint.tpc;

import com.ibm.director.services.endpoint.tpc.task.StorageDataMigrateTask;
import com.ibm.director.services.etpc.datasource.common.ETPC_ConnectionCfg;
import com.ibm.director.services.etpc.datasource.common.eTPCException;
import com.ibm.director.services.event.tpc.ITPCEventService;
import com.ibm.director.services.storage.common.devices.DeviceMappingService;
import com.ibm.director.tpc.common.TpcInit;
import com.ibm.lwi.security.interfaces.IEncryptionServices;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryService;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Extends Plugin and acts as the ServiceTrackerCustomizer for every tracker it opens, so all
 * service arrivals and removals pass through addingService and removedService.
 */
@com.ibm.sysmgmt.utils.Copyright("\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor.\n\n\n")
public class Activator extends Plugin implements ServiceTrackerCustomizer
{
	public final static String PLUGIN_ID = "com.ibm.director.services.endpoint.tpc";
	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before the bundle is
	 * constructed and after it stops.
	 */
	private static Activator plugin;
	/**
	 * Set in start before any tracker is opened, because addingService uses it to fetch the
	 * service object for each tracked reference.
	 */
	private static BundleContext theContext = null;
	/**
	 * Each service field below is filled by addingService, cleared by removedService, or filled
	 * lazily from its tracker by the matching getter.
	 */
	private ResourceCachingService resourceCachingService = null;
	private ServiceTracker rcsTracker = null;
	private ServiceTracker extDiscServiceTracker = null; 
	private IExtendedDiscoveryService extDiscService = null;
	private IManageableElementService meService = null;
	private ServiceTracker meServiceTracker = null;
	private IEventRouterService erService = null;
	private ServiceTracker erServiceTracker = null;
	private ILocalSystemService localSystemService = null;
	private ServiceTracker lSysServiceTracker = null;
	private ITPCEventService tpcEventService = null;
	private ServiceTracker tpcEventServiceTracker = null;
	private IEncryptionServices encryptionService = null;
	private ServiceTracker encryptionServiceTracker = null;
	private ICTS ctsService = null;
	private ServiceTracker ctsServiceTracker = null;
	private final String RESOURCE_TYPE_FARM = "Farm";
	/**
	 * Used with RESOURCE_TYPE_FARM so the lite query selects only Farm resources whose FarmType is
	 * StorageEnsemble.
	 */
	private final String QUERY_STRING = "FarmType='StorageEnsemble'";
	
	private static final String CLASSNAME = Activator.class.getName();
	static Logger logger = Logger.getLogger( PLUGIN_ID );	
	/**
	 * Stays null until the status thread is created, and checkStatusAndQuery tests for null, so
	 * the status thread and lite query start at most once per start; stop resets it to null.
	 */
	private TPCServerStatus tpcServerStatus = null;
	private StorageDataMigrateTask migrateTask = null;

	public Activator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		theContext = context;
		// Created before any tracker is opened, because open can call addingService at once for
		// services already registered, and that calls setRCS and setCTS on this task.
		migrateTask = new StorageDataMigrateTask();
		rcsTracker = new ServiceTracker(context,
				ResourceCachingService.class.getName(), this);
		// Opening the tracker calls addingService for each matching service already registered, so
		// fields and threads may be set up before start returns.
		rcsTracker.open();
		extDiscServiceTracker = new ServiceTracker(context, 
				IExtendedDiscoveryService.class.getName(), this );
		extDiscServiceTracker.open();
		meServiceTracker = new ServiceTracker( context, 
				IManageableElementService.class.getName(), this );
		meServiceTracker.open();
		erServiceTracker = new ServiceTracker( context, 
				IEventRouterService.class.getName(), this );
		erServiceTracker.open();
		lSysServiceTracker = new ServiceTracker( context, 
				ILocalSystemService.class.getName(), this );
		lSysServiceTracker.open();	
		tpcEventServiceTracker = new ServiceTracker( context, 
				ITPCEventService.class.getName(), this );	
		tpcEventServiceTracker.open();	
		encryptionServiceTracker = new ServiceTracker( context, 
				IEncryptionServices.class.getName(), this );	
		encryptionServiceTracker.open();	
		ctsServiceTracker = new ServiceTracker( context, 
				ICTS.class.getName(), this );	
		ctsServiceTracker.open();	
	}

	public void stop(BundleContext context) throws Exception {
		// Clearing tpcServerStatus here lets a later start of the bundle create a fresh status
		// thread.
		plugin = null;
		tpcServerStatus = null;
		migrateTask = null;
		super.stop(context);
		// Closing each tracker calls removedService for the services it still tracks, which nulls
		// the matching fields.
		rcsTracker.close();
		extDiscServiceTracker.close();
		meServiceTracker.close();
		erServiceTracker.close();
		lSysServiceTracker.close();
		tpcEventServiceTracker.close();
		encryptionServiceTracker.close();
		ctsServiceTracker.close();		
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	public static BundleContext getBundleContext()
	{
		return theContext;
	}

	/**
	 * Dispatches on the service's type through an else-if chain, so an object that implements
	 * several tracked interfaces fills only the first matching field. The object is returned so
	 * the tracker keeps tracking it; if getService yields null, no branch matches and null is
	 * returned, which tells the tracker not to track that reference.
	 */
	public Object addingService(ServiceReference servRef) {
		final String methodName = "addingService";
		if(logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, "addingService");		
		Object service = theContext.getService(servRef);
		if (service instanceof ResourceCachingService) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, CLASSNAME,"addingService", "Adding service: "+service.getClass().getName() );			
			resourceCachingService = (ResourceCachingService) service;
			// Only the five services that allRequiredServicesForLiteQueryAvailable checks call
			// checkStatusAndQuery; the discovery and TPC event services never trigger it.
			checkStatusAndQuery();
			
			// Check if StorageEnsemble already discovered and RCS available
			synchronized(this)
			{
				// This branch and the CTS branch both update the migrate task and test its
				// readiness under the instance lock, so the two updates cannot interleave, and the
				// task is launched from whichever branch finds it ready.
				migrateTask.setRCS(resourceCachingService);
				checkMigrateAndLaunch();
			}
		}
		else if (service instanceof ICTS) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, CLASSNAME,"addingService", "Adding service: "+service.getClass().getName() );			
			ctsService = (ICTS) service;
			synchronized(this)
			{
				migrateTask.setCTS(ctsService);
				checkMigrateAndLaunch();
			}			
		}
		else if (service instanceof IExtendedDiscoveryService) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, CLASSNAME,"addingService", "Adding service: "+service.getClass().getName() );			
		    extDiscService = (IExtendedDiscoveryService) service;
		}	
		else if (service instanceof IManageableElementService) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, CLASSNAME, "addingService", "Adding service: "+service.getClass().getName() );			
			meService = (IManageableElementService)service;
			checkStatusAndQuery();
		}
		else if (service instanceof IEventRouterService) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, CLASSNAME,"addingService", "Adding service: "+service.getClass().getName() );						
			erService = (IEventRouterService)service;
			checkStatusAndQuery();
		}
		else if (service instanceof ILocalSystemService) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, CLASSNAME,"addingService", "Adding service: "+service.getClass().getName() );			
			localSystemService = (ILocalSystemService)service;
			checkStatusAndQuery();
		}		
		else if (service instanceof ITPCEventService) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, CLASSNAME,"addingService", "Adding service: "+service.getClass().getName() );			
			tpcEventService = (ITPCEventService)service;
		}
		else if (service instanceof IEncryptionServices) {
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, CLASSNAME,"addingService", "Adding service: "+service.getClass().getName() );			
			encryptionService = (IEncryptionServices)service;
			checkStatusAndQuery();
		}
		if(logger.isLoggable(Level.FINER))
			logger.exiting(CLASSNAME, "addingService", service);
		return service;
	}

	/**
	 * Property changes on a tracked service are ignored, so each field keeps the object it already
	 * holds.
	 */
	public void modifiedService(ServiceReference servRef, Object service) {
		// NO OP for now.
	}

	/**
	 * Only nulls the field that matches the removed service. Threads and the migrate task that
	 * were already given a reference keep the object they received.
	 */
	public void removedService(ServiceReference servRef, Object service) 
	{
		final String methodName = "removedService";
		if(logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, methodName );	
		if (service instanceof ResourceCachingService)
		{
			resourceCachingService = null;
		}
		else if (service instanceof ICTS)
		{
			ctsService = null;
		}
		else if (service instanceof IExtendedDiscoveryService)
		{
			extDiscService = null;
		}
		else if (service instanceof IManageableElementService)
		{
			meService = null;
		}
		else if (service instanceof IEventRouterService)
		{
			erService = null;
		}
		else if (service instanceof ILocalSystemService)
		{
			localSystemService = null;
		}
		else if (service instanceof ITPCEventService)
		{
			tpcEventService = null;
		}
		else if (service instanceof IEncryptionServices)
		{
			encryptionService = null;
		}
		if(logger.isLoggable(Level.FINER))
			logger.exiting(CLASSNAME, methodName );	
	}
	
	/**
	 * Returns the cached field, or else asks the tracker. The tracker may return null when no such
	 * service is registered, and a non-null answer is cached for later calls.
	 */
	public ResourceCachingService getResourceCachingService() 
	{
		if (resourceCachingService == null)
			resourceCachingService = (ResourceCachingService) rcsTracker.getService();
		return resourceCachingService;
	}
	
	public ICTS getCts() 
	{
		if ( ctsService == null )
			ctsService = (ICTS) ctsServiceTracker.getService();
		return ctsService;
	}

	public IExtendedDiscoveryService getExtendedDiscoveryService()
	{
		if ( extDiscService == null )
			extDiscService = (IExtendedDiscoveryService) extDiscServiceTracker.getService();
		return extDiscService;
	}
	
	public IManageableElementService getElementService() 
	{
		if ( meService == null )
			meService = (IManageableElementService)meServiceTracker.getService();
		return meService;
	}
	
	public IEventRouterService getEventRouterService()
	{
		if ( erService == null ) 
			erService = (IEventRouterService)erServiceTracker.getService();
		return erService;
	}
	
	public ILocalSystemService getLocalSystemService() 
	{
		if ( localSystemService == null ) 
			localSystemService = (ILocalSystemService)lSysServiceTracker.getService();
		return localSystemService;		
	}
	
	public ITPCEventService getTPCEventService()
	{
		if ( tpcEventService == null ) 
			tpcEventService = (ITPCEventService)tpcEventServiceTracker.getService();
		return tpcEventService;
	}
	
	public static Logger getLogger()
	{
		return logger;
	}
	
	static String copyright(){return "\n\nLicensed Materials - Property of Sample Vendor\n\n" +
							"(C) Copyright Sample Vendor 2000, 2010 All Rights Reserved.\n\n" +
							"US Government Users Restricted Rights - Use, duplication or\n" +
							"disclosure restricted by GSA ADP Schedule Contract with\n" +
							"Sample Vendor.\n\n\n";}

	/**
	 * The caller holds the instance lock. Each call that finds the task ready starts a new thread
	 * named StorageDataMigrateThread that runs the same task object.
	 */
	private void checkMigrateAndLaunch()
	{
		if ( migrateTask.isReady() )
		{
			Thread t = new Thread( migrateTask, "StorageDataMigrateThread" );
			t.start();
		}
	}
	
	/**
	 * Does its work on a new unnamed thread, so the caller, which holds the instance lock in
	 * checkStatusAndQuery, is not held up by the credential update or the resource queries.
	 */
	private void performLiteQuery() {
		final String methodName = "performLiteQuery";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, methodName);

		Runnable r = new Runnable() {
			public void run() {
				
				// update global credential if needed
				updateCredential();
				
				if(logger.isLoggable(Level.FINE))
					logger.logp(Level.FINE, CLASSNAME, methodName, "In run() method of "+methodName+"().");
				// The lite query runs only when the startup state equals
				// STATE_KERNEL_EXTENSION_POINTS_REGISTERED exactly. Any other state is only
				// logged, and nothing in this method tries again later.
				if(localSystemService.getServerStartupState() == ServerState.STATE_KERNEL_EXTENSION_POINTS_REGISTERED)
				{
					if(logger.isLoggable(Level.FINE))
						logger.logp(Level.FINE, CLASSNAME, methodName, "All Endpoints are registered with IMEService now. good to run our lite query now.");
					// Criteria of type Farm with an empty second argument and the StorageEnsemble
					// FarmType condition.
					ResourceListCriteria crit = new ResourceListCriteria(RESOURCE_TYPE_FARM, "", QUERY_STRING );
					try {
						ResourceInstance[] farmRIs = resourceCachingService.getResources(crit);
						if ( farmRIs != null && farmRIs.length > 0 ) {
							if(logger.isLoggable(Level.FINE))
								logger.logp(Level.FINE, CLASSNAME, methodName, "TPC Farm RIs found. Invoking lite query.");
							for ( ResourceInstance farm : farmRIs ) {
								if(logger.isLoggable(Level.FINE))
									logger.logp(Level.FINE, CLASSNAME, methodName, "Invoking lite query on Farm object "+farm.getResourceId());
								// The farm's resource id is used as the GUID. Only the first
								// element found is cast to IManageableEndpoint and queried, and a
								// farm with an empty list is skipped.
								List<IManageableElement> imeList = meService.getByGUID(farm.getResourceId());
								// query type 2 is the lite query
								if ( imeList.size() > 0 )
									((IManageableEndpoint)imeList.get(0)).query(2, farm.getResourceId(), null);
							}							
						}
						else {
							if(logger.isLoggable(Level.FINE))
								logger.logp(Level.FINE, CLASSNAME, methodName, "No TPC Farm MEP found on the system." );	
						}						
					} catch (ResourceCachingException e) {
						// A caching failure stops the loop, so farms that come after the failing
						// call get no lite query.
						logger.logp(Level.SEVERE, CLASSNAME, methodName, "RCS exception received. Lite query will not be invoked");
					}
				}
				else {
					if(logger.isLoggable(Level.FINE))
						logger.logp(Level.FINE, CLASSNAME, methodName, "All endpoints are not registered yet with the IME service. Cannot perform lite query.");
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASSNAME, methodName);
	}
	
	/**
	 * Discovery, TPC event and CTS services are not needed here. All five checked fields must be
	 * non-null at the same time.
	 */
	private boolean allRequiredServicesForLiteQueryAvailable(){
		if ( localSystemService != null && resourceCachingService != null &&
			 meService != null && erService != null && 
			 encryptionService != null ) {
			if(logger.isLoggable(Level.FINE))
				logger.logp(Level.FINE, CLASSNAME, "allRequiredServicesForLiteQueryAvailable", "All required services to perform lite query on TPC Farm MEP are available now." );
			return true;
		}
		return false;
	}
	
	private void checkStatusAndQuery() {
		final String METHOD = "checkStatusAndQuery";
		synchronized(this)
		{
			// Both conditions are tested under the lock. For example, if the encryption service is
			// the fifth to arrive, its call creates the thread; a service that is removed and
			// added again later finds tpcServerStatus non-null and does nothing.
			if ( allRequiredServicesForLiteQueryAvailable() && tpcServerStatus == null ) 
			{
				logger.logp(Level.INFO, CLASSNAME, METHOD, "Creating TPCServerStatusThread...");
				// The constructor receives the references held at this moment, so if a field is
				// later reassigned, the status thread does not see the new object.
				tpcServerStatus = new TPCServerStatus( meService, localSystemService, resourceCachingService, encryptionService );
				Thread TPCServerStatusThread = new Thread( tpcServerStatus, "TPCServerStatusThread" );
				TPCServerStatusThread.start();
				logger.logp(Level.INFO, CLASSNAME, METHOD, "TPCServerStatusThread was started.");				
				// Called while the lock is held, but it only starts a thread, so the lock is
				// released soon after.
				performLiteQuery();			
			}
		}
	}
	
	/**
	 * Get RSAP instance from access info
	 * 
	 * @param accessInfo
	 * 
	 * @return RSAP resource instance found from RCS based on access info
	 */
	public static ResourceInstance getRSAPFromAccessInfo(String accessInfo)
	{
		final String methodName = "getRSAPFromAccessInfo";
		if(logger.isLoggable(Level.FINEST))
			logger.entering(CLASSNAME, "getRSAPFromAccessInfo");
		
		ResourceInstance rsap = null;
		
		// Reads the caching service from the running instance. The access info is placed inside
		// single quotes in the condition, so for accessInfo x the condition becomes
		// accessInfo='x'.
		ResourceCachingService cachingService = Activator.getDefault().getResourceCachingService();
		// Query string
		String cond = "accessInfo='" + accessInfo + "'";
		
		ResourceListCriteria rlc = new ResourceListCriteria("RemoteServiceAccessPoint", null, cond );
		try{
			ResourceInstance[] ris = cachingService.getResources(rlc);
			// The first match is returned. No match gives null and a SEVERE log, and a caching
			// exception also leaves null as the result.
			if(ris.length > 0)
				rsap = ris[0];
			else{
				logger.logp(Level.SEVERE, CLASSNAME, methodName, "TPC##Cannot get RSAP from accessInfo: "+accessInfo);
			}
			
		} catch (ResourceCachingException e) {
			logger.logp(Level.SEVERE, CLASSNAME, methodName, e.getLocalizedMessage());
		}
		if(logger.isLoggable(Level.FINEST))
			logger.exiting(CLASSNAME, "getRSAPFromAccessInfo", rsap);
		return rsap;
	}
	
	
	/**
	 * If the credential for any device server is different to the global TPC credential, 
	 * the global TPC credential will be updated to the device server.
	 */
	private void updateCredential(){
		final String methodName = "updateCredential";
		if(logger.isLoggable(Level.FINER))
			logger.entering(CLASSNAME, methodName);
		Properties eptcCfg = null;
		try {
			eptcCfg = ETPC_ConnectionCfg.getInstance().getConnectionCfg();
		} catch (eTPCException e1) {
			// With the empty Properties, both lookups below return null, so the loop later skips
			// every credential update.
			logger.logp(Level.WARNING, CLASSNAME, methodName, "Can't find eptc config file");
			// initialize an empty property that all getProperty(key) methods will return null
			eptcCfg = new Properties();
		}
		
		String cfguser = eptcCfg.getProperty("TPC.DeviceServer.User");
		String cfgpassword = eptcCfg.getProperty("TPC.DeviceServer.Password");
		
		ResourceInstance farmRIs[] = null;

		try
		{
			ResourceCachingService cachingService = Activator.getDefault().getResourceCachingService();		

			//get all unlocked farm resources in RCS
			ResourceListCriteria criteria = new ResourceListCriteria ("Farm");
			// Every Farm whose AccessState is Unlocked is visited, and for each one its
			// RemoteServiceAccessPoint resources are fetched through the accessedVia relation.
			ResourceFilter farmFileter = new ResourceFilter("Farm", null,"AccessState='Unlocked'");
			criteria.addResourceFilter( farmFileter );
			if(logger.isLoggable(Level.FINEST))
				logger.logp(Level.FINEST, CLASSNAME, methodName, "the criteria : "+criteria);
			farmRIs =cachingService.getResources(criteria);
			
			for (ResourceInstance farm : farmRIs){
				ResourceReference ref = farm.getResourceReference();	
				ResourceInstance[] resources = cachingService.getRelatedResources(ref, "accessedVia", "RemoteServiceAccessPoint");	
				List<ResourceInstance> rsapList = new ArrayList<ResourceInstance>();
					
				for(ResourceInstance instance:resources)
				{
					// Only access points whose AccessClass is one of the two TPC access classes
					// are kept for the credential check.
					String accessClass = instance.getProperty( "AccessClass" ).getValue();
					if ( accessClass.equals( "com.ibm.director.services.endpoint.tpc.tpcsap" ) || 
						 accessClass.equals( "com.ibm.director.services.endpoint.tpc.tpcdbsap" ) ) {							
						rsapList.add(instance);					
					}
				}
					
				for (ListIterator<ResourceInstance> i = rsapList.listIterator(); i.hasNext();) {
					ResourceInstance rsap = i.next();

					//Get the rsap access info from the instance
					String accessInfo = rsap.getProperty( "AccessInfo" ).getValue();
					// The first element of the split access info is treated as the IP address and
					// used for the storage-control test.
					String[] ipAddressAndPort = TpcInit.getIPAddressAndPort( accessInfo );
					String ipAddress = ipAddressAndPort[0];
					
					// Access points whose address does not pass isStorageControl are left
					// unchanged.
					if(TpcInit.isStorageControl(ipAddress)){
						//ipAddress is the device server IP address
						DeviceMappingService mappingService = DeviceMappingService.getInstance();
						String username = mappingService.getUsername(accessInfo);
						char[] cPass = mappingService.getPassword(accessInfo);
						// When no stored password exists for this access info, it is skipped and
						// its credential stays unchanged.
						if(cPass == null)
							continue;
						String password = new String(cPass);
						
						// Nothing is written when the config file gives no user or password, or
						// when both the stored user and the stored password already match it.
						if(cfguser == null || cfgpassword == null || (username.equals(cfguser) && password.equals(cfgpassword)))
							continue;
						//the deivice password has been changed, update credential
						mappingService.setCredential(accessInfo, cfguser, cfgpassword);
						// Only the access info and user names are logged; the passwords are never
						// written to the log.
						if (logger.isLoggable(Level.FINER))
						{
							logger.logp(Level.FINER, CLASSNAME, methodName, "accessInfo " +accessInfo);
							logger.logp(Level.FINER, CLASSNAME, methodName, "username " +username);
							logger.logp(Level.FINER, CLASSNAME, methodName, "cfguser " +cfguser);
						}
					}						
				}//end for
			}//end for
		} catch (ResourceCachingException exc1) {			
			// An exception stops the whole scan, but credentials already written for earlier
			// access points stay in place.
			logger.logp(Level.SEVERE, CLASSNAME, methodName, "found exception when retriving all TPC rsaps", exc1);
			if(logger.isLoggable(Level.FINER))
				logger.exiting(CLASSNAME, methodName);
			return;
		}	
		if(logger.isLoggable(Level.FINER))
			logger.exiting(CLASSNAME, methodName);
		return;
	}
}
