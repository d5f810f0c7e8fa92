/* Stand-in for the host's service access point: a protocol that queries and grants access to resources. */
package com.ibm.usmi.services.accesspoint;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionStatus;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.discovery.IExtendedDiscoveryStatusListener;

import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IExecutableExtension;

public interface IServiceAccessPoint extends IExecutableExtension {
	int getDefaultPort();

	List<Property> getProperties(List<String> propertyList, Locale locale);

	Property getProperty(String element, Locale locale);

	List<String> getPropertyIDList();

	String getProtocol();

	int getWeighting();

	int getWeighting(int weightType);

	ResourceCollectionStatus query(String accessInfo, int level, PropertyHintList propertyList);

	void query(ResourceCollectionCriteria criteria, String accessInfo, IExtendedDiscoveryStatusListener listener);

	int requestAccess(String accessInfo, String userID, String password, PropertyHintList properties);

	int revokeAccess(String accessInfo);
}
