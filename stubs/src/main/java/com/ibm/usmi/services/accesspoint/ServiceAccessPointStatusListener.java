/* Stand-in for the host's access point status listener, handed along with a query. */
package com.ibm.usmi.services.accesspoint;

public class ServiceAccessPointStatusListener {
	private final int expected;
	private final int status;

	public ServiceAccessPointStatusListener(int expected, int status) {
		this.expected = expected;
		this.status = status;
	}

	public String toString() {
		return "expected=" + expected + ", status=" + status;
	}
}
