/*
 * Tests access to the TPC server through farm1: requestAccess and the listener it registers,
 * revokeAccess over both access points, the lite query with the status properties and events it
 * writes, and the severities of TPCEventGenerator. Each test boots the example host with free
 * ports. Between calls, tests store or remove credentials in DeviceMappingService and read results
 * back from the caching service or the host's recorded events.
 */
package com.ibm.director.services.endpoint.tpc;

import static com.ibm.director.services.endpoint.tpc.TestHosts.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.director.events.tpc.TPCEventGenerator;
import com.ibm.director.services.storage.common.devices.DeviceMappingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import host.ExampleHost;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** J4, J5, J6, J14: access to the TPC server, the lite query, revoke and events. */
class TPCAccessTest {
	@Test
	void requestAccessGrantsTheRightPasswordAndRegistersTheListener() throws Exception {
		int port = freePort();
		try (ExampleHost host = boot(data(port, freePort()), ServerState.STATE_ACTIVE)) {
			IManageableEndpoint farm = host.endpoint("farm1");
			// A wrong password gives 2 and registers no listener.
			assertEquals(2, farm.requestAccess("tpcadmin", "wrong").get(tpc(port)));
			assertTrue(host.tpcListeners.isEmpty());
			assertEquals(0, farm.requestAccess("tpcadmin", "Tpc4dmin").get(tpc(port)));
			// The listener is registered in the background after a granted request, so the test
			// waits for it.
			await(() -> host.tpcListeners.contains(tpc(port)));
			assertEquals("tpcadmin", DeviceMappingService.getInstance().getUsername(tpc(port)));
			// revokeAccess answers for the TPC and the database access point, each with 0. The
			// database key is sap-db's AccessInfo.
			assertEquals(Map.of(tpc(port), 0, property(host, "sap-db", "AccessInfo"), 0), farm.revokeAccess());
		}
	}

	@Test
	void liteQueryWritesStatusesAndSendsEvents() throws Exception {
		int port = freePort();
		File data = data(port, freePort());
		// ss1's Name differs in letter case from its TPC id DS8K-1; ss1's first pool and volume have no Name
		Path resources = data.toPath().resolve("resources.txt");
		// Adds pool0 and vol0 under ss1, ahead of pool1 and vol1, so the query also meets
		// resources that have no Name.
		Files.writeString(resources, Files.readString(resources).replace("Name=DS8K-1", "Name=ds8k-1")
				.replace("resource StoragePool pool1", "resource StoragePool pool0 OID=3000\nresource StorageVolume vol0 OID=4000\nresource StoragePool pool1")
				.replace("relation ss1 hosts pool1", "relation ss1 hosts pool0\nrelation ss1 hosts pool1")
				.replace("relation ss1 contains vol1", "relation ss1 contains vol0\nrelation ss1 contains vol1"));
		try (ExampleHost host = boot(data, ServerState.STATE_ACTIVE)) {
			IManageableEndpoint farm = host.endpoint("farm1");
			for (String unnamed : new String[] { "pool0", "vol0" }) {
				ResourceInstance resource = host.find(unnamed, Collections.emptyMap());
				// Clears Name in the caching service after boot.
				resource.setProperty(new Property("Name", null, 1));
				host.rcs.changeResource(resource);
			}
			// Stores the credentials directly, without requestAccess.
			DeviceMappingService.getInstance().setCredential(tpc(port), "tpcadmin", "Tpc4dmin");
			// Drops the events from boot so that only this query's events are checked.
			host.events.clear();
			assertEquals(5, farm.query(2, "farm1", null).get(tpc(port)));
			assertEquals("22", property(host, "ss1", "OperatingState"));
			assertEquals("1", property(host, "ss1", "CONSOLIDATED_STATUS"));
			assertEquals("1", property(host, "ss1", "PROPAGATED_STATUS"));
			assertEquals("2", property(host, "ss1", "CommunicationState"));
			// ss2's communication status is not SUCCESS, so it gets 3.
			assertEquals("3", property(host, "ss2", "CommunicationState"));
			// ss3 gets no OperatingState at all.
			assertNull(property(host, "ss3", "OperatingState"));
			assertEquals("20", property(host, "pool1", "OperatingState"));
			assertEquals("22", property(host, "vol1", "OperatingState"));
			assertEquals("2", property(host, "vol1", "CONSOLIDATED_STATUS"));
			assertEquals("0", property(host, "sw1", "PROPAGATED_STATUS"));
			// the SVC subsystem with SSH and firmware 6.4.1 sends its own events
			Set<Long> sources = host.events.stream().map(e -> e.getObjectID()).collect(Collectors.toSet());
			// Events come from exactly these four object ids.
			assertEquals(Set.of(2001L, 3001L, 4001L, 6001L), sources);

			// Query types 1 and 3 answer 5 and 4.
			assertEquals(5, farm.query(1, "farm1", null).get(tpc(port)));
			assertEquals(4, farm.query(3, "farm1", null).get(tpc(port)));
			DeviceMappingService.getInstance().removeCredentials(tpc(port));
			// Without stored credentials, query type 2 answers 7.
			assertEquals(7, farm.query(2, "farm1", null).get(tpc(port)));
			DeviceMappingService.getInstance().setCredential(tpc(port), "tpcadmin", "Tpc4dmin");
			// Closes the TPC server and waits until connecting to its port is refused, so the next
			// query cannot reach it.
			host.tpcServer.close();
			await(() -> {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					return false;
				} catch (IOException refused) {
					return true;
				}
			});
			// An unreachable server gives 3 and sets 3 as the CommunicationState of sap-tpc.
			assertEquals(3, farm.query(2, "farm1", null).get(tpc(port)));
			assertEquals("3", property(host, "sap-tpc", "CommunicationState"));
		}
	}

	@Test
	void eventSeverityFollowsTheTPCStatus() throws Exception {
		try (ExampleHost host = boot(data(freePort(), freePort()), ServerState.STATE_ACTIVE)) {
			ResourceInstance volume = new ResourceInstance(null, "v9", "StorageVolume");
			volume.setProperty(new Property("OID", 77L, 8));
			// Statuses paired by position with their expected severities: 2→1, 1→3, 0→4, -1→5,
			// 3→5, 4→3.
			short[] statuses = { 2, 1, 0, -1, 3, 4 };
			int[] severities = { 1, 3, 4, 5, 5, 3 };
			for (int i = 0; i < statuses.length; i++) {
				TPCEventGenerator.generateEvent(volume, statuses[i]);
				assertEquals(severities[i], host.events.get(host.events.size() - 1).getSeverity());
				assertEquals("StorageVolume", host.events.get(host.events.size() - 1).getComponentType());
			}
			// The second-to-last event came from status 3, the fifth entry.
			assertEquals("The StorageVolume is not detectable.", host.events.get(host.events.size() - 2).getDescription());
		}
	}
}
