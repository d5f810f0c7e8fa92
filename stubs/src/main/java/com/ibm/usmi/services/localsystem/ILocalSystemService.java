/* Stand-in for the host's local system service: tells how far the server has started. */
package com.ibm.usmi.services.localsystem;

public interface ILocalSystemService {
	int getServerStartupState();
}
