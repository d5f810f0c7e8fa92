/* Replacement for the embedded TPC resource helper: the TPC database name of an access point. */
package com.ibm.director.services.etpc.datasource.common;

import com.ibm.sysmgmt.resource.caching.MemoryResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;

public class ResourceDBUtils {
	public static final String DEFAULT_DATABASE = "TPCDB";

	/** TPCDBNAME of the access point with this AccessInfo in the caching service, else TPCDB. */
	public static String getTpcDatabbaseName(String accessInfo) {
		try {
			for (ResourceInstance sap : MemoryResourceCachingService.getCurrent().getResources(
					new ResourceListCriteria("RemoteServiceAccessPoint", null, "AccessInfo='" + accessInfo + "'"))) {
				Property name = sap.getProperty("TPCDBNAME");
				if (name != null && name.getValue() != null)
					return name.getValue();
			}
		} catch (ResourceCachingException e) {
			// no access point known: the default name
		}
		return DEFAULT_DATABASE;
	}
}
