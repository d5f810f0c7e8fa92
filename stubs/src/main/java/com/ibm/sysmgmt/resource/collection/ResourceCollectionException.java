/* Stand-in for the host's resource collection exception. */
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionException extends Exception {
	public ResourceCollectionException(String message) {
		super(message);
	}
}
