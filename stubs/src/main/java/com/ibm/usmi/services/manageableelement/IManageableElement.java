/* Stand-in for the host's manageable element: an object that the host registers under an object ID. */
package com.ibm.usmi.services.manageableelement;

public interface IManageableElement {
	String getGUID();

	String getResourceType();

	long getObjectID();

	/** Set by the registration service when it registers the element. */
	void setObjectID(long objectID);
}
