/*
 * Checks what the plug-in's start does: one status monitor thread, one lite query, a credential
 * sync for this machine's TPC address, and a one-time migration of SSH access points with bare
 * IPv6 addresses. Other tests here cover endpoint creation for StorageEnsemble farms and access
 * point weights read from plugin.xml. Boot tests start the host in
 * STATE_KERNEL_EXTENSION_POINTS_REGISTERED and wait for the background jobs' effects. They look in
 * the caching service, the device mapping service, the credential store and the migration flag
 * file. The migration failure test boots no host. It wires a StorageDataMigrateTask straight to a
 * caching service that refuses every change.
 */
package com.ibm.director.services.endpoint.tpc;

import static com.ibm.director.services.endpoint.tpc.TestHosts.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.director.services.endpoint.tpc.task.StorageDataMigrateTask;
import com.ibm.director.services.storage.common.CredentialUtil;
import com.ibm.director.services.storage.common.devices.DeviceMappingService;
import com.ibm.lwi.security.interfaces.IEncryptionServices;
import com.ibm.sysmgmt.resource.caching.MemoryResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.accesspoint.ServiceAccessPointRegistryListener;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import host.ExampleHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J1, J11, J12: the plug-in's start and its background jobs; J2: endpoint creation; J13: access points from plugin.xml. */
class StartTest {
	/**
	 * Counts live threads named TPCServerStatusThread. Tests compare against a count taken before
	 * boot, so monitor threads from other tests in the same JVM do not affect the result.
	 */
	private static long statusThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("TPCServerStatusThread")).count();
	}

	@Test
	void startRunsStatusMonitorLiteQueryCredentialSyncAndMigrationOnce() throws Exception {
		int port = freePort();
		// A TPC access point on another address. Its stored credential OldRemote must survive the
		// sync, which only touches this machine's address.
		String remote = "http://198.51.100.30:" + port + "/";
		long before = statusThreads();
		// ss5's SSH access point has an IPv4 address, so the migration must leave it as it is.
		File data = data(port, freePort(),
				"resource RemoteServiceAccessPoint sap-remote AccessClass=" + TPC_CLASS + " AccessInfo=" + remote,
				"relation farm2 accessedVia sap-remote", "device " + remote + " tpcadmin OldRemote",
				"resource StorageSubsystem ss5 Name=V7K OID=2005",
				"resource RemoteServiceAccessPoint sap-ssh4 AccessClass=com.ibm.usmi.systems.accesspoint.ssh.sshsap AccessInfo=http://198.51.100.40:22",
				"relation ss5 hosts sap-ssh4");
		// The host boots in a state before ACTIVE, so start runs its startup lite query.
		try (ExampleHost host = boot(data, ServerState.STATE_KERNEL_EXTENSION_POINTS_REGISTERED)) {
			// Exactly one monitor thread is added by the boot.
			assertEquals(before + 1, statusThreads());
			// J11: the outdated credential on this machine's address is replaced, and the lite query succeeds with it
			await(() -> "22".equals(property(host, "ss1", "OperatingState")));
			// The sync replaced the credential on this machine's TPC address, while the remote
			// address keeps OldRemote.
			assertEquals("Tpc4dmin", new String(DeviceMappingService.getInstance().getPassword(tpc(port))));
			assertEquals("OldRemote", new String(DeviceMappingService.getInstance().getPassword(remote)));
			// J12: the bare IPv6 SSH access point is rewritten, its credential moved, the flag set
			File flags = new File(host.root, "proddata/storagemgr/StorageDataMigrate.properties");
			// The migration writes its flag file when it finishes. read gives "" until the file
			// exists, so await keeps polling.
			await(() -> read(flags).contains("ssh.ipv6.update=1"));
			assertEquals("http://[fd00::10]:22/", property(host, "sap-ssh", "AccessInfo"));
			assertEquals("http://[fd00::10]:22/", property(host, "sap-ssh", "Name"));
			assertEquals("sshadmin", CredentialUtil.getCredentials("http://[fd00::10]:22/", 2).get("CRED_UID"));
			// No credential is left under the old bare key, so it was moved rather than copied.
			assertNull(CredentialUtil.getCredentials("http://fd00::10:22", 2));
			assertEquals("http://198.51.100.40:22", property(host, "sap-ssh4", "AccessInfo"));
			// J1: further services start neither a second monitor nor a second lite query
			host.context.registerService(IEncryptionServices.class.getName(), (IEncryptionServices) s -> s, null);
			host.context.registerService(IEventRouterService.class.getName(), (IEventRouterService) e -> host.events.add(e), null);
			// No await is possible for something that must not happen, so the test just gives new
			// service arrivals half a second.
			Thread.sleep(500);
			assertEquals(before + 1, statusThreads());
			// Only one event from object id 2001 arrived, so the later services did not start
			// another lite query.
			assertEquals(1, host.events.stream().filter(e -> e.getObjectID() == 2001).count());
			// after stop, no service arrival starts the monitor again
			host.activator.stop(host.context);
			assertNull(Activator.getDefault());
			host.context.registerService(IEventRouterService.class.getName(), (IEventRouterService) e -> host.events.add(e), null);
			assertEquals(before + 1, statusThreads());
		}
	}

	@Test
	void credentialSyncKeepsStoredCredentialsWithoutTheETPCConfiguration() throws Exception {
		int port = freePort();
		File data = data(port, freePort(), "device " + tpc(port) + " tpcadmin Tpc4dmin");
		// Without InstallVariable.properties the eTPC configuration cannot be read. The sync must
		// still keep the stored credential, and the lite query must still succeed.
		Files.delete(data.toPath().resolve("proddata/etpc/InstallVariable.properties"));
		try (ExampleHost host = boot(data, ServerState.STATE_KERNEL_EXTENSION_POINTS_REGISTERED)) {
			await(() -> "22".equals(property(host, "ss1", "OperatingState")));
			assertEquals("Tpc4dmin", new String(DeviceMappingService.getInstance().getPassword(tpc(port))));
		}
	}

	@Test
	void migrationThatCannotChangeTheAccessPointKeepsItsCredentialAndFlag() throws Exception {
		// Uses its own root with the flag at 0 and points twg.directory.root at it. The task then
		// reads and writes this flag file.
		File root = Files.createTempDirectory("tpc-migrate").toFile();
		File flags = new File(root, "proddata/storagemgr/StorageDataMigrate.properties");
		flags.getParentFile().mkdirs();
		Files.writeString(flags.toPath(), "ssh.ipv6.update=0\n");
		System.setProperty("twg.directory.root", root.getPath());
		// changeResource always throws, so the migration can never rewrite the access point.
		MemoryResourceCachingService refusing = new MemoryResourceCachingService() {
			@Override
			public void changeResource(ResourceInstance resource) throws ResourceCachingException {
				throw new ResourceCachingException("refused");
			}
		};
		ResourceInstance subsystem = new ResourceInstance(null, "ss9", "StorageSubsystem");
		ResourceInstance ssh = new ResourceInstance(null, "sap-ssh9", "RemoteServiceAccessPoint");
		ssh.setProperty(new Property("AccessInfo", "http://fd00::9:22", 1));
		RelationshipInstance hosts = new RelationshipInstance(null, "hosts");
		hosts.setSourceReference(subsystem);
		hosts.setTargetReference(ssh);
		ResourceCollection collection = new ResourceCollection();
		collection.addResourceInstance("StorageSubsystem", subsystem);
		collection.addResourceInstance("RemoteServiceAccessPoint", ssh);
		collection.addRelationshipInstance("hosts", hosts);
		refusing.updateResourceCollection(collection);
		// The credential is stored under the bare IPv6 key that a successful migration would move.
		CredentialUtil.saveCredential("http://fd00::9:22", "sshadmin", "/keys/svc_rsa", "passphrase1");
		StorageDataMigrateTask task = new StorageDataMigrateTask();
		task.setRCS(refusing);
		// An ICTS implementation that overrides no methods.
		task.setCTS(new ICTS() {
		});
		task.run();
		// Because the change was refused, the credential stays under the old key and the flag
		// stays at 0.
		assertEquals("sshadmin", CredentialUtil.getCredentials("http://fd00::9:22", 2).get("CRED_UID"));
		assertTrue(read(flags).contains("ssh.ipv6.update=0"));
	}

	/**
	 * Any failure, such as a file that does not exist yet, gives "" instead of an exception.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	void storageEnsembleFarmsGetRegisteredEndpoints() throws Exception {
		try (ExampleHost host = boot(data(freePort(), freePort()), ServerState.STATE_ACTIVE)) {
			IManageableEndpoint farm1 = host.endpoint("farm1");
			// farm1's OID property holds the endpoint's object id as text.
			assertEquals(String.valueOf(farm1.getObjectID()), property(host, "farm1", "OID"));
			// farm2 gets neither an endpoint nor an OID.
			assertTrue(host.elements.getByGUID("farm2").isEmpty());
			assertNull(property(host, "farm2", "OID"));
			// A farm added after boot gets its endpoint in the background. Its OID then resolves
			// through the factory back to farm3.
			host.load(List.of("resource Farm farm3 Name=third FarmType=StorageEnsemble"));
			await(() -> property(host, "farm3", "OID") != null);
			assertEquals("farm3", host.factory.getElement(Long.parseLong(property(host, "farm3", "OID"))).getGUID());
			assertTrue(host.factory.getElement(farm1.getObjectID()) instanceof TPCManageableEndpoint);
			// An unknown object id such as -1 gives null.
			assertNull(host.factory.getElement(-1));
		}
	}

	@Test
	void registryListenersFindBothAccessPointsAndRefuseBadWeights() throws Exception {
		// Reads plugin.xml from the test classpath and installs it as the extension registry both
		// listeners read.
		String pluginXml = new String(getClass().getResourceAsStream("/plugin.xml").readAllBytes(), StandardCharsets.UTF_8);
		ExampleHost.installRegistry(pluginXml);
		for (ServiceAccessPointRegistryListener listener : List.of(new TPCServiceAccessPointRegistryListener(),
				new TPCDatabaseServiceAccessPointRegistryListener())) {
			// Both listener types resolve both access point classes from the same registry, with
			// the same default, access and query weights.
			assertEquals(50, listener.getServiceAccessPoint(TPC_CLASS).getWeighting());
			assertEquals(60, listener.getServiceAccessPoint(TPC_CLASS).getWeighting(TPCServiceAccessPoint.WEIGHT_TYPE_ACCESS));
			assertEquals(70, listener.getServiceAccessPoint(TPC_CLASS).getWeighting(TPCServiceAccessPoint.WEIGHT_TYPE_QUERY));
			assertEquals(20, listener.getServiceAccessPoint(DB_CLASS).getWeighting());
			assertEquals(40, listener.getServiceAccessPoint(DB_CLASS).getWeighting(TPCDatabaseServiceAccessPoint.WEIGHT_TYPE_QUERY));
		}
		// A non-numeric queryweight makes the database listener give null for DB_CLASS, while
		// TPC_CLASS still resolves.
		ExampleHost.installRegistry(pluginXml.replace("queryweight=\"40\"", "queryweight=\"forty\""));
		ServiceAccessPointRegistryListener refused = new TPCDatabaseServiceAccessPointRegistryListener();
		assertNull(refused.getServiceAccessPoint(DB_CLASS));
		assertNotNull(refused.getServiceAccessPoint(TPC_CLASS));
		// An access point created directly, not through the registry, still reports a query weight
		// of 40.
		assertEquals(40, new TPCDatabaseServiceAccessPoint().getWeighting(TPCDatabaseServiceAccessPoint.WEIGHT_TYPE_QUERY));
	}
}
