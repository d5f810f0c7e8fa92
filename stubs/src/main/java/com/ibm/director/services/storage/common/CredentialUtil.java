/*
 * Replacement for the storage credential store: SSH credentials (type 2) per access info, as a map
 * of CRED_UID, CRED_KEYFILE and CRED_PASSPHRASE.
 */
package com.ibm.director.services.storage.common;

import java.util.HashMap;
import java.util.Map;

public class CredentialUtil {
	public static final int SSH = 2;
	private static final Map<String, Map<String, String>> credentials = new HashMap<String, Map<String, String>>();

	public static synchronized Map<String, String> getCredentials(String accessInfo, int type) {
		Map<String, String> credential = credentials.get(type + " " + accessInfo);
		return credential == null ? null : new HashMap<String, String>(credential);
	}

	public static synchronized void removeCredentials(String accessInfo, int type) {
		credentials.remove(type + " " + accessInfo);
	}

	public static synchronized void saveCredential(String accessInfo, String userid, String keyfile, String passphrase) {
		Map<String, String> credential = new HashMap<String, String>();
		credential.put("CRED_UID", userid);
		credential.put("CRED_KEYFILE", keyfile);
		credential.put("CRED_PASSPHRASE", passphrase);
		credentials.put(SSH + " " + accessInfo, credential);
	}
}
