/* Stand-in for the host's discovery criteria; the plug-in only passes it through. */
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionCriteria {
}
