/* Stand-in for the host's caching-service listener: told of added, changed and removed resources. */
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.ResourceInstance;

public interface ResourceCachingListener {
	void resourcesAdded(ResourceInstance[] resources);

	void resourcesChanged(ResourceInstance[] oldInstances, ResourceInstance[] newInstances);

	void resourcesRemoved(ResourceInstance[] resources);
}
