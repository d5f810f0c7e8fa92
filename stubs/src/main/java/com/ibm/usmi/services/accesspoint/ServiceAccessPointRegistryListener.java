/*
 * Stand-in for the host's access point registry listener: creates the access points contributed to
 * one extension point of the extension registry and finds them by protocol.
 */
package com.ibm.usmi.services.accesspoint;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public abstract class ServiceAccessPointRegistryListener {
	private static final Logger logger = Logger.getLogger(ServiceAccessPointRegistryListener.class.getName());
	private final List<IServiceAccessPoint> accessPoints = new ArrayList<IServiceAccessPoint>();

	public abstract String getExtensionID();

	public abstract String getExtensionNamespace();

	/** Creates an access point for each configuration element; one that fails is logged and left out. */
	protected void initialize() {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			logger.severe("No extension registry");
			return;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(getExtensionNamespace() + "." + getExtensionID())) {
			try {
				accessPoints.add((IServiceAccessPoint) element.createExecutableExtension("class"));
			} catch (CoreException | RuntimeException e) {
				logger.log(Level.SEVERE, "Access point " + element.getAttribute("class") + " refused", e);
			}
		}
	}

	public List<IServiceAccessPoint> getServiceAccessPoints() {
		return accessPoints;
	}

	public IServiceAccessPoint getServiceAccessPoint(String protocol) {
		for (IServiceAccessPoint accessPoint : accessPoints)
			if (accessPoint.getProtocol().equals(protocol))
				return accessPoint;
		return null;
	}
}
