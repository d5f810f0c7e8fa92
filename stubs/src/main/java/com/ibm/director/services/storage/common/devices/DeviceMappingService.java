/* Replacement for the storage device mapping service: user and password stored per access info. */
package com.ibm.director.services.storage.common.devices;

import java.util.HashMap;
import java.util.Map;

public class DeviceMappingService {
	private static final DeviceMappingService INSTANCE = new DeviceMappingService();
	private final Map<String, String[]> credentials = new HashMap<String, String[]>();

	public static DeviceMappingService getInstance() {
		return INSTANCE;
	}

	public synchronized String getUsername(String accessInfo) {
		String[] credential = credentials.get(accessInfo);
		return credential == null ? null : credential[0];
	}

	public synchronized char[] getPassword(String accessInfo) {
		String[] credential = credentials.get(accessInfo);
		return credential == null || credential[1] == null ? null : credential[1].toCharArray();
	}

	public synchronized void setCredential(String accessInfo, String user, String password) {
		credentials.put(accessInfo, new String[] { user, password });
	}

	public synchronized void removeCredentials(String accessInfo) {
		credentials.remove(accessInfo);
	}
}
