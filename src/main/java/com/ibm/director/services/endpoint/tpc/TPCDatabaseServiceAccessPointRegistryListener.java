/*
 * Gives the inherited service access point registry listener the extension namespace and ID it
 * reports, and calls initialize() in the constructor only once super() has finished, so the base
 * class setup is in place first.
 */
package com.ibm.director.services.endpoint.tpc;

import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener;

/**
 * Registry listener for service access point extensions.
 */

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class TPCDatabaseServiceAccessPointRegistryListener extends ServiceAccessPointRegistryListener {
	public TPCDatabaseServiceAccessPointRegistryListener() {
	  super();

	  initialize();
	}

	/**
	 * Paired with the namespace returned by getExtensionNamespace, this ID names the extension
	 * point this listener reports.
	 */
	@Override
	public String getExtensionID() {
		return "switchaccesspoint";
	}

	@Override
	public String getExtensionNamespace() {
		return "com.ibm.sysmgt.nwswitch";
	}

	static String copyright() {
		return "\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n";
	}
}
