/* Stand-in for the host's element service: finds registered elements by GUID. */
package com.ibm.usmi.services.manageableelement;

import java.util.List;

public interface IManageableElementService {
	/** The elements with this GUID; an empty list, never null. */
	List<IManageableElement> getByGUID(String guid);
}
