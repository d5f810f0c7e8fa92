/*
 * Stand-in for the host's manageable endpoint: an element that is queried and granted access
 * through its access points. Query, requestAccess and revokeAccess answer with each access
 * point's result, keyed by its access info.
 */
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointStatusListener;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.Locale;
import java.util.Map;

public interface IManageableEndpoint extends IManageableElement {
	Map<String, Integer> query(int level, String guid, ServiceAccessPointStatusListener listener);

	Map<String, Integer> requestAccess(String userID, String password);

	Map<String, Integer> revokeAccess();

	void delete();

	String[] getIPAddress();

	String[] getIPHost();

	Property getProperty(String propId, Locale locale);
}
