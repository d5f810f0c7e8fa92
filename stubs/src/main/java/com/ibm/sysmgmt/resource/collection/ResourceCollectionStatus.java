/* Stand-in for the host's collection status: the overall status code of a query. */
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionStatus {
	private int overallStatus;

	public int getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(int overallStatus) {
		this.overallStatus = overallStatus;
	}

	public String toString() {
		return "overallStatus=" + overallStatus;
	}
}
