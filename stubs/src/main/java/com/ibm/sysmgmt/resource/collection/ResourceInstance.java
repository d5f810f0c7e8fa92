/* Stand-in for the host's resource instance: a resource reference with its properties. */
package com.ibm.sysmgmt.resource.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceInstance extends ResourceReference {
	private final Map<String, Property> properties = new LinkedHashMap<String, Property>();
	private boolean existence = true;
	private boolean changeOnly = false;

	public ResourceInstance(String name, String resourceId, String resourceType) {
		super(name, resourceId, resourceType);
	}

	/** A copy with the same properties and flags. */
	public ResourceInstance copy() {
		ResourceInstance copy = new ResourceInstance(null, getResourceId(), getResourceType());
		copy.properties.putAll(properties);
		copy.existence = existence;
		copy.changeOnly = changeOnly;
		return copy;
	}

	public Property getProperty(String name) {
		return properties.get(name);
	}

	public String[] getPropertyNames() {
		return properties.keySet().toArray(new String[0]);
	}

	public void setProperty(Property property) throws ResourceCollectionException {
		if (property == null || property.getName() == null)
			throw new ResourceCollectionException("A property needs a name");
		properties.put(property.getName(), property);
	}

	public String getResourceName() {
		Property name = properties.get("Name");
		return name == null ? null : name.getValue();
	}

	public boolean getExistence() {
		return existence;
	}

	public void setExistence(boolean existence) {
		this.existence = existence;
	}

	public boolean isChangeOnly() {
		return changeOnly;
	}

	public void setChangeOnly(boolean changeOnly) {
		this.changeOnly = changeOnly;
	}

	public String toString() {
		return super.toString() + " " + properties.values();
	}
}
