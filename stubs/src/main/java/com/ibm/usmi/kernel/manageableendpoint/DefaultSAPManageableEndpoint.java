/*
 * Stand-in for the host's endpoint base class: holds the endpoint's resource, and sends query,
 * requestAccess and revokeAccess to each of its access point resources whose AccessClass names an
 * access point of its registry listener, with the endpoint's hint lists and the resource's
 * AccessInfo, then calls the matching updateAfter method.
 */
package com.ibm.usmi.kernel.manageableendpoint;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointStatusListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

public abstract class DefaultSAPManageableEndpoint {
	private ResourceInstance resource;
	private final DefaultManageableEndpointFactory factory;
	private long objectID;

	/**
	 * This stub ignores imageSet and resourceBundleLocation.
	 */
	public DefaultSAPManageableEndpoint(ResourceInstance resource, String[] imageSet, String resourceBundleLocation,
			DefaultManageableEndpointFactory factory) {
		this.resource = resource;
		this.factory = factory;
	}

	public abstract List<ResourceInstance> getServiceAccessPoints();

	public abstract ServiceAccessPointRegistryListener getServiceAccessPointRegistryListener();

	public abstract PropertyHintList getPropertyHintListForQuery();

	public abstract PropertyHintList getPropertyHintListForRequestAccess();

	public abstract PropertyHintList getPropertyHintListForRevokeAccess();

	public abstract void updateAfterQuery(ArrayList<PropertyHintList> hintLists);

	public abstract void updateAfterRequestAccess(ArrayList<PropertyHintList> hintLists);

	public abstract void updateAfterRevokeAccess(ArrayList<PropertyHintList> hintLists);

	public String getGUID() {
		return resource.getResourceId();
	}

	public String getResourceType() {
		return resource.getResourceType();
	}

	public long getObjectID() {
		return objectID;
	}

	public void setObjectID(long objectID) {
		this.objectID = objectID;
	}

	public ResourceInstance getResourceInstance() {
		return resource;
	}

	public ResourceReference getResourceReference() {
		return resource.getResourceReference();
	}

	/**
	 * This stub ignores oldInstance and always replaces the current resource with newInstance.
	 */
	public void setResourceInstance(ResourceInstance oldInstance, ResourceInstance newInstance) {
		resource = newInstance;
	}

	/** The resource's property, else the factory's default for that name, else null. */
	public Property getProperty(String propId, Locale locale) throws ResourceCollectionException {
		Property property = resource.getProperty(propId);
		return property != null ? property : factory.getPropertyData(propId);
	}

	/**
	 * This stub ignores guid and listener, and reports a null status from an access point as -1.
	 */
	public Map<String, Integer> query(int level, String guid, ServiceAccessPointStatusListener listener) {
		ArrayList<PropertyHintList> hintLists = new ArrayList<PropertyHintList>();
		Map<String, Integer> results = forEachAccessPoint((accessPoint, accessInfo) -> {
			PropertyHintList hints = getPropertyHintListForQuery();
			hintLists.add(hints);
			ResourceCollectionStatus status = accessPoint.query(accessInfo, level, hints);
			return status == null ? -1 : status.getOverallStatus();
		});
		updateAfterQuery(hintLists);
		return results;
	}

	public Map<String, Integer> requestAccess(String userID, String password) {
		ArrayList<PropertyHintList> hintLists = new ArrayList<PropertyHintList>();
		Map<String, Integer> results = forEachAccessPoint((accessPoint, accessInfo) -> {
			PropertyHintList hints = getPropertyHintListForRequestAccess();
			hintLists.add(hints);
			return accessPoint.requestAccess(accessInfo, userID, password, hints);
		});
		updateAfterRequestAccess(hintLists);
		return results;
	}

	public Map<String, Integer> revokeAccess() {
		ArrayList<PropertyHintList> hintLists = new ArrayList<PropertyHintList>();
		Map<String, Integer> results = forEachAccessPoint((accessPoint, accessInfo) -> {
			hintLists.add(getPropertyHintListForRevokeAccess());
			return accessPoint.revokeAccess(accessInfo);
		});
		updateAfterRevokeAccess(hintLists);
		return results;
	}

	private Map<String, Integer> forEachAccessPoint(BiFunction<IServiceAccessPoint, String, Integer> call) {
		Map<String, Integer> results = new LinkedHashMap<String, Integer>();
		for (ResourceInstance sap : getServiceAccessPoints()) {
			Property accessClass = sap.getProperty("AccessClass");
			Property accessInfo = sap.getProperty("AccessInfo");
			IServiceAccessPoint accessPoint = accessClass == null ? null
					: getServiceAccessPointRegistryListener().getServiceAccessPoint(accessClass.getValue());
			if (accessPoint != null && accessInfo != null)
				results.put(accessInfo.getValue(), call.apply(accessPoint, accessInfo.getValue()));
		}
		return results;
	}
}
