/*
 * Shared helpers imported statically by every test. data copies the example data under
 * stubs/example into a new temporary directory. In the copy it substitutes the requested TPC and
 * database ports and this machine's name, then appends extra lines to resources.txt. boot starts
 * an ExampleHost on such a directory with its output discarded. await, property and exists read
 * the host's state for assertions.
 */
package com.ibm.director.services.endpoint.tpc;

import static org.junit.jupiter.api.Assertions.fail;

import com.ibm.sysmgmt.resource.collection.Property;
import host.ExampleHost;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Boots the example host on a copy of the example data, with the tests' own ports and lines. */
final class TestHosts {
	/**
	 * The TPC and database access point class ids, used as AccessClass values and for registry
	 * lookups.
	 */
	static final String TPC_CLASS = "com.ibm.director.services.endpoint.tpc.tpcsap";
	static final String DB_CLASS = "com.ibm.director.services.endpoint.tpc.tpcdbsap";

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port. The socket is closed at once, so the port stays
		// free only until something else binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The example data with these ports, this machine's name as SystemId, and extra resource file lines. */
	static File data(int tpcPort, int dbPort, String... extraLines) throws IOException {
		Path from = Path.of("stubs/example");
		Path to = Files.createTempDirectory("tpc-test");
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk lists a directory before its contents, so each directory exists before
			// its files are written.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
					continue;
				}
				// A plain text replace on every file. Every 9550 becomes tpcPort and every 50000
				// becomes dbPort, even inside a longer number. SystemId=vm becomes this machine's
				// host name.
				String text = Files.readString(path).replace("9550", String.valueOf(tpcPort))
						.replace("50000", String.valueOf(dbPort))
						.replace("SystemId=vm", "SystemId=" + InetAddress.getLocalHost().getHostName());
				Files.writeString(target, text);
			}
		}
		// Appends without CREATE, so the copied data must contain resources.txt. With no extra
		// lines nothing is written.
		Files.write(to.resolve("resources.txt"), List.of(extraLines), java.nio.file.StandardOpenOption.APPEND);
		return to.toFile();
	}

	static ExampleHost boot(File data, int startupState) throws Exception {
		// The host's output goes to a stream that discards it.
		return new ExampleHost(data, startupState, new PrintStream(OutputStream.nullOutputStream()));
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 150 checks, 100 ms apart, which is about 15 s in all.
		for (int i = 0; i < 150; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("condition not met in 15 s");
	}

	/** The value of a resource's property in the host's caching service, null for none. */
	static String property(ExampleHost host, String id, String name) {
		try {
			Property property = host.find(id, Collections.emptyMap()).getProperty(name);
			return property == null ? null : property.getValue();
		} catch (Exception e) {
			return null;
		}
	}

	static boolean exists(ExampleHost host, String id) {
		try {
			// find throws when no resource has this id, and exists turns that into false.
			host.find(id, Collections.emptyMap());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static String tpc(int port) {
		// The AccessInfo form, with a trailing slash, under which the TPC access point and its
		// credentials are keyed.
		return "http://127.0.0.1:" + port + "/";
	}
}
