/*
 * Covers an endpoint after its registration: its properties, query hints and access points, its
 * refresh when the farm resource changes, and delete for a remote farm and for a local one. Tests
 * change the host's caching service with host.load and rcs.changeResource, then read the endpoint
 * or the caching service. await is used wherever the endpoint updates in the background.
 */
package com.ibm.director.services.endpoint.tpc;

import static com.ibm.director.services.endpoint.tpc.TestHosts.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.services.localsystem.ServerState;
import host.ExampleHost;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** J3, J8, J9: endpoint refresh, properties and delete. */
class LifecycleTest {
	@Test
	void changedFarmRefreshesTheEndpointAndPropertiesComeFromResourceAndDefaults() throws Exception {
		try (ExampleHost host = boot(data(freePort(), freePort()), ServerState.STATE_ACTIVE)) {
			TPCManageableEndpoint farm = (TPCManageableEndpoint) host.endpoint("farm1");
			// The address and host name come from the example data's resources related to farm1.
			// AutoUnlock is checked as a Boolean value object, not as text.
			assertEquals("198.51.100.20", farm.getProperty("IPv4Address", Locale.ROOT).getValue());
			assertArrayEquals(new String[] { "tpc-farm" }, farm.getIPHost());
			assertEquals("StorageEnsemble", farm.getProperty("FarmType", Locale.ROOT).getValue());
			assertEquals(Boolean.TRUE, farm.getProperty("AutoUnlock", Locale.ROOT).getValueObject());
			PropertyHintList hints = farm.getPropertyHintListForQuery();
			// The query hints carry the endpoint's object id as OID and the farm's id as Guid.
			assertEquals(farm.getObjectID(), hints.getAttributeValue("OID"));
			assertEquals("farm1", hints.getAttributeValue("Guid"));
			assertEquals(2, farm.getServiceAccessPoints().size());

			// Loading ip2 and its relation alone does not refresh the endpoint: the next assert
			// still sees one address.
			host.load(List.of("resource IPProtocolEndpoint ip2 IPv6Address=fd00::21", "relation farm1 hosts ip2"));
			assertEquals(1, farm.getIPAddress().length);
			ResourceInstance change = host.find("farm1", Collections.emptyMap());
			// Description is changed only so that changeResource reports farm1 as changed, which
			// starts the refresh.
			change.setProperty(new Property("Description", "second address", 1));
			host.rcs.changeResource(change);
			// The refresh happens in the background, so the test polls for the second address for
			// up to 15 s.
			await(() -> farm.getIPAddress().length == 2);
			assertEquals("fd00::21", farm.getIPAddress()[1]);
		}
	}

	@Test
	void deletingARemoteFarmRemovesTheDevicesOnlyItReaches() throws Exception {
		int port = freePort();
		// sw2 is reached through both the TPC and the CIM access point. Like ss4 in the example
		// data, it must survive the delete.
		try (ExampleHost host = boot(data(port, freePort(), "resource Switch sw2 WWN=200000051E000002 OID=6002",
				"relation sw2 accessedVia sap-tpc", "relation sw2 accessedVia sap-cim"), ServerState.STATE_ACTIVE)) {
			// Granting access registers a listener for the TPC AccessInfo, which delete must
			// unregister.
			assertEquals(0, host.endpoint("farm1").requestAccess("tpcadmin", "Tpc4dmin").get(tpc(port)));
			await(() -> host.tpcListeners.contains(tpc(port)));
			host.endpoint("farm1").delete();
			assertFalse(host.tpcListeners.contains(tpc(port)));
			// These devices are reached only through farm1's TPC access point, so delete removes
			// them.
			for (String removed : new String[] { "ss1", "ss2", "sw1", "fab1", "zs1", "z1", "zm1" })
				assertFalse(exists(host, removed), removed);
			for (String kept : new String[] { "ss4", "sw2" }) {
				// Each kept device loses its accessedVia relation to sap-tpc and keeps only
				// sap-cim.
				ResourceReference[] saps = host.rcs.getRelatedReferences(host.find(kept, Collections.emptyMap()), "accessedVia", null);
				assertArrayEquals(new ResourceReference[] { new ResourceReference(null, "sap-cim", "RemoteServiceAccessPoint") }, saps);
			}
			assertTrue(host.elements.getByGUID("farm1").isEmpty());
		}
	}

	@Test
	void deletingALocalFarmKeepsItsDevices() throws Exception {
		int port = freePort();
		// The appended ip1 line gives farm1 this machine's address, so delete treats the farm as
		// local.
		String local = "resource IPProtocolEndpoint ip1 IPv4Address=" + InetAddress.getLocalHost().getHostAddress();
		try (ExampleHost host = boot(data(port, freePort(), local), ServerState.STATE_ACTIVE)) {
			host.endpoint("farm1").delete();
			for (String kept : new String[] { "ss1", "ss2", "sw1", "fab1", "zm1" })
				assertTrue(exists(host, kept), kept);
			assertTrue(host.elements.getByGUID("farm1").isEmpty());
		}
	}
}
