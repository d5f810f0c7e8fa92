/*
 * Stand-in for the host's element service: the one object that the host registers both as the
 * element service and as the registration service. Object IDs are handed out in order.
 */
package com.ibm.usmi.kernel.manageableelement;

import com.ibm.usmi.services.manageableelement.DuplicateObjectIdException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableelement.IRegistrationService;

import java.util.ArrayList;
import java.util.List;

public class USMSManageableElementService implements IManageableElementService, IRegistrationService {
	private static final USMSManageableElementService INSTANCE = new USMSManageableElementService();
	private final List<IManageableElement> elements = new ArrayList<IManageableElement>();
	private long nextObjectID = 1000;

	public static USMSManageableElementService getInstance() {
		return INSTANCE;
	}

	public synchronized List<IManageableElement> getByGUID(String guid) {
		List<IManageableElement> found = new ArrayList<IManageableElement>();
		for (IManageableElement element : elements)
			if (element.getGUID() != null && element.getGUID().equals(guid))
				found.add(element);
		return found;
	}

	public synchronized List<IManageableElement> getElements() {
		return new ArrayList<IManageableElement>(elements);
	}

	public synchronized void registerElement(IManageableElement element, Object factory) throws DuplicateObjectIdException {
		if (elements.contains(element))
			throw new DuplicateObjectIdException("Already registered: " + element.getObjectID());
		element.setObjectID(nextObjectID++);
		elements.add(element);
	}

	public synchronized void unregisterElement(IManageableElement element) {
		elements.remove(element);
	}

	/** Forgets every element, for a host that starts again in the same process. */
	public synchronized void clear() {
		elements.clear();
	}
}
