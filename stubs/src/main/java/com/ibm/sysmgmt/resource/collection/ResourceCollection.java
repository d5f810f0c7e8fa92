/* Stand-in for the host's resource collection: resources and relationships sent to the caching service together. */
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

public class ResourceCollection {
	private final List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
	private final List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();

	public void addResourceInstance(String type, ResourceInstance resource) {
		resources.add(resource);
	}

	public void addRelationshipInstance(String name, RelationshipInstance relationship) {
		relationships.add(relationship);
	}

	public List<ResourceInstance> getResourceInstances() {
		return resources;
	}

	public List<RelationshipInstance> getRelationshipInstances() {
		return relationships;
	}
}
