/*
 * Replacement for the SVC endpoint helper: a storage subsystem sends its own events when it has an
 * SSH access point and FirmwareLevel 6.4.0.0 or later.
 */
package com.ibm.director.services.endpoint.storage.svc.internal;

import com.ibm.sysmgmt.resource.caching.MemoryResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;

public class SVCServiceUtils {
	public static final String SSH_ACCESS_CLASS = "com.ibm.usmi.systems.accesspoint.ssh.sshsap";
	private static final int[] EVENT_FIRMWARE = { 6, 4, 0, 0 };

	public static boolean isStorageITEEvent(long oid) {
		MemoryResourceCachingService rcs = MemoryResourceCachingService.getCurrent();
		try {
			for (ResourceInstance subsystem : rcs.getResources(new ResourceListCriteria("StorageSubsystem", null, "OID = " + oid))) {
				Property firmware = subsystem.getProperty("FirmwareLevel");
				if (firmware == null || firmware.getValue() == null || !atLeast(firmware.getValue().split("\\.")))
					continue;
				for (ResourceInstance sap : rcs.getRelatedResources(subsystem, "accessedVia", "RemoteServiceAccessPoint")) {
					Property accessClass = sap.getProperty("AccessClass");
					if (accessClass != null && SSH_ACCESS_CLASS.equals(accessClass.getValue()))
						return true;
				}
			}
		} catch (ResourceCachingException e) {
			return false;
		}
		return false;
	}

	private static boolean atLeast(String[] level) {
		for (int i = 0; i < EVENT_FIRMWARE.length; i++) {
			int part = i < level.length && level[i].matches("\\d+") ? Integer.parseInt(level[i]) : 0;
			if (part != EVENT_FIRMWARE[i])
				return part > EVENT_FIRMWARE[i];
		}
		return true;
	}
}
