/*
 * Replacement for the TPC middleware's service registry: bind gives a proxy whose every call is
 * sent over TCP to the TPC server, with the context's user and password. A request is the
 * serialized array {service, method, arguments, user, password}; the answer is {true, result} or
 * {false, exception}. A call that cannot reach the server throws TPCRemoteException.
 */
package com.tivoli.sanmgmt.middleware.data;

import com.ibm.tpc.common.api.TPCRemoteException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ServiceRegistry {
	public static Object bind(String host, int port, String service, Class<?> serviceInterface,
			SecurityContext context, int timeout, boolean secure) {
		return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] { serviceInterface },
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.getName().equals("equals") ? proxy == args[0]
								: method.getName().equals("hashCode") ? System.identityHashCode(proxy)
										: service + "@" + host + ":" + port;
					Object[] answer;
					try (Socket socket = new Socket()) {
						socket.connect(new InetSocketAddress(host, port), timeout);
						socket.setSoTimeout(timeout);
						ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
						out.writeObject(new Object[] { service, method.getName(), args, context.getUserName(), context.getPassword() });
						out.flush();
						answer = (Object[]) new ObjectInputStream(socket.getInputStream()).readObject();
					} catch (IOException e) {
						throw new TPCRemoteException("TPC server " + host + ":" + port + " not reached", e);
					}
					if (Boolean.TRUE.equals(answer[0]))
						return answer[1];
					throw (Throwable) answer[1];
				});
	}
}
