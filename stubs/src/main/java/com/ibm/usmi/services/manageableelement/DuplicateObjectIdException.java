/* Stand-in for the host's exception for an element registered twice. */
package com.ibm.usmi.services.manageableelement;

public class DuplicateObjectIdException extends Exception {
	public DuplicateObjectIdException(String message) {
		super(message);
	}
}
