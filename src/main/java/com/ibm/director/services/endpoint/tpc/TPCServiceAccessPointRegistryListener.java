/*
 * Supplies the extension ID and namespace strings for a service access point registry listener by
 * overriding the two getters of the inherited listener class, and calls the inherited initialize()
 * from the constructor.
 */
package com.ibm.director.services.endpoint.tpc;

import com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener;

@com.ibm.sysmgmt.utils.Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2012 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class TPCServiceAccessPointRegistryListener extends ServiceAccessPointRegistryListener
  {
  public TPCServiceAccessPointRegistryListener()
    {
    // initialize() runs while this object is still being constructed, so any overridden getter it
    // may call must not depend on instance fields; both getters here return constants, so that
    // holds.
    initialize();
    }
  /* (non-Javadoc)
   * @see com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener#getExtensionID()
   */
  public String getExtensionID()
    {
    return "switchaccesspoint" ;
    }
  /* (non-Javadoc)
   * @see com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener#getExtensionNamespace()
   */
  public String getExtensionNamespace()
    {
    return "com.ibm.sysmgt.nwswitch" ;
    }
    
  /**
   * Package-private static accessor that returns the notice text as a plain string; nothing in
   * this class calls it.
   */
  static String copyright()
        {
            return "\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2000, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n";        
        }
  }
