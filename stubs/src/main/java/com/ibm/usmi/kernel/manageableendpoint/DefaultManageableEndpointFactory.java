/*
 * Stand-in for the host's endpoint factory base class: created from plugin.xml, it listens to the
 * caching service and keeps default property values for its endpoints.
 */
package com.ibm.usmi.kernel.manageableendpoint;

import com.ibm.sysmgmt.resource.caching.ResourceCachingListener;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

public abstract class DefaultManageableEndpointFactory implements ResourceCachingListener, IExecutableExtension {
	private final Map<String, Property> propertyData = new LinkedHashMap<String, Property>();
	private String[] imageURLs = new String[0];

	public abstract IManageableElement getElement(long oid);

	/** Takes the image of the factory's plugin.xml element, where it names one. */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		if (config.getAttribute("icon") != null)
			imageURLs = new String[] { config.getAttribute("icon") };
	}

	public void setPropertyData(Property property, boolean persistent) throws ResourceCollectionException {
		if (property == null || property.getName() == null)
			throw new ResourceCollectionException("A property needs a name");
		propertyData.put(property.getName(), property);
	}

	public Property getPropertyData(String name) {
		return propertyData.get(name);
	}

	public String[] getImageURLs() {
		return imageURLs;
	}
}
