/* Stand-in for the host's credential store service (CTS); the plug-in only waits for it. */
package com.ibm.usmi.server.security.cts.services;

public interface ICTS {
}
