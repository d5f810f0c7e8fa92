/*
 * Creates and registers manageable endpoints for cached resources whose type is Farm. The
 * constructor subscribes the factory to the resource caching service for Farm objects and looks up
 * the registration service from the bundle context; both references stay in fields that the later
 * callbacks read. When the cache reports added resources, a background thread wraps each one whose
 * FarmType is StorageEnsemble in a TPCManageableEndpoint, registers it, and writes the assigned
 * object ID back to the cache as an OID property. getElement builds an endpoint from the cache by
 * that OID, and change notifications refresh the endpoints already registered under the resource's
 * ID.
 */
package com.ibm.director.services.endpoint.tpc;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.manageableelement.USMSManageableElementService;
import com.ibm.usmi.kernel.manageableendpoint.DefaultManageableEndpointFactory;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener;
import com.ibm.usmi.services.manageableelement.DuplicateObjectIdException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableelement.IRegistrationService;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.ServiceReference;

/**
 *
 * Manageable endpoint factory for TPC farm resources.
 */
@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n")
public class TPCManagedEndpointFactory extends DefaultManageableEndpointFactory
{

    /**
     * Passed to every TPCManageableEndpoint this factory builds; getString in this class does not
     * read it.
     */
    private static final String resourceBundleLocation      = "com.ibm.director.services.endpoint.tpc.nls.EndpointTPCVMCResource";
    /**
     * The one type string that drives the whole factory: it is the listener criteria type, the
     * query type in getElement and the type that resourcesChanged compares against,
     * case-insensitively.
     */
    private static final String resourceType               = "Farm";
    private static final String COMPONENT_TYPE             = "TPCFarm";
    private final String CLASSNAME                         = TPCManagedEndpointFactory.class.getName();
    private static final String SHORT_CLASSNAME            = "TPCManagedEndpointFactory";
    /**
     * Set at most once, in the constructor; if the service lookup fails there it stays null for
     * the life of this instance, and the added-resource thread reads it from the outer instance.
     */
    private IRegistrationService regServ                   = null;
    /**
     * Also set only in the constructor; getElement treats null as an empty cache, while the
     * added-resource thread calls it directly when writing back the OID.
     */
    private ResourceCachingService resourceCachingService  = null;
    ResourceBundle resourceBundle                          = null;

    /**
     * One listener shared by every instance of the factory, created when the class loads and
     * handed out by getRegistryListener.
     */
    private static TPCServiceAccessPointRegistryListener registryListener = new TPCServiceAccessPointRegistryListener();

    static Logger logger = Logger.getLogger("com.ibm.director.services.discovery.tpc");

    public TPCManagedEndpointFactory()
    {
        final String METHOD = "TPCManagedEndpointFactory()";
        if( logger.isLoggable( Level.FINER ) ){ logger.entering( CLASSNAME, "TPCManagedEndpointFactory()" ); }

        // If no caching service is available, no listener is registered, so no resource
        // notifications arrive and getElement returns null for every OID.
        resourceCachingService = Activator.getDefault().getResourceCachingService();
        if( resourceCachingService != null ){
            //Register with RCS.
            ResourceListCriteria resourceListCriteria = new ResourceListCriteria( resourceType );
            resourceListCriteria.setQueryString( "ObjectType='Farm'" );
            try {
                // A failure here is only logged; construction still finishes, but this factory
                // then receives no add, change or remove callbacks.
                resourceCachingService.registerListener(this,  resourceListCriteria, 5 );
            } catch (ResourceCachingException e) {
                logger.logp(
                        Level.SEVERE,
                        CLASSNAME,
                        METHOD,
                        SHORT_CLASSNAME + " - An error occurred registering the factory with the RCS!  Exception: " + e.getLocalizedMessage() );
            }
        }

        if(regServ == null)
        {

        // The lookup happens once; a registration service that appears after this point is not
        // picked up by this instance.
        ServiceReference regServiceRef    = Activator.getBundleContext().getServiceReference(IRegistrationService.class.getName());

        if(regServiceRef != null)
        {
            regServ =  (IRegistrationService) (Activator.getBundleContext().getService(regServiceRef));

        }

        // Reached both when no service reference exists and when getService yields nothing for it.
        if(regServ == null)
        {
            logger.logp(Level.SEVERE,CLASSNAME,METHOD,"IRegistrationService could not be retrieved.");
        }
        }


        if( logger.isLoggable( Level.FINER ) ){ logger.exiting( CLASSNAME, "TPCManagedEndpointFactory()" ); }
    }


    /**
     * Initializes the endpoint factory and sets the auto unlock and auto inventory properties.
     */
    public void setInitializationData(IConfigurationElement configurationElement, String name, Object data)
    {

        // The base class initializes first, so the two properties below are applied on top of
        // whatever it sets up.
        super.setInitializationData(configurationElement,name,data);

        final String METHOD = "setInitializationData(IConfigurationElement arg0, String arg1,Object arg2)";
        try{
        // Both calls share one try block, so if setting AutoUnlock throws, AutoInventory is
        // skipped and only a single error is logged.
        setPropertyData(new Property("AutoUnlock", Boolean.TRUE, 15),false);
        setPropertyData(new Property("AutoInventory", Boolean.TRUE, 15),false);

        } catch( ResourceCollectionException e ){

            logger.logp(
                    Level.SEVERE,
                    CLASSNAME,
                    METHOD,
                    SHORT_CLASSNAME + " - TPC managed endpoint factory failed to set AUTO_UNLOCK and AUTO_INVENTORY.  Exception: " + e.getLocalizedMessage() );
            }
    }


    /**
     * Returns the resource type that this factory creates endpoints for.
     */
    public String getResourceType()
    {
        return resourceType;
    }


    /**
     * Returns the key itself; no resource bundle lookup is done.
     */
    public String getString(final Locale locale, final String key)
    {
        // The locale is ignored and no bundle is read, so getString(locale, "X") returns "X" for
        // every locale.
        return key;
    }



    /**
     * Queries the cache for the Farm whose OID property matches, for example oid 42 gives the
     * query "OID = 42", and wraps the first hit in a new TPCManageableEndpoint built on each call;
     * no match, no caching service or a cache error all return null.
     */
    public IManageableElement getElement( long oid )
    {
        final String METHOD = "getElement(long oid)";
        if( logger.isLoggable( Level.FINER ) ){ logger.entering( CLASSNAME, "getElement(long oid)", Long.valueOf(oid) ); }

        TPCManageableEndpoint wInstance = null;
        ResourceInstance[] resourceInstances;

        if( logger.isLoggable( Level.INFO ) ){ logger.logp( Level.INFO, CLASSNAME, METHOD,"Entering getElement from TPCManagedEndpointFactory class"); }

        try {
            ResourceListCriteria criteria = new ResourceListCriteria( resourceType );
            criteria.setQueryString( "OID = " + oid);
            // A missing caching service is handled as zero results, which falls through to the
            // not-found log.
            resourceInstances = resourceCachingService == null ? new ResourceInstance[0] : resourceCachingService.getResources( criteria );
            if( resourceInstances.length > 0 ){
                // If several resources match the OID, only the first one returned is used.
                wInstance = new TPCManageableEndpoint(resourceInstances[0],getImageURLs(),resourceBundleLocation,this);
            } else {
                logger.logp( Level.SEVERE, CLASSNAME, METHOD, "Resource with OID: " + oid + " not found in the Resource Caching Service.");
            }
        } catch (ResourceCachingException e) {
            logger.logp( Level.SEVERE, CLASSNAME, METHOD, SHORT_CLASSNAME + " - Error loading resource with OID: " + oid );
            logger.logp( Level.SEVERE, CLASSNAME, METHOD, SHORT_CLASSNAME + " - Exception: " + e.getLocalizedMessage() );
        }

        if( logger.isLoggable( Level.FINER ) ){ logger.exiting( CLASSNAME, "getElement(long oid)", wInstance ); }
        return wInstance;
    }

    /**
     * Relationship notifications from the cache are accepted and ignored by this factory.
     */
    public void relationshipsAdded( RelationshipInstance[] relationships )
    {
    }


    public void relationshipsChanged( RelationshipInstance[] oldRelationships, RelationshipInstance[] newRelationships )
    {
    }


    public void relationshipsRemoved( RelationshipInstance[] relationships )
    {
    }

	/**
	 * Hands the whole batch to a new thread and returns at once, so endpoint creation,
	 * registration and the cache write-back run concurrently with the caller.
	 */
	@Override
	public void resourcesAdded(ResourceInstance[] resources) {
		final String METHOD = "resourcesAdded(ResourceInstance[] resources)";
        if( logger.isLoggable( Level.FINER ) ){ logger.entering( CLASSNAME, "resourcesAdded(ResourceInstance[] resources)", resources ); }
        if( logger.isLoggable( Level.FINEST ) ){ logger.logp( Level.FINEST, CLASSNAME, METHOD, "*#*#*#*# resourceAdded has been called" ); }
        
        /*
         * put all of the guts of this method in a thread.
         */
        ResourceAddedThread thread = new ResourceAddedThread(resources, this);
        thread.start();
        
        if( logger.isLoggable( Level.FINER ) ){ logger.exiting( CLASSNAME, "resourcesAdded(ResourceInstance[] resources)" ); }       
		
	}
	
	/**
	 * Inner class, so besides the fields it holds it reads regServ and resourceCachingService
	 * straight from the enclosing factory; resourcesAdded passes that same enclosing instance in
	 * as factory.
	 */
	class ResourceAddedThread extends Thread {

		final String INNERCLASS = ResourceAddedThread.class.getName();
    	
    	ResourceInstance[] resources = null;
    	TPCManagedEndpointFactory factory = null;
    	
    	public ResourceAddedThread(ResourceInstance[] resources, TPCManagedEndpointFactory endpointFactory){
    		super();
    		this.resources = resources;
    		this.factory = endpointFactory;
    	}
    	
    	public void run(){
    		final String METHOD = "run";

            if( logger.isLoggable( Level.FINER ) ){ logger.entering( INNERCLASS, "run" ); }
            
            for( int i=0; i < resources.length; i++ )
            {
            	if( logger.isLoggable( Level.FINE ) )logger.logp( Level.FINE, INNERCLASS, METHOD, "resourcesAdded name=" + resources[i].getResourceName() + ", type=" + resources[i].getResourceType());

            	// Resources with no FarmType property, or any value other than StorageEnsemble
            	// (compared ignoring case), are skipped entirely: no endpoint, no registration, no
            	// OID written back.
            	if (resources[i].getProperty("FarmType") != null && resources[i].getProperty("FarmType").getValue().equalsIgnoreCase("StorageEnsemble")) {     
                	resources[i].setExistence(true);


                    // The endpoint is built from the same resource instance that later receives
                    // the OID property.
                    TPCManageableEndpoint wInstance = new TPCManageableEndpoint(        //initialize mep - in separate thread
                    		resources[i],
                    		TPCManagedEndpointFactory.this.getImageURLs(),
                    		resourceBundleLocation,
                    		factory);
                    
                    // Property names are only fetched to be logged when FINEST is enabled; nothing
                    // else uses them.
                    String[] propertyNames = resources[i].getPropertyNames();
                    if( logger.isLoggable( Level.FINEST ) ){
                    	for( int k=0; k<propertyNames.length; k++ ){
                    		logger.logp( Level.FINEST, INNERCLASS, METHOD, "Property: " + propertyNames[k]);
                    	}
                    }

                    try
                    {

                    	// A duplicate object ID and any other Throwable are both logged and
                    	// absorbed, so one bad resource does not stop the rest of the batch. An
                    	// endpoint that is not registered gets no OID.
                    	TPCManagedEndpointFactory.this.regServ.registerElement(    //now this mep is registered
                    			wInstance,
                    			factory);

                    	if( logger.isLoggable( Level.INFO ) ){ logger.logp( Level.INFO, INNERCLASS, METHOD,"****Registered the TPCManageableEndpoint");}

                    } catch (DuplicateObjectIdException e){
                    	// Report it and keep going

                    	logger.logp( Level.SEVERE, INNERCLASS, METHOD, SHORT_CLASSNAME + " - DuplicateObjectIdException: " + e.getLocalizedMessage());
                    	// Skipping on to the next resource means the OID write-back below never
                    	// runs for a resource whose registration failed.
                    	continue;
                    } catch( Throwable th ){
                        //Swallow this and report it...
                    	logger.logp( Level.SEVERE, INNERCLASS, METHOD, SHORT_CLASSNAME + " - Exception registering resource: " + th.getLocalizedMessage() );
                    	continue;
                    }

                    try
                    {
                    // The object ID read here is the one registration assigned, which is why this
                    // block must come after the successful registerElement call.
                    long oidValue = wInstance.getObjectID();
                    Property prop =
                        new Property( "OID", oidValue, 8 );
                    resources[i].setProperty( prop );
                    ResourceCollection rc = new ResourceCollection();
                    // The cache update carries a collection of just this one resource, filed under
                    // its own resource type.
                    rc.addResourceInstance( resources[i].getResourceType(), resources[i] );
                    TPCManagedEndpointFactory.this.resourceCachingService.updateResourceCollection( rc );
                    } catch( ResourceCachingException e ){
                        //Swallow this and report it...
                        logger.logp( Level.SEVERE, INNERCLASS, METHOD, SHORT_CLASSNAME + " - RCS Exception: " + e.getLocalizedMessage() );
                    }   catch( ResourceCollectionException e ){
                        //Swallow this and report it...
                        logger.logp( Level.SEVERE, INNERCLASS, METHOD, SHORT_CLASSNAME + " - RCS Exception: " + e.getLocalizedMessage() );
                    }
                }



            }

            if( logger.isLoggable( Level.FINER ) ){ logger.exiting( INNERCLASS, "run"); }
    	}
    }

    /**
     * Pairs oldInstances[j] with newInstances[j] by index, so newInstances needs at least as many
     * entries as oldInstances; pairs whose new instance is not a Farm are skipped.
     */
    public void resourcesChanged( ResourceInstance[] oldInstances, ResourceInstance[] newInstances )
    {
        final String METHOD = "resourcesChanged(ResourceInstance[] oldInstances, ResourceInstance[] newInstances)";
        if( logger.isLoggable( Level.FINER ) ){ logger.entering( CLASSNAME, "resourcesChanged(ResourceInstance[] oldInstances, ResourceInstance[] newInstances)" ); }

        for( int j=0; j<oldInstances.length; j++ ){
            ResourceInstance oldInstance = oldInstances[j];
            ResourceInstance newInstance = newInstances[j];

            //each resource tells me it's type via the getResourceType
            if( newInstance.getResourceType().equalsIgnoreCase( resourceType ) ){

                // Get the MEP from SMI...
                IManageableElementService elementService = USMSManageableElementService.getInstance();
                // Every element registered under the resource ID is fetched, and the instanceof
                // check below keeps only TPC endpoints, so other element kinds sharing the ID are
                // left untouched.
                List<IManageableElement> mepList = elementService.getByGUID( newInstance.getResourceId() );
                if( mepList != null ){
                    //Start the loop...
                    Iterator i = mepList.iterator();
                    while( i.hasNext() ){
                        IManageableElement element = (IManageableElement)i.next();
                        if(element instanceof TPCManageableEndpoint) {
                            TPCManageableEndpoint tpcMep = (TPCManageableEndpoint)element;
                            try {
                                // Locking on the endpoint serializes this refresh with any other
                                // code that synchronizes on the same endpoint object.
                                synchronized( tpcMep ){
                                    tpcMep.refreshMep( oldInstance, newInstance );
                                }
                            } catch (ResourceCachingException rce) {
                                // A failed refresh is logged and the loop carries on with the
                                // remaining endpoints and resources.
                                logger.logp( Level.SEVERE, CLASSNAME, METHOD, "Unable to refresh mep", rce );
                            } catch( ResourceCollectionException e){
                                logger.logp( Level.SEVERE, CLASSNAME, METHOD, "Unable to refresh mep", e );
                            }
                        }
                    }
                }
                //continue processing next resource Instance
            }
        }

        if( logger.isLoggable( Level.FINER ) ){ logger.exiting( CLASSNAME, "resourcesChanged(ResourceInstance[] oldInstances, ResourceInstance[] newInstances)" ); }
    }

    /**
     * Removals are only logged; no endpoint is unregistered or refreshed here.
     */
    public void resourcesRemoved( ResourceInstance[] resources )
    {
        final String METHOD = "resourcesRemoved(ResourceInstance[] arg0)";
        for( int i=0; i<resources.length; i++ ){
            logger.logp( Level.INFO, CLASSNAME, METHOD, "Resource ID: " + resources[i].getResourceId() + "; Resource Name: " + resources[i].getResourceName() + " removed.");
        }

    }


    /**
     * Returns the manageable component type for managed elements returned by this factory.
     */
    public String getManageableComponentType()
    {
        return COMPONENT_TYPE;
    }

    /**
     * Returns the single static listener, so every caller and every factory instance share it.
     */
    public static ServiceAccessPointRegistryListener getRegistryListener()
    {
        return registryListener;
    }
	/**
	 * Returns a fixed notice string that nothing in this class calls.
	 */
	static String copyright() {
		return "\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n\n"; }


}
