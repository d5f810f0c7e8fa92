/*
 * Stand-in for the host's resource caching service: an in-memory store of resources and named
 * relationships. It hands out copies, so only its update calls change what it holds. Query strings
 * are conditions such as Name='v', Name = 42 or Name contains 'v', joined by AND; property names
 * match ignoring case, and ObjectType is the resource type unless the resource has that property.
 */
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoryResourceCachingService implements ResourceCachingService {
	private static final Pattern CONDITION = Pattern.compile(
			"\\s*(\\w+)\\s*(=|contains\\s)\\s*(?:'([^']*)'|(\\S+))\\s*", Pattern.CASE_INSENSITIVE);
	private static MemoryResourceCachingService current;

	private final Map<ResourceReference, ResourceInstance> resources = new LinkedHashMap<ResourceReference, ResourceInstance>();
	private final List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();
	private final Map<ResourceCachingListener, ResourceListCriteria> listeners = new LinkedHashMap<ResourceCachingListener, ResourceListCriteria>();

	public MemoryResourceCachingService() {
		current = this;
	}

	/** The caching service the host created last, for the host's libraries that look resources up. */
	public static MemoryResourceCachingService getCurrent() {
		return current;
	}

	public synchronized ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceInstance resource : resources.values())
			if (matches(resource, criteria))
				found.add(resource.copy());
		return found.toArray(new ResourceInstance[0]);
	}

	public ResourceInstance[] getResources(String resourceType) throws ResourceCachingException {
		return getResources(new ResourceListCriteria(resourceType));
	}

	public synchronized ResourceInstance[] getRelatedResources(ResourceReference reference, String relationship,
			String resourceType) throws ResourceCachingException {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceReference related : getRelatedReferences(reference, relationship, resourceType))
			found.add(resources.get(related).copy());
		return found.toArray(new ResourceInstance[0]);
	}

	/** Relationships are followed in either direction. */
	public synchronized ResourceReference[] getRelatedReferences(ResourceReference reference, String relationship,
			String resourceType) throws ResourceCachingException {
		if (reference == null)
			throw new ResourceCachingException("No resource reference given");
		List<ResourceReference> found = new ArrayList<ResourceReference>();
		for (RelationshipInstance link : relationships) {
			if (!link.getName().equalsIgnoreCase(relationship))
				continue;
			ResourceReference other = link.getSourceReference().equals(reference) ? link.getTargetReference()
					: link.getTargetReference().equals(reference) ? link.getSourceReference() : null;
			if (other != null && resources.containsKey(other) && !found.contains(other)
					&& (resourceType == null || resourceType.equalsIgnoreCase(other.getResourceType())))
				found.add(other);
		}
		return found.toArray(new ResourceReference[0]);
	}

	/** The relationships from or to this resource. */
	public synchronized List<RelationshipInstance> getRelationships(ResourceReference reference) {
		List<RelationshipInstance> found = new ArrayList<RelationshipInstance>();
		for (RelationshipInstance link : relationships)
			if (link.getSourceReference().equals(reference) || link.getTargetReference().equals(reference))
				found.add(link);
		return found;
	}

	/** Adds new resources, merges the properties of known ones and removes those whose existence is false. */
	public void updateResourceCollection(ResourceCollection collection) throws ResourceCachingException {
		List<ResourceInstance> added = new ArrayList<ResourceInstance>();
		List<ResourceInstance> oldChanged = new ArrayList<ResourceInstance>();
		List<ResourceInstance> newChanged = new ArrayList<ResourceInstance>();
		List<ResourceInstance> removed = new ArrayList<ResourceInstance>();
		synchronized (this) {
			for (ResourceInstance resource : collection.getResourceInstances()) {
				ResourceReference key = resource.getResourceReference();
				ResourceInstance old = resources.get(key);
				if (!resource.getExistence()) {
					if (old != null)
						removed.add(remove(key));
				} else if (old == null) {
					if (resource.isChangeOnly())
						continue;
					ResourceInstance stored = resource.copy();
					stored.setChangeOnly(false);
					resources.put(key, stored);
					added.add(stored.copy());
				} else {
					ResourceInstance merged = old.copy();
					for (String name : resource.getPropertyNames())
						set(merged, resource.getProperty(name));
					resources.put(key, merged);
					oldChanged.add(old);
					newChanged.add(merged.copy());
				}
			}
			for (RelationshipInstance link : collection.getRelationshipInstances()) {
				RelationshipInstance known = findRelationship(link);
				if (!link.getExistence())
					relationships.remove(known);
				else if (known == null)
					relationships.add(link);
			}
		}
		notifyListeners(added, oldChanged, newChanged, removed);
	}

	public void changeResource(ResourceInstance resource) throws ResourceCachingException {
		synchronized (this) {
			if (!resources.containsKey(resource.getResourceReference()))
				throw new ResourceCachingException("Unknown resource " + resource.getResourceReference());
		}
		ResourceInstance change = resource.copy();
		change.setExistence(true);
		ResourceCollection collection = new ResourceCollection();
		collection.addResourceInstance(change.getResourceType(), change);
		updateResourceCollection(collection);
	}

	public void removeResource(ResourceReference reference) throws ResourceCachingException {
		removeResources(new ResourceReference[] { reference });
	}

	public void removeResources(ResourceReference[] references) throws ResourceCachingException {
		List<ResourceInstance> removed = new ArrayList<ResourceInstance>();
		synchronized (this) {
			for (ResourceReference reference : references)
				if (resources.containsKey(reference.getResourceReference()))
					removed.add(remove(reference.getResourceReference()));
		}
		notifyListeners(new ArrayList<ResourceInstance>(), new ArrayList<ResourceInstance>(),
				new ArrayList<ResourceInstance>(), removed);
	}

	public synchronized void registerListener(ResourceCachingListener listener, ResourceListCriteria criteria,
			int priority) throws ResourceCachingException {
		listeners.put(listener, criteria);
	}

	private ResourceInstance remove(ResourceReference key) {
		relationships.removeIf(link -> link.getSourceReference().equals(key) || link.getTargetReference().equals(key));
		return resources.remove(key);
	}

	private RelationshipInstance findRelationship(RelationshipInstance link) {
		for (RelationshipInstance known : relationships)
			if (known.getName().equalsIgnoreCase(link.getName())
					&& known.getSourceReference().equals(link.getSourceReference())
					&& known.getTargetReference().equals(link.getTargetReference()))
				return known;
		return null;
	}

	private static void set(ResourceInstance resource, Property property) {
		try {
			resource.setProperty(property);
		} catch (ResourceCollectionException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void notifyListeners(List<ResourceInstance> added, List<ResourceInstance> oldChanged,
			List<ResourceInstance> newChanged, List<ResourceInstance> removed) {
		Map<ResourceCachingListener, ResourceListCriteria> registered;
		synchronized (this) {
			registered = new LinkedHashMap<ResourceCachingListener, ResourceListCriteria>(listeners);
		}
		for (Map.Entry<ResourceCachingListener, ResourceListCriteria> entry : registered.entrySet()) {
			ResourceListCriteria criteria = entry.getValue();
			List<ResourceInstance> olds = new ArrayList<ResourceInstance>();
			List<ResourceInstance> news = new ArrayList<ResourceInstance>();
			for (int i = 0; i < newChanged.size(); i++)
				if (matches(newChanged.get(i), criteria)) {
					olds.add(oldChanged.get(i));
					news.add(newChanged.get(i));
				}
			ResourceInstance[] matchingAdded = select(added, criteria);
			ResourceInstance[] matchingRemoved = select(removed, criteria);
			if (matchingAdded.length > 0)
				entry.getKey().resourcesAdded(matchingAdded);
			if (!news.isEmpty())
				entry.getKey().resourcesChanged(olds.toArray(new ResourceInstance[0]), news.toArray(new ResourceInstance[0]));
			if (matchingRemoved.length > 0)
				entry.getKey().resourcesRemoved(matchingRemoved);
		}
	}

	private static ResourceInstance[] select(List<ResourceInstance> candidates, ResourceListCriteria criteria) {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceInstance resource : candidates)
			if (matches(resource, criteria))
				found.add(resource.copy());
		return found.toArray(new ResourceInstance[0]);
	}

	static boolean matches(ResourceInstance resource, ResourceListCriteria criteria) {
		if (!matches(resource, criteria.getResourceType(), criteria.getQueryString()))
			return false;
		for (ResourceFilter filter : criteria.getResourceFilters())
			if (!matches(resource, filter.getResourceType(), filter.getQueryString()))
				return false;
		return true;
	}

	private static boolean matches(ResourceInstance resource, String type, String query) {
		if (type != null && !type.isEmpty() && !type.equalsIgnoreCase(resource.getResourceType()))
			return false;
		if (query == null || query.trim().isEmpty())
			return true;
		for (String condition : query.split("(?i)\\s+AND\\s+")) {
			Matcher m = CONDITION.matcher(condition);
			if (!m.matches())
				return false;
			String wanted = m.group(3) != null ? m.group(3) : m.group(4);
			String actual = propertyValue(resource, m.group(1));
			if (actual == null || (m.group(2).equals("=") ? !actual.equals(wanted) : !actual.contains(wanted)))
				return false;
		}
		return true;
	}

	private static String propertyValue(ResourceInstance resource, String name) {
		for (String known : resource.getPropertyNames())
			if (known.equalsIgnoreCase(name))
				return resource.getProperty(known).getValue();
		return name.equalsIgnoreCase("ObjectType") ? resource.getResourceType() : null;
	}
}
