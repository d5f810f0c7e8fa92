package com.ibm.director.services.endpoint.tpc;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.kernel.manageableendpoint.DefaultSAPManageableEndpoint;
import com.ibm.usmi.properties.IPAddressProperty;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener;
import com.ibm.usmi.services.manageableelement.IRegistrationService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;

/**
 * The class is used to define the property and behavior of the virtual managed endpoint for the farm resource in TPC connection
 */

@com.ibm.sysmgmt.utils.Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2009, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class TPCManageableEndpoint extends DefaultSAPManageableEndpoint implements IManageableEndpoint {

	/**
	 * This single pool is shared by every endpoint of this class. Because the queue is unbounded,
	 * it never grows past the ten core threads; extra tasks wait in the queue.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 20, 60L, TimeUnit.SECONDS, 
			new LinkedBlockingQueue<Runnable>());
	
	private ResourceInstance resourceInstance = null;

	/**
	 * The interval between heartbeat commands. -1 means not set.
	 */
	private int pingInterval = -1;

	/**
	 * Array of IPv4 and or IPv6 addresses associated with this endpoint.
	 */
	private String[] ipAddresses = new String[0];

	/**
	 * Array of host names associated with this endpoint.
	 */
	private String[] hostNames = new String[0];

	private static final String CLASSNAME = TPCManageableEndpoint.class.getName();
	static Logger logger = Logger.getLogger("com.ibm.director.services.endpoint.tpc");	
	
	/** Construct a TPCManagedEndpoint object with properties
	 * that are initialized from resourceInstance. The host name is
	 * taken from the Name property and the IP addresses are read
	 * from the related IP protocol endpoints.
	 *
	 * @param resourceInstance ResourceInstance object from which properties are initialized
	 * @param imageSet Image set of the class implementing this endpoint
	 * @param resourceBundleLocation - resource bundle we wish to use
	 * @param theFactory - ManagedEndpointFactory we will use as the factory for this endpoint
	 */
	public TPCManageableEndpoint(ResourceInstance resourceInstance, String[] imageSet,
			String resourceBundleLocation, TPCManagedEndpointFactory theFactory) {
		super(resourceInstance, imageSet, resourceBundleLocation, theFactory);
	        String METHOD = "TPCManageableEndpoint(ResourceInstance resourceInstance, String [] imageSet, String resourceBundleLocation, TPCManagedEndpointFactory theFactory)";

		this.resourceInstance = resourceInstance;
		// The resource must carry a Name property. It becomes the only host name.
		this.hostNames = new String[] { resourceInstance.getProperty("Name").getValue() };
		// This runs after the superclass constructor, because the lookup uses
		// getResourceReference().
		updateIPAddresses();
		if (logger.isLoggable(Level.FINEST)){
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "Successfully created MEP");
		}
	}

	public void updateIPAddresses() {
		String methodName =  "updateIPAddresses()";   
		if(logger.isLoggable(Level.FINER)) 
			logger.entering(CLASSNAME, methodName);
		ResourceCachingService rcs =
			Activator.getDefault().getResourceCachingService();

		ResourceReference ref = getResourceReference();
		ResourceInstance[] resources = null;
		try {
			resources = rcs.getRelatedResources(ref, "hosts", "IPProtocolEndpoint");
			// The array is sized to the related endpoints, and i advances once per endpoint, so
			// entry n always belongs to endpoint n. IPv4 is preferred over IPv6. An endpoint with
			// neither still takes a slot, holding an empty string.
			ipAddresses = new String[resources.length];
			int i = 0;
			for (ResourceInstance instance : resources) {
				Property ip = instance.getProperty("IPv4Address");
				if (ip == null) {
					ip = instance.getProperty("IPv6Address");
				}
				if (ip != null) {
					ipAddresses[i++] = ip.getValue();
				} else {
					ipAddresses[i++] = "";
				}
			}
		} catch (ResourceCachingException e) {
			// On failure, ipAddresses keeps its previous contents, which is the empty array when
			// this runs from the constructor.
			logger.logp(Level.SEVERE, CLASSNAME, methodName, e.getLocalizedMessage());
		}
		if(logger.isLoggable(Level.FINER))
			logger.exiting( CLASSNAME, methodName);
	}

	/* Replaces the resource instance of this MEP and updates its properties */
	public void refreshMep(ResourceInstance oldRi, ResourceInstance newRi) 
			throws ResourceCachingException, ResourceCollectionException {
		// The instance is replaced first so that the address refresh looks up relations of the new
		// resource.
		setResourceInstance(oldRi, newRi);
		updateProperties();
	}

	public void updateProperties() throws ResourceCollectionException {
		updateIPAddresses();
	}

	/**
	 * Gets the value of a property
	 *
	 * @param propId Required. String identifier of the property, as specified in the plugin.xml.
	 * @param locale Optional. Locale or null to use default
	 *
	 * @return Property value, or null if there is no such property or it cannot be calculated
	 */
	@Override
	public Property getProperty(String propId, java.util.Locale locale) {
		String METHOD = "getProperty";
		if(logger.isLoggable(Level.FINER)) 
			logger.entering( CLASSNAME, METHOD);
		Property prop = null;
		try {
			// IPv4Address is answered from the cached address array, which can also hold IPv6
			// strings and empty placeholders. It is not read from the resource instance.
			if (propId.equals("IPv4Address")) {
				prop = new IPAddressProperty(getIPAddress(), locale);
			} else {
				prop = super.getProperty(propId, locale);
			}
		} catch (ResourceCollectionException e) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD, "Resource collection exception occur", e);
			if(logger.isLoggable(Level.FINER))
				logger.exiting(CLASSNAME, METHOD, null);
			// A collection failure yields null, matching the contract for a property that cannot
			// be calculated.
			return (null);
		}
		if(logger.isLoggable(Level.FINER))
			logger.exiting( CLASSNAME, METHOD, prop);
		return (prop);
	}	
	/**
	 * Determines whether communication data between this element and the CTE is encrypted or not
	 *
	 * @return true if communication data is encrypted, otherwise false
	 */
	public boolean getEncryptionEnabled() {
		return false;
	}
	/**
	 * Returns a representation of the element's time zone
	 *
	 * @return int  time zone offset from GMT in hrs
	 */
	public int getEndpointTimezoneOffset() {
		return -6;
	}


	/**
	 * Gets an array of local IP v4 and or V6 addresses using standardized string representation.
	 * There may be none for some Director Systems Management Interface (USMI) Environment.
	 *
	 * @return The addresses, possibly empty
	 */
	public String[] getIPAddress() {
		// This returns the field itself, so callers see every later refresh and must not modify
		// the array.
		return (ipAddresses);
	}

	/**
	 * Gets local host names to match with the corresponding IP address returned by getIPAddress.
	 * There may be none for some USMI Environment.
	 *
	 * @return The host names, possibly empty
	 */
	public String[] getIPHost() {
		// This is a one-element array built from the Name property.
		return (hostNames);
	}

	/**
	 * Retrieves the heartbeat command interval for this resource.
	 *
	 * @return -1 if not set, otherwise the interval between heartbeat commands.
	 */
	public int getPing() {
		// The value is -1 until setPing stores one. setPing does no range check.
		return (pingInterval);
	}

	/**
	 * Sets the heartbeat polling interval for this resource.
	 *
	 * @param pingInterval The interval between heartbeat commands.
	 */
	public void setPing(int pingInterval) {
		this.pingInterval = pingInterval;
	}

	/**
	 * Returns whether auto-unlock is enabled for use by the resource identified
	 * by com.ibm.usmi.services.identityendpointcommunication.IdentityEndPointCommunication.getObjectID().
	 * @return True if the auto-unlock is enabled
	 */
	public boolean isAutoUnlockEnabled() {
		return true;
	}

	/**
	 * Returns whether auto-naming is enabled for use by the resource identified
	 * by com.ibm.usmi.services.identityendpointcommunication.IdentityEndPointCommunication.getObjectID().
	 * @return True if the auto-naming is enabled
	 */
	public boolean isAutoNamingEnabled() {
		return false;
	}

	/**
	 * Returns whether auto-inventory is enabled for use by the TPC MEP
	 * @return True if auto-inventory is enabled, otherwise false
	 */
	public boolean isAutoInventoryEnabled() {
		return true;
	}

	/**
	 * Determines whether the TPC MEP supports access requests or not
	 *
	 * @return Boolean determines if access requests are supported
	 */
	public boolean isAccessRequestSupported() {
		return(true);
	}

	/**
	 * Clean up the content when the MEP is removed
	 */
	public void delete() {
		String METHOD = "delete";
		if(logger.isLoggable(Level.FINER))
			logger.entering( CLASSNAME, METHOD);
		
		if (logger.isLoggable(Level.FINEST)){
			logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] Trying to delete " + resourceInstance);
		}
		// get sap list of the current mep
		List<ResourceInstance> rsapList = getServiceAccessPoints();
		List<ResourceInstance> TPCRSAPList = new ArrayList<ResourceInstance>(); // the rsap list w/ tpc connection
		// Every TPC SAP gets its event listener unregistered, keyed by AccessInfo, whether the
		// farm is local or remote. Each SAP must carry AccessClass, and TPC SAPs also need
		// AccessInfo.
		for (ResourceInstance instance : rsapList) {
			String accessClass = instance.getProperty("AccessClass").getValue();
			if (accessClass.equals("com.ibm.director.services.endpoint.tpc.tpcsap")) {
				if (logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASSNAME, METHOD, "trying to remove listener for rsap " + instance);
				}
				TPCRSAPList.add(instance);
				String accessInfo = instance.getProperty("AccessInfo").getValue();
				Activator.getDefault().getTPCEventService().unregisterListener(accessInfo);
			}
		}

		// if current connection is part of a same Farm where TPC manage (meaning same mgmt system)
		// we should not remove information of farm
		InetAddress hostname = null;
		String localIP = null;
		try {
			hostname = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD, "[TPC MEP] Exception while getting hostname: " + e.getMessage(), e);
		}

		if (hostname != null) {
			localIP  = hostname.getHostAddress();
		}

		// iterates ipAddress of this Farm to search matches of local IP address.
		boolean isRemoteFarm = true;
		if (localIP != null) {
			// a match means this farm is on the same manager as TPC
			for (String plainIP : ipAddresses) {
				// The local address matches an entry either as is or wrapped in square brackets,
				// the form IPv6 literals often take. The comparison ignores case because IPv6 hex
				// digits can be written either way.
				if (plainIP != null && (plainIP.equalsIgnoreCase(localIP) || plainIP.equalsIgnoreCase("[" + localIP + "]"))) {
					if (logger.isLoggable(Level.FINEST)){
						logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] This is a local Farm (SC). No additional clean up required.");
					}
					isRemoteFarm = false;
					break;
				}
			}
		}

		// Only a remote farm gets its switches, storage and fabrics cleaned up. A local farm keeps
		// them.
		if (isRemoteFarm) {
			// This is a remote Farm, will remove RSAP from related devices such as Switch/Storage/Fabric

			if (logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] This is a remote Farm. Start processing clean up.");
			}

			ResourceCachingService rcs = Activator.getDefault().getResourceCachingService();

			// for all rsap of this tpc farm
			for (ResourceInstance rsap : TPCRSAPList) {

				ResourceInstance[] switches = null;
				ResourceInstance[] storages = null;
				ResourceInstance[] fabrics = null;

				// All three lookups share one try block. If an earlier lookup throws, the later
				// arrays stay null and those device kinds are skipped for this SAP.
				try {
					switches = rcs.getRelatedResources(rsap.getResourceReference(), "accessedVia", "Switch");
					storages = rcs.getRelatedResources(rsap.getResourceReference(), "accessedVia", "StorageSubsystem");
					fabrics = rcs.getRelatedResources(rsap.getResourceReference(), "accessedVia", "Fabric");
				} catch (ResourceCachingException e) {
					logger.logp(Level.WARNING, CLASSNAME, METHOD, "RCS Exception found during search for switches", e);
				}

				// for each switch, if switch have other accessedVia, remove this relationship only
				// if there are not other rsap, remove switch connection information also
				if (switches != null) {
					if (logger.isLoggable(Level.FINEST)){
						logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] Start processing the switch list. Switch length: " + switches.length);
					}

					ResourceCollection switchCleanupCollection = new ResourceCollection();
					for (ResourceInstance farmSwitch : switches) {
						ResourceInstance[] switchRSAP = null;
						try {
							switchRSAP = rcs.getRelatedResources(farmSwitch.getResourceReference(), "accessedVia", "RemoteServiceAccessPoint");
						} catch (ResourceCachingException e) {
							logger.logp(Level.SEVERE, CLASSNAME, METHOD, "[TPC MEP] RCS exception found when retrieve the rsap of the switch. "
									+ "Will keep loop to next and discard the current switch.", e);
							continue;
						}
						// A count above one means some other SAP still reaches this switch, so
						// only the link to this SAP is dropped. With one SAP, none, or a null
						// result, the switch itself is marked for removal.
						if (switchRSAP != null && switchRSAP.length > 1) {
							//if other rsap all ready connected to this switch just remove this accessedVia relationship only
							if (logger.isLoggable(Level.FINEST)){
								logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] Switch have additional RSAP. Remove only the relationship.");
							}
							RelationshipInstance switchAccessedVia = new RelationshipInstance(null, "accessedVia");
							switchAccessedVia.setSourceReference(farmSwitch.getResourceReference());
							switchAccessedVia.setTargetReference(rsap);
							// Existence false marks the relationship for removal when the
							// collection is applied below.
							switchAccessedVia.setExistence(false);
							switchCleanupCollection.addRelationshipInstance("accessedVia", switchAccessedVia);
						} else {
							// need to remove this switch resource
							if (logger.isLoggable(Level.FINEST)){
								logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] Switch have only RSAP remaining. Remove the switch also.");
							}
							farmSwitch.setExistence(false);
							switchCleanupCollection.addResourceInstance("Switch", farmSwitch);
						}
					}

					//Update switches
					try {
						// There is one batched update per SAP and device kind. A failure is logged
						// and that whole batch is dropped, while the other device kinds still run.
						rcs.updateResourceCollection(switchCleanupCollection);
					} catch (ResourceCachingException e) {
						logger.logp(Level.SEVERE, CLASSNAME, METHOD, "[TPC MEP] RCS exception occur when update and clean up the switch collection.", e);
					}
				}

				//check storage, same concept as switch
				if (storages != null) {
					ResourceCollection storageCleanupCollection = new ResourceCollection();
					for (ResourceInstance farmStorage : storages) {
						ResourceInstance[] storageRSAP = null;
						try {
							storageRSAP = rcs.getRelatedResources(farmStorage.getResourceReference(), "accessedVia", "RemoteServiceAccessPoint");
						} catch (ResourceCachingException e) {
							logger.logp(Level.SEVERE, CLASSNAME, METHOD, "[TPC MEP] RCS exception occur when retrieve storage rsaps. Skip and loop to next storage.", e);           
							continue;
						}
						// if storage more than 1 rsap
						// if there are non ssh (meaning TPC got the storage access) - remove only the accessedVia of this rsap
						// else remove current storage
						if (storageRSAP != null && storageRSAP.length > 1) {
							// With more than one SAP, the storage is kept whenever some SAP other
							// than this one has an access class other than SSH. If every other SAP
							// is SSH, the storage is removed as well.
							boolean isControledByOtherTPCorPvdr = false;
							for (ResourceInstance sRSAP : storageRSAP) {
								if (!sRSAP.getResourceReference().equals(rsap.getResourceReference())) {
									// not same as current, may be other types like SSH or other TPC
									String accessClass = sRSAP.getProperty("AccessClass").getValue();
									if (!"com.ibm.usmi.systems.accesspoint.ssh.sshsap".equalsIgnoreCase(accessClass)) {
										isControledByOtherTPCorPvdr = true;
										break;
									}
								}
							}
							if (isControledByOtherTPCorPvdr) {
								if (logger.isLoggable(Level.FINEST)){
									logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] Remove te accessedVia only for this storage as other RSAP found.");
								}
								RelationshipInstance storageAccessedVia = new RelationshipInstance(null, "accessedVia");
								storageAccessedVia.setSourceReference(farmStorage);
								storageAccessedVia.setTargetReference(rsap);
								storageAccessedVia.setExistence(false);
								storageCleanupCollection.addRelationshipInstance("accessedVia", storageAccessedVia);
								continue;
							} else {
								if (logger.isLoggable(Level.FINEST)){
									logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] Storage only contains TPC and SSH RSAP, remove ");
								}
								farmStorage.setExistence(false);
								storageCleanupCollection.addResourceInstance("StorageSubsystem", farmStorage);
								continue;
							}
						}

						// if no rsap is related OR only current rsap related
						if (logger.isLoggable(Level.FINEST)){
							logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] Storage only contains TPC and SSH RSAP, remove the storage.");
						}
						farmStorage.setExistence(false);
						storageCleanupCollection.addResourceInstance("StorageSubsystem", farmStorage);
					}

					//Update storages
					try {
						rcs.updateResourceCollection(storageCleanupCollection);
					} catch (ResourceCachingException e) {
						logger.logp(Level.SEVERE, CLASSNAME, METHOD, "[TPC MEP] RCS exception occur when update and clean the storage collections.", e);
					}
				}

				if (fabrics != null) {
					// if there is no other rsap, remove the fabric, ZoneSet, zone, zoneMember
					// if OTHER rsap found, remove the accessedVia relationship only

					ResourceCollection fabricCleanupCollection = new ResourceCollection();
					for (ResourceInstance farmFabric : fabrics) {
						ResourceReference[] fabricRSAP = null;
						try {
							fabricRSAP = rcs.getRelatedReferences(farmFabric.getResourceReference(), "accessedVia", "RemoteServiceAccessPoint");
						} catch (ResourceCachingException e) {
							logger.logp(Level.SEVERE, CLASSNAME, METHOD, "[TPC MEP] RCS exception found when get related rsap from fabric. "
									+ "Skip and loop to next fabric.", e);
							continue;
						}
						// This uses the same rule as for switches: more than one SAP keeps the
						// fabric and drops only this SAP's link.
						if (fabricRSAP != null && fabricRSAP.length > 1) {
							// Other RSAP found, remove the accessedVia relationship only for this rsap
							if (logger.isLoggable(Level.FINEST)){
								logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] Fabric contains other accessedVia so remove the relationship only.");
							}
							RelationshipInstance fabricAccessedVia = new RelationshipInstance(null, "accessedVia");
							fabricAccessedVia.setSourceReference(farmFabric.getResourceReference());
							fabricAccessedVia.setTargetReference(rsap);
							fabricAccessedVia.setExistence(false);
							fabricCleanupCollection.addRelationshipInstance("accessedVia", fabricAccessedVia);
						} else {
							// there is only one rsap for this fabric, remove all ZoneSet, zone, zoneMembers
							if (logger.isLoggable(Level.FINEST)){
								logger.logp(Level.FINEST, CLASSNAME, METHOD, "[TPC MEP] Fabric only mode. So remove the ZoneSets, Zones and ZoneMembers.");
							}
							ResourceReference[] farmZoneSets = null;
							ResourceReference[] farmZones = null;

							try {
								// Zone cleanup goes straight to the caching service instead of the
								// batched collection. Members go first, then zones, then zone
								// sets, then the fabric, so each child goes before its container.
								// An exception partway leaves the earlier removals in place.
								farmZoneSets = rcs.getRelatedReferences(farmFabric.getResourceReference(), "contains", "ZoneSet");
								farmZones = rcs.getRelatedReferences(farmFabric.getResourceReference(), "contains", "Zone");

								for (ResourceReference farmZone : farmZones) {
									ResourceReference[] members = rcs.getRelatedReferences(farmZone, "memberOf", "ZoneMember");
									if (members != null) {
										rcs.removeResources(members);
									}
								}

								// remove zones, then zone sets
								rcs.removeResources(farmZones);
								rcs.removeResources(farmZoneSets);
								// remove the fabric resource itself
								rcs.removeResource(farmFabric.getResourceReference());
							} catch (ResourceCachingException e) {
								logger.logp(Level.SEVERE, CLASSNAME, METHOD, "[TPC MEP] RCS exception found when get related zoneset and zones from fabric and "
										+ "clean up. Skip and loop to next.", e);
							}
						}
					}
					try {
						rcs.updateResourceCollection(fabricCleanupCollection);
					} catch (ResourceCachingException e) {
						logger.logp(Level.SEVERE, CLASSNAME, METHOD, "[TPC MEP] RCS exception found when update and clean up the fabric collection.", e);
					}

				}
			}
		}

		//
		// unregister the current mep
		//
		ServiceReference regServiceRef = Activator.getBundleContext().getServiceReference(IRegistrationService.class.getName());
		if (regServiceRef != null) {
			IRegistrationService regServ = (IRegistrationService)Activator.getBundleContext().getService(regServiceRef);
			if (regServ != null) {
				regServ.unregisterElement(this);
			}
		} 
		if(logger.isLoggable(Level.FINER))
			logger.exiting( CLASSNAME, METHOD);
	}

	/**
	 * Returns list of properties used in a access query.
	 * @return PropertyHintList the proprerties used in the query. 
	 */

	public PropertyHintList getPropertyHintListForQuery() {
		// propertyTypes below must keep the same length and order as these names.
		String[] propertyNames = { "IPv4Address", 
				"AccessState",
				"SAPAccessInfo",
				"CommunicationState",
				"Guid",
				"OID"
		};
		// property type codes, one per entry of propertyNames
		int[] propertyTypes = { 20,
				1,
				1,
				10,
				1,
				8
		};
		PropertyHintList hintList = new PropertyHintList(propertyNames, propertyTypes);

		// OID and Guid are preset so the hint list identifies this endpoint. The other entries
		// carry names and types only.
		hintList.setAttributeValue("OID", new Long(getObjectID()));
		String guid = getGUID();
		hintList.setAttributeValue("Guid", guid);
		return(hintList);
	}

	/**
	 * Returns list of properties used in requesting access.
	 * @return PropertyHintList the proprerties used in the requesting access.
	 */
	public PropertyHintList getPropertyHintListForRequestAccess() {

		// Request and revoke reuse the query hints. Each call builds a fresh list.
		return(getPropertyHintListForQuery());

	}

	/**
	 * Returns the properties used in getting revoke access.
	 * @return PropertyHintList the properties used in the revoking access.
	 */
	public PropertyHintList getPropertyHintListForRevokeAccess() {
		return(getPropertyHintListForQuery());
	}

	/**
	 * @return the service access points of this endpoint, empty when none are found.
	 */
	public List<ResourceInstance> getServiceAccessPoints() {
		String METHOD = "getServiceAccessPoints()";
		if(logger.isLoggable(Level.FINER))
			logger.entering( CLASSNAME, METHOD);

		ResourceCachingService rcs =
			Activator.getDefault().getResourceCachingService();
		ResourceInstance[] saps = null;
		try {
			// A caching failure leaves saps null, and the method returns an empty list. A
			// NullPointerException also returns an empty list, but skips the exit trace.
			saps = rcs.getRelatedResources(getResourceReference(), "accessedVia", "RemoteServiceAccessPoint");
		} catch (ResourceCachingException e) {
			logger.logp(Level.WARNING, CLASSNAME, METHOD, "Exception: " + e.getLocalizedMessage());
			logger.logp(Level.WARNING, CLASSNAME, METHOD, "Unable to get SAP for resource: " + getGUID());
		} catch (NullPointerException e) {
			logger.logp(Level.SEVERE, CLASSNAME, METHOD, e.getMessage());
		    return new ArrayList<ResourceInstance>();
		}
		List<ResourceInstance> sapsList = new ArrayList<ResourceInstance>();
		if(saps != null) {
			for(ResourceInstance sap : saps)
				sapsList.add(sap);
		}

		if(logger.isLoggable(Level.FINER))
			logger.exiting( CLASSNAME, METHOD, sapsList);
		return(sapsList); 
	}

	/**
	 * This returns the static pool shared by all TPC endpoints, not one per instance.
	 */
	public ThreadPoolExecutor getThreadPoolExecutor(){
	    return executor;
	}

	/**
	 * Not used by this endpoint.
	 */
	public void setOverallOperationalStatus(int status) {
	   
	}

	/**
	 * This method is invoked when the endpoint is queried. 
	 */
	public void updateAfterQuery(ArrayList<PropertyHintList> hintLists) {

	    if(logger.isLoggable(Level.FINEST)) {
		logger.logp(Level.FINEST, CLASSNAME, "updateAfterQuery", "farm instance after query ---------- : " +
			getResourceInstance());
	    }

	}
	
	/**
	 * This method is invoked after a resource is accessed
	 */
	public void updateAfterRequestAccess(ArrayList<PropertyHintList> hintLists) {
	    
	}

	/**
	 * This method is invoked after a resource is revoked
	 */
	public void updateAfterRevokeAccess(ArrayList<PropertyHintList> hintLists) {

	}
	

    /**
     * Returns the service access point registry listener of the factory
     */
    public ServiceAccessPointRegistryListener getServiceAccessPointRegistryListener() {
	// The listener is held statically by the factory, so all endpoints share it.
	return TPCManagedEndpointFactory.getRegistryListener();
    }
	

	static String copyright() {
		return "\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n";
	}

}
