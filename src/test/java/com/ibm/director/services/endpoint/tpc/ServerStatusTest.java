/*
 * Tests the TPC server status monitor in two ways. The first uses the monitor the plug-in starts
 * at boot. The second builds a TPCServerStatus directly from the host's elements and caching
 * service, a fixed ACTIVE server state and a Base64 decoder. That second test rewrites the
 * database.properties override between two calls to show that the status depends on the stored
 * database credentials.
 */
package com.ibm.director.services.endpoint.tpc;

import static com.ibm.director.services.endpoint.tpc.TestHosts.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.lwi.security.interfaces.IEncryptionServices;
import com.ibm.usmi.services.localsystem.ServerState;
import host.ExampleHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** J10: the TPC server status monitor. */
class ServerStatusTest {
	@Test
	void monitorFindsTheServerActiveAndLiteQueriesThisHostsFarms() throws Exception {
		// the monitor always polls this machine's address on port 9550; ACTIVE skips the startup lite query
		try (ExampleHost host = boot(data(9550, freePort(), "device " + tpc(9550) + " tpcadmin Tpc4dmin"), ServerState.STATE_ACTIVE)) {
			// OperatingState 22 on ss1 is what a successful lite query writes.
			await(() -> "22".equals(property(host, "ss1", "OperatingState")));
		}
	}

	@Test
	void wrongPasswordIsNotActive() throws Exception {
		int port = freePort();
		try (ExampleHost host = boot(data(port, freePort()), ServerState.STATE_ACTIVE)) {
			// Stands in for the encryption service by Base64-decoding, so the override file can
			// hold the password as Base64 text.
			IEncryptionServices base64 = encoded -> new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
			TPCServerStatus status = new TPCServerStatus(host.elements, () -> ServerState.STATE_ACTIVE, host.rcs, base64);
			// The first three arguments are empty and only the port is given. With the example
			// data's credentials the server counts as ACTIVE.
			assertEquals(TPCServerStatus.TPC_SERVER_STATUS_ACTIVE, status.getTPCServerStatus("", "", "", String.valueOf(port)));
			File settings = new File(host.root, "lwi/conf/overrides/database.properties");
			String wrong = Base64.getEncoder().encodeToString("wrong".getBytes(StandardCharsets.UTF_8));
			// Overrides rcs.dbpassword with the Base64 form of a wrong password. The next status
			// is PENDING instead of ACTIVE.
			Files.writeString(settings.toPath(), "rcs.dbuser=tpcadmin\nrcs.dbpassword=" + wrong + "\n");
			assertEquals(TPCServerStatus.TPC_SERVER_STATUS_PENDING, status.getTPCServerStatus("", "", "", String.valueOf(port)));
		}
	}
}
