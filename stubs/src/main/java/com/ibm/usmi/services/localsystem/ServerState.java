/* Stand-in for the host's server startup states. */
package com.ibm.usmi.services.localsystem;

public final class ServerState {
	public static final int STATE_STARTING = 0;
	public static final int STATE_KERNEL_EXTENSION_POINTS_REGISTERED = 1;
	public static final int STATE_ACTIVE = 2;

	private ServerState() {
	}
}
