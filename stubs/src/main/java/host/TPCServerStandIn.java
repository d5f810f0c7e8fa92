/*
 * Stand-in for the TPC server: serves the disk and fabric manager services over TCP on the loopback
 * address, from a properties file, and starts the TPC database stand-in (an H2 TCP server).
 * Keys: port, user, password; subsystems and fabrics (comma lists); fabric.<id>.switches;
 * <kind>.<id>.<ATTRIBUTE> for kind subsystem, pool, volume or switch;
 * subsystem.<id>.connection (an SSConnectionInfoStatus); database.name, database.user,
 * database.password, database.port. OPERATIONAL_STATUS is an Integer, and so are a switch's
 * CONSOLIDATED_STATUS and PROPAGATED_STATUS; the other attributes are Shorts. A call with another
 * user or password is refused with NotAuthorizedException. An id asked for in another letter case
 * than the data holds it (the plug-in asks by the caching service's Name) is answered all the same.
 */
package host;

import com.ibm.tpc.common.api.TPCServerException;
import com.ibm.tpc.common.api.napi.SSConnectionInfoStatus;
import com.ibm.tpc.disk.api.IDiskManagerService;
import com.ibm.tpc.fabric.api.IFabricManagerService;
import com.tivoli.sanmgmt.middleware.data.NotAuthorizedException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;

import org.h2.tools.Server;

public class TPCServerStandIn implements IDiskManagerService, IFabricManagerService, Closeable {
	private final Properties data = new Properties();
	private final ServerSocket serverSocket;
	private Server database;

	public TPCServerStandIn(File properties, File databaseFolder) throws IOException, SQLException {
		try (InputStream in = new FileInputStream(properties)) {
			data.load(in);
		}
		serverSocket = new ServerSocket(Integer.parseInt(data.getProperty("port")), 50, InetAddress.getLoopbackAddress());
		if (data.getProperty("database.port") != null)
			startDatabase(databaseFolder);
		Thread acceptor = new Thread(this::serve, "TPCServerStandIn");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Creates the database with its user beforehand, so that H2 itself refuses other credentials. */
	private void startDatabase(File folder) throws SQLException {
		String user = data.getProperty("database.user");
		String password = data.getProperty("database.password");
		String path = new File(folder, data.getProperty("database.name", "TPCDB")).getAbsolutePath();
		try (Connection create = DriverManager.getConnection("jdbc:h2:" + path, user, password)) {
			create.getMetaData();
		}
		database = Server.createTcpServer("-tcpPort", data.getProperty("database.port"), "-baseDir",
				folder.getAbsolutePath()).start();
	}

	private void serve() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread handler = new Thread(() -> handle(socket), "TPCServerStandIn-call");
				handler.setDaemon(true);
				handler.start();
			} catch (IOException e) {
				// closed: the loop ends
			}
		}
	}

	private void handle(Socket socket) {
		try (Socket s = socket) {
			Object[] request = (Object[]) new ObjectInputStream(s.getInputStream()).readObject();
			Object[] answer;
			try {
				answer = new Object[] { true, call((String) request[0], (String) request[1], (Object[]) request[2],
						(String) request[3], (String) request[4]) };
			} catch (InvocationTargetException e) {
				answer = new Object[] { false, e.getCause() };
			} catch (Exception e) {
				answer = new Object[] { false, e };
			}
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(answer);
			out.flush();
		} catch (IOException | ClassNotFoundException e) {
			// a plain connection test, or a client that went away
		}
	}

	private Object call(String service, String method, Object[] args, String user, String password) throws Exception {
		if (!Objects.equals(user, data.getProperty("user")) || !Objects.equals(password, data.getProperty("password")))
			throw new NotAuthorizedException("Login refused for " + user);
		Class<?> serviceInterface = service.equals("DiskManagerService") ? IDiskManagerService.class
				: service.equals("FabricManagerService") ? IFabricManagerService.class : null;
		if (serviceInterface == null)
			throw new TPCServerException("Unknown service " + service);
		for (Method m : serviceInterface.getMethods())
			if (m.getName().equals(method))
				return m.invoke(this, args);
		throw new TPCServerException("Unknown method " + method);
	}

	public void close() throws IOException {
		serverSocket.close();
		if (database != null)
			database.stop();
	}

	private String[] list(String key) {
		String value = data.getProperty(key, "").trim();
		return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
	}

	/** The value of a key as given, else of the key that differs from it in letter case alone. */
	private String property(String key, String fallback) {
		if (data.containsKey(key))
			return data.getProperty(key);
		for (String name : data.stringPropertyNames())
			if (name.equalsIgnoreCase(key))
				return data.getProperty(name);
		return fallback;
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object>[] attributes(String kind, String[] ids, String[] names) {
		HashMap<String, Object>[] result = new HashMap[ids.length];
		for (int i = 0; i < ids.length; i++) {
			result[i] = new HashMap<String, Object>();
			for (String name : names) {
				String value = property(kind + "." + ids[i] + "." + name, null);
				if (value == null)
					continue;
				boolean integer = name.equals("OPERATIONAL_STATUS") || (kind.equals("switch") && name.endsWith("_STATUS"));
				result[i].put(name, integer ? (Object) Integer.valueOf(value) : (Object) Short.valueOf(value));
			}
		}
		return result;
	}

	public String getAPIVersion() {
		return "stand-in";
	}

	public String[] getStorageSubsystems(String filter) {
		return list("subsystems");
	}

	public HashMap<String, Object>[] getStorageSubsystemAttributes(String[] ids, String[] names) {
		return attributes("subsystem", ids, names);
	}

	public HashMap<String, Object>[] getStoragePoolAttributes(String[] ids, String[] names) {
		return attributes("pool", ids, names);
	}

	public HashMap<String, Object>[] getStorageVolumeAttributes(String[] ids, String[] names) {
		return attributes("volume", ids, names);
	}

	public SSConnectionInfoStatus[] testStorageSubsystems(String[] ids) {
		SSConnectionInfoStatus[] result = new SSConnectionInfoStatus[ids.length];
		for (int i = 0; i < ids.length; i++)
			result[i] = SSConnectionInfoStatus.valueOf(property("subsystem." + ids[i] + ".connection", "UNKNOWN"));
		return result;
	}

	public String[] getFabrics(String filter) {
		return list("fabrics");
	}

	public String[] getSwitches(String fabricID, String filter) {
		return list("fabric." + fabricID + ".switches");
	}

	public HashMap<String, Object>[] getSwitchAttributes(String[] ids, String[] names) {
		return attributes("switch", ids, names);
	}
}
