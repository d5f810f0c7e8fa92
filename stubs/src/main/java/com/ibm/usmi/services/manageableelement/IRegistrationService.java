/* Stand-in for the host's registration service: registers and unregisters manageable elements. */
package com.ibm.usmi.services.manageableelement;

public interface IRegistrationService {
	/** Registers the element and gives it the next object ID. */
	void registerElement(IManageableElement element, Object factory) throws DuplicateObjectIdException;

	void unregisterElement(IManageableElement element);
}
