/*
 * Runs a one-time data migration controlled by a properties file found under the directory named
 * by the twg.directory.root system property. run loads that file and, when the ssh.ipv6.update key
 * is exactly "0", calls updateSSHIPv6Format. That method walks the storage subsystems held by the
 * caching service and rewrites bare IPv6 access info on their related access points. It then moves
 * their stored credentials to the new access-info key. The key is set to "1" only after a run with
 * no failed changes, and the file is then written back. The two setters must be called before run,
 * since both services are used without null checks; isReady reports whether both were set.
 */
package com.ibm.director.services.endpoint.tpc.task;

import com.ibm.director.services.storage.common.CredentialUtil;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.server.security.cts.services.ICTS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Migrates stored storage data on upgrade.
 *
 * Driven by a properties file; when the SSH IPv6 flag is "0", the SSH RSAPs
 * whose access info holds a bare IPv6 address are rewritten:
 *  a) The address is wrapped in "[" and "]" and the port is set to "22/".
 *  b) The credentials stored in CTS under the old access info are read.
 *  c) The access info and name of the RSAP are changed.
 *  d) The credentials are removed from the old access info and saved under the new one.
 * An RSAP that can't be changed keeps its credentials, and the flag stays "0" for a retry.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class StorageDataMigrateTask implements Runnable {
	private final static String CLASSNAME = StorageDataMigrateTask.class.getName();
	private static final Logger LOGGER = Logger
			.getLogger("com.ibm.director.services.endpoint.tpc");

	/**
	 * Appended to the twg.directory.root value, so a root of /r on a system using "/" gives
	 * /r/proddata/storagemgr/StorageDataMigrate.properties.
	 */
	private final static String FILEPATH = File.separator + "proddata" + File.separator + "storagemgr" + 
		File.separator + "StorageDataMigrate.properties";

	/**
	 * Only the exact value "0" starts the IPv6 migration, and a missing key is read as "1", so
	 * nothing runs.
	 */
	public final static String SSH_RSAP_IPV6_UPDATE = "ssh.ipv6.update";
	
	private ResourceCachingService rcs = null;
	private ICTS cts = null;
	
	/**
	 * Set by loadFromFile and reused by saveToFile, so the file is written back to the same path
	 * it was read from; saving before loading would use a null path.
	 */
	private String migratePropFile = null;
	
	public void setRCS(ResourceCachingService arg) {
		rcs = arg;
	}

	public void setCTS(ICTS arg) {
		cts = arg;
	}
	
	public boolean isReady() {
		return (rcs != null && cts != null);
	}
	
	@Override
	public void run() {		
		final String METHOD = "run";
		
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASSNAME, METHOD);

		Properties migrateProp = loadFromFile();
		
		// An unreadable file and an empty one both end the run here without rewriting the file.
		if(migrateProp == null || migrateProp.isEmpty()) {
			if (LOGGER.isLoggable(Level.FINER))
				LOGGER.exiting(CLASSNAME, METHOD);			
			return;
		}

		String isSSHIPv6Updated = migrateProp.getProperty(SSH_RSAP_IPV6_UPDATE, "1");
		if(isSSHIPv6Updated!= null && isSSHIPv6Updated.equals("0")) {
			// The flag stays "0" when any access point failed to change, so the next run tries
			// again.
			if(updateSSHIPv6Format()) {
				migrateProp.setProperty(SSH_RSAP_IPV6_UPDATE, "1");
			}
		}
		// The whole file is rewritten from the in-memory properties, including keys this class
		// never reads.
		saveToFile(migrateProp);
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASSNAME, METHOD);			

		return;
	}
	
	private Properties loadFromFile() {
		
		final String METHOD = "loadFromFile";
		
		Properties properties = new Properties();
		
		// If the system property is unset, string concatenation gives a path starting with "null",
		// which fails to open and ends the run.
		migratePropFile = System.getProperty("twg.directory.root") + FILEPATH;
		
		if (LOGGER.isLoggable(Level.FINEST))
			LOGGER.logp(Level.FINEST, CLASSNAME, METHOD, 
					"[SM Data Migrate] Config Path:" + migratePropFile);
			
		// Any IOException, including a missing file, returns null so that run treats it as having
		// nothing to migrate.
		try (FileInputStream propis = new FileInputStream(migratePropFile)) {
			properties.load(propis);
		} catch (IOException e) {
			
			LOGGER.logp(Level.WARNING, CLASSNAME, METHOD, 
			"[SM Data Migrate] Read data update file Error. Return as no update.");
			
			return null;
		}
		
		return properties;		
	}
	
	private boolean saveToFile(Properties prop) {
		
		final String METHOD = "saveToFile";
				
		// FileOutputStream truncates the existing file before store writes the full property set.
		try (OutputStream propos = new FileOutputStream(migratePropFile)) {
			prop.store(propos, "");
		} catch (FileNotFoundException e) {
			LOGGER.logp(Level.SEVERE, CLASSNAME, METHOD, 
					"[SM Data Migrate] Can't find the prop file.", e);
			return false;
		} catch (IOException e) {
			LOGGER.logp(Level.SEVERE, CLASSNAME, METHOD, 
					"[SM Data Migrate] Write data to prop file Error.", e);
			return false;
		}
		
		return true;
	}

	private boolean updateSSHIPv6Format() {
		
		final String METHOD = "updateSSHIPv6Format";
		
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.entering(CLASSNAME, METHOD);
		
		ResourceInstance[] storageRIs = null;
		try {
			// A failure to list storage subsystems returns false, which leaves the flag at "0".
			storageRIs = rcs.getResources("StorageSubsystem");
		} catch (ResourceCachingException e1) {
			LOGGER.logp(Level.SEVERE, CLASSNAME, METHOD, 
					"The RCS service throwing exception.", e1);
			return false;
		}
		
		boolean allUpdated = true;
		// With no storage subsystems there is nothing to migrate, so true is returned and the flag
		// is set to "1".
		if(storageRIs != null && storageRIs.length>0) {
			
			for(ResourceInstance storageRI:storageRIs) {
				
				ResourceInstance rsaps[] = null;
				
				try {
					// A lookup failure for one subsystem skips it without clearing allUpdated.
					rsaps = rcs.getRelatedResources(storageRI.getResourceReference(), 
								"hosts", "RemoteServiceAccessPoint");
					
				} catch (ResourceCachingException e) {
					LOGGER.logp(Level.SEVERE, CLASSNAME, METHOD, 
							"[SM Data Update] The RCS service throwing exception when " +
							"retrieve the hosts of rsaps. Skipping", e);
					continue;
				}
				
				if(rsaps == null || rsaps.length <= 0) {
					
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.logp(Level.FINEST, CLASSNAME, METHOD,
								"[SM Data Update] No hosts rsap found at this moment, skipping.");
					continue;
				}
				
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.logp(Level.FINEST, CLASSNAME, METHOD,
							"[SM Data Update] Found RSAP with hosts, this could only be SSH. " +
							"Print RSAP below:\n" + rsaps[0]);
				
				// Only the first related access point of each subsystem is examined.
				ResourceInstance sshRSAP = rsaps[0];
				
				String accessInfo = sshRSAP.getProperty("AccessInfo").getValue();
				
				int lastColon = accessInfo.lastIndexOf(":");
				
				if(lastColon == -1) {
					LOGGER.logp(Level.WARNING, CLASSNAME, METHOD, 
							"[SM Data Update] The accessInfo may be invalid:"+ accessInfo);
					continue;
				}

				String ipString = accessInfo.substring(0, lastColon);
				
				String httpHeader = "http://";
				
				if(ipString.length() <= httpHeader.length()) {
					LOGGER.logp(Level.WARNING, CLASSNAME, METHOD, 
							"[SM Data Update] The accessInfo may be invalid:"+ accessInfo);
					continue;
				}
				
				ipString = ipString.substring(httpHeader.length());
				
				// No colon means IPv4 or a host name, and a bracket means the address is already
				// in bracketed form; both are left unchanged. For "fe80::1", which has a colon and
				// no brackets, the update goes ahead.
				if(!ipString.contains(":") || ipString.contains("[") || 
						ipString.contains("]")) {
					
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.logp(Level.FINEST, CLASSNAME, METHOD, 
							"[SM Data Migrate] No update required for this RSAP.");
					
					continue;
				}
				
				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.logp(Level.FINEST, CLASSNAME, METHOD,
							"[SM Data Update] Found the incorrect format, " +
							"go through update for accessInfo:" + accessInfo);

				String newAccessInfo = "http://[" + ipString + "]:22/";  
				
				// Credentials are keyed by access info, so they are read here, and the old entry is
				// removed and saved under the new key only once the RSAP has changed.
				Map<String, String> credMap = CredentialUtil.getCredentials(
						accessInfo, 2);
				
				String userid = null;
				String keypath = null;
				String passphrase = null;
				
				// A null map leaves all three values null and skips the credential move further
				// down.
				if (credMap != null) {
					userid = credMap.get("CRED_UID");
					keypath = credMap.get("CRED_KEYFILE");
					passphrase = credMap.get("CRED_PASSPHRASE");
				}

				if (LOGGER.isLoggable(Level.FINEST))
					LOGGER.logp(Level.FINEST, CLASSNAME, METHOD, 
							"[SM Data Migrate] Changing the access info of legacy RSAP.");

				try {
					sshRSAP.setExistence(true);
					sshRSAP.setProperty(new Property("AccessInfo", newAccessInfo, 1));
					// Name is given the same value as AccessInfo.
					sshRSAP.setProperty(new Property("Name", newAccessInfo, 1));
					rcs.changeResource(sshRSAP);
				} catch (ResourceCollectionException e) {
					LOGGER.logp(Level.SEVERE, CLASSNAME, METHOD, 
							"[SM Data Migrate] Can't update the access info of the RSAP.", e);
					allUpdated = false;
					continue;
				} catch (ResourceCachingException e) {
					LOGGER.logp(Level.SEVERE, CLASSNAME, METHOD, 
							"[SM Data Migrate] Can't update the RSAP.", e);
					allUpdated = false;
					continue;
				}
				
				// Credentials are moved only after changeResource succeeded. The old entry is
				// removed first and then saved under newAccessInfo with the three values read
				// earlier.
				if (credMap != null) {
					if (LOGGER.isLoggable(Level.FINEST))
						LOGGER.logp(Level.FINEST, CLASSNAME, METHOD, 
							"[SM Data Migrate] Removing the old CTS entry.");
					
					CredentialUtil.removeCredentials(accessInfo, 2);
					CredentialUtil.saveCredential(newAccessInfo, 
						userid, keypath, passphrase);
				}
				
			}
		} else {

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.logp(Level.FINEST, CLASSNAME, METHOD,
						"[SM Data Update] No storage found during the update check, quit.");
			
			return true;
		}
		
		if (LOGGER.isLoggable(Level.FINER))
			LOGGER.exiting(CLASSNAME, METHOD);
		
		// Skipped RSAPs don't change the result. A failure to list storage subsystems or to change
		// an RSAP returns false.
		return allUpdated;
	}		
	

}
