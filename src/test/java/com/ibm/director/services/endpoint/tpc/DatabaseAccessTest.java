/*
 * Tests database access two ways: through the farm endpoint, and through a
 * TPCDatabaseServiceAccessPoint built directly. Each test boots the example host on a temporary
 * copy of the example data, with its own free database port. It then reads the return codes that
 * requestAccess, query and revokeAccess give for the database AccessInfo. The second test edits
 * the eTPC configuration on disk between calls to see which port the access point falls back to.
 */
package com.ibm.director.services.endpoint.tpc;

import static com.ibm.director.services.endpoint.tpc.TestHosts.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.localsystem.ServerState;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import host.ExampleHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** J7: access to the TPC database. */
class DatabaseAccessTest {
	@Test
	void requestAccessConnectsWithTheDatabaseCredentials() throws Exception {
		int dbPort = freePort();
		try (ExampleHost host = boot(data(freePort(), dbPort), ServerState.STATE_ACTIVE)) {
			IManageableEndpoint farm = host.endpoint("farm1");
			String database = "http://127.0.0.1:" + dbPort + "/";
			// The result maps each access point's AccessInfo to a code: 2 for the wrong password,
			// 0 once the right one is given.
			assertEquals(2, farm.requestAccess("db2inst1", "wrong").get(database));
			assertEquals(0, farm.requestAccess("db2inst1", "Db2pass1").get(database));
			// After access is granted, query type 1 answers 5 for the database access point.
			assertEquals(5, farm.query(1, "farm1", null).get(database));
			assertEquals(0, farm.revokeAccess().get(database));
		}
	}

	@Test
	void embeddedPortAndPortHintReachTheDatabase() throws Exception {
		int dbPort = freePort();
		// The port was free when chosen and nothing listens on it. So this AccessInfo cannot be
		// reached, and any success must come from a fallback port.
		String nothingListens = "http://127.0.0.1:" + freePort() + "/";
		try (ExampleHost host = boot(data(freePort(), dbPort), ServerState.STATE_ACTIVE)) {
			TPCDatabaseServiceAccessPoint accessPoint = new TPCDatabaseServiceAccessPoint();
			// These hints carry only Guid and no Port, so the request has to take its port from
			// elsewhere.
			PropertyHintList noHints = new PropertyHintList(new String[] { "Guid" }, new int[] { 1 });
			// on this machine the fallback is TPC.Database.Port of the eTPC configuration
			assertEquals(0, accessPoint.requestAccess(nothingListens, "db2inst1", "Db2pass1", noHints));
			File config = new File(host.root, "proddata/etpc/InstallVariable.properties");
			// Replaces the database port with 1 in InstallVariable.properties. The configuration
			// is read again on each request, so the next call already sees the broken port and
			// fails with 2.
			Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(String.valueOf(dbPort), "1"));
			assertEquals(2, accessPoint.requestAccess(nothingListens, "db2inst1", "Db2pass1", noHints));
			PropertyHintList port = new PropertyHintList(new String[] { "Port" }, new int[] { 1 });
			// A Port hint with the real database port succeeds even though the configured port is
			// broken.
			port.setAttributeValue("Port", String.valueOf(dbPort));
			assertEquals(0, accessPoint.requestAccess(nothingListens, "db2inst1", "Db2pass1", port));
		}
	}
}
