/*
 * Replacement for the embedded TPC connection configuration: the properties of
 * <twg.directory.root>/proddata/etpc/InstallVariable.properties, read on each call.
 */
package com.ibm.director.services.etpc.datasource.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ETPC_ConnectionCfg {
	private static final ETPC_ConnectionCfg INSTANCE = new ETPC_ConnectionCfg();

	public static ETPC_ConnectionCfg getInstance() {
		return INSTANCE;
	}

	public Properties getConnectionCfg() throws eTPCException {
		File file = new File(System.getProperty("twg.directory.root"),
				"proddata" + File.separator + "etpc" + File.separator + "InstallVariable.properties");
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new eTPCException("Cannot read " + file, e);
		}
		return properties;
	}
}
