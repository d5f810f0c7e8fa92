/* Stand-in for the host's discovery status listener; the plug-in only passes it through. */
package com.ibm.usmi.services.discovery;

public interface IExtendedDiscoveryStatusListener {
}
