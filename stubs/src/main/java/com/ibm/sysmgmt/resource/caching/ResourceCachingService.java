/* Stand-in for the host's resource caching service (RCS): the resources and relationships the host knows. */
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

public interface ResourceCachingService {
	ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException;

	ResourceInstance[] getResources(String resourceType) throws ResourceCachingException;

	ResourceInstance[] getRelatedResources(ResourceReference reference, String relationship, String resourceType)
			throws ResourceCachingException;

	ResourceReference[] getRelatedReferences(ResourceReference reference, String relationship, String resourceType)
			throws ResourceCachingException;

	void updateResourceCollection(ResourceCollection collection) throws ResourceCachingException;

	void changeResource(ResourceInstance resource) throws ResourceCachingException;

	void removeResource(ResourceReference reference) throws ResourceCachingException;

	void removeResources(ResourceReference[] references) throws ResourceCachingException;

	void registerListener(ResourceCachingListener listener, ResourceListCriteria criteria, int priority)
			throws ResourceCachingException;
}
