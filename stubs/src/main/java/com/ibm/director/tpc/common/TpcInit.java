/*
 * Replacement for the TPC client's setup helper: parses access info, binds and logs in the disk and
 * fabric manager proxies (cached per access info and user; another password logs in again), and
 * tells whether an address is this machine's. The call timeout in milliseconds is the system property tpc.timeout (30000).
 */
package com.ibm.director.tpc.common;

import com.ibm.tpc.common.api.TPCRemoteException;
import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.tpc.fabric.api.IFabricManagerService;
import com.tivoli.sanmgmt.middleware.data.NotAuthorizedException;
import com.tivoli.sanmgmt.middleware.data.ServiceRegistry;
import com.tivoli.sanmgmt.middleware.data.UserSecurityContext;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TpcInit {
	private static final Map<String, Object[]> proxies = new HashMap<String, Object[]>();

	/** "http://host:port/" gives {host, "port/"}: the port as written; no port gives {host}. */
	public static String[] getIPAddressAndPort(String accessInfo) {
		String rest = accessInfo.contains("://") ? accessInfo.substring(accessInfo.indexOf("://") + 3) : accessInfo;
		int colon = rest.lastIndexOf(':');
		if (colon < 0 || rest.lastIndexOf(']') > colon)
			return new String[] { rest.endsWith("/") ? rest.substring(0, rest.length() - 1) : rest };
		return new String[] { rest.substring(0, colon), rest.substring(colon + 1) };
	}

	public static IDiskManagerService getDiskProxy(String user, String password, String accessInfo) throws TPCRemoteException {
		return (IDiskManagerService) getProxy(user, password, accessInfo, "DiskManagerService", IDiskManagerService.class);
	}

	public static IFabricManagerService getFabricProxy(String user, String password, String accessInfo) throws TPCRemoteException {
		return (IFabricManagerService) getProxy(user, password, accessInfo, "FabricManagerService", IFabricManagerService.class);
	}

	private static synchronized Object getProxy(String user, String password, String accessInfo, String service,
			Class<?> serviceInterface) throws TPCRemoteException {
		String key = service + " " + accessInfo + " " + user;
		Object[] cached = proxies.get(key);
		if (cached != null && Objects.equals(cached[1], password))
			return cached[0];
		String[] hostAndPort = getIPAddressAndPort(accessInfo);
		if (hostAndPort.length < 2)
			throw new TPCRemoteException("No port in " + accessInfo, null);
		Object proxy = ServiceRegistry.bind(hostAndPort[0], Integer.parseInt(hostAndPort[1].replace("/", "")), service,
				serviceInterface, new UserSecurityContext(user, password), getTimeout(), false);
		try {
			if (proxy instanceof IDiskManagerService)
				((IDiskManagerService) proxy).getAPIVersion();
			else
				((IFabricManagerService) proxy).getAPIVersion();
		} catch (NotAuthorizedException e) {
			throw new TPCRemoteException("Login refused for " + user, e);
		}
		proxies.put(key, new Object[] { proxy, password });
		return proxy;
	}

	public static synchronized void clearCachedData() {
		proxies.clear();
	}

	/** True when the address is one of this machine's. */
	public static boolean isStorageControl(String ipAddress) {
		try {
			InetAddress address = InetAddress.getByName(ipAddress);
			return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public static int getTimeout() {
		return Integer.getInteger("tpc.timeout", 30000);
	}
}
