package com.ibm.director.services.endpoint.tpc;

import static com.ibm.director.services.endpoint.tpc.TestHosts.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.director.services.storage.common.CredentialUtil;
import com.ibm.director.services.storage.common.devices.DeviceMappingService;
import com.ibm.lwi.security.interfaces.IEncryptionServices;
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
	private static long statusThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("TPCServerStatusThread")).count();
	}

	@Test
	void startRunsStatusMonitorLiteQueryCredentialSyncAndMigrationOnce() throws Exception {
		int port = freePort();
		String remote = "http://198.51.100.30:" + port + "/";
		long before = statusThreads();
		File data = data(port, freePort(),
				"resource RemoteServiceAccessPoint sap-remote AccessClass=" + TPC_CLASS + " AccessInfo=" + remote,
				"relation farm2 accessedVia sap-remote", "device " + remote + " tpcadmin OldRemote",
				"resource StorageSubsystem ss5 Name=V7K OID=2005",
				"resource RemoteServiceAccessPoint sap-ssh4 AccessClass=com.ibm.usmi.systems.accesspoint.ssh.sshsap AccessInfo=http://198.51.100.40:22",
				"relation ss5 hosts sap-ssh4");
		try (ExampleHost host = boot(data, ServerState.STATE_KERNEL_EXTENSION_POINTS_REGISTERED)) {
			assertEquals(before + 1, statusThreads());
			// J11: the outdated credential on this machine's address is replaced, and the lite query succeeds with it
			await(() -> "22".equals(property(host, "ss1", "OperatingState")));
			assertEquals("Tpc4dmin", new String(DeviceMappingService.getInstance().getPassword(tpc(port))));
			assertEquals("OldRemote", new String(DeviceMappingService.getInstance().getPassword(remote)));
			// J12: the bare IPv6 SSH access point is rewritten, its credential moved, the flag set
			File flags = new File(host.root, "proddata/storagemgr/StorageDataMigrate.properties");
			await(() -> read(flags).contains("ssh.ipv6.update=1"));
			assertEquals("http://[fd00::10]:22/", property(host, "sap-ssh", "AccessInfo"));
			assertEquals("http://[fd00::10]:22/", property(host, "sap-ssh", "Name"));
			assertEquals("sshadmin", CredentialUtil.getCredentials("http://[fd00::10]:22/", 2).get("CRED_UID"));
			assertNull(CredentialUtil.getCredentials("http://fd00::10:22", 2));
			assertEquals("http://198.51.100.40:22", property(host, "sap-ssh4", "AccessInfo"));
			// J1: further services start neither a second monitor nor a second lite query
			host.context.registerService(IEncryptionServices.class.getName(), (IEncryptionServices) s -> s, null);
			host.context.registerService(IEventRouterService.class.getName(), (IEventRouterService) e -> host.events.add(e), null);
			Thread.sleep(500);
			assertEquals(before + 1, statusThreads());
			assertEquals(1, host.events.stream().filter(e -> e.getObjectID() == 2001).count());
			// after stop, no service arrival starts the monitor again
			host.activator.stop(host.context);
			assertNull(Activator.getDefault());
			host.context.registerService(IEventRouterService.class.getName(), (IEventRouterService) e -> host.events.add(e), null);
			assertEquals(before + 1, statusThreads());
		}
	}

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
			assertEquals(String.valueOf(farm1.getObjectID()), property(host, "farm1", "OID"));
			assertTrue(host.elements.getByGUID("farm2").isEmpty());
			assertNull(property(host, "farm2", "OID"));
			host.load(List.of("resource Farm farm3 Name=third FarmType=StorageEnsemble"));
			await(() -> property(host, "farm3", "OID") != null);
			assertEquals("farm3", host.factory.getElement(Long.parseLong(property(host, "farm3", "OID"))).getGUID());
			assertTrue(host.factory.getElement(farm1.getObjectID()) instanceof TPCManageableEndpoint);
			assertNull(host.factory.getElement(-1));
		}
	}

	@Test
	void registryListenersFindBothAccessPointsAndRefuseBadWeights() throws Exception {
		String pluginXml = new String(getClass().getResourceAsStream("/plugin.xml").readAllBytes(), StandardCharsets.UTF_8);
		ExampleHost.installRegistry(pluginXml);
		for (ServiceAccessPointRegistryListener listener : List.of(new TPCServiceAccessPointRegistryListener(),
				new TPCDatabaseServiceAccessPointRegistryListener())) {
			assertEquals(50, listener.getServiceAccessPoint(TPC_CLASS).getWeighting());
			assertEquals(60, listener.getServiceAccessPoint(TPC_CLASS).getWeighting(TPCServiceAccessPoint.WEIGHT_TYPE_ACCESS));
			assertEquals(70, listener.getServiceAccessPoint(TPC_CLASS).getWeighting(TPCServiceAccessPoint.WEIGHT_TYPE_QUERY));
			assertEquals(20, listener.getServiceAccessPoint(DB_CLASS).getWeighting());
			assertEquals(40, listener.getServiceAccessPoint(DB_CLASS).getWeighting(TPCDatabaseServiceAccessPoint.WEIGHT_TYPE_QUERY));
		}
		ExampleHost.installRegistry(pluginXml.replace("queryweight=\"40\"", "queryweight=\"forty\""));
		ServiceAccessPointRegistryListener refused = new TPCDatabaseServiceAccessPointRegistryListener();
		assertNull(refused.getServiceAccessPoint(DB_CLASS));
		assertNotNull(refused.getServiceAccessPoint(TPC_CLASS));
		assertEquals(40, new TPCDatabaseServiceAccessPoint().getWeighting(TPCDatabaseServiceAccessPoint.WEIGHT_TYPE_QUERY));
	}
}
