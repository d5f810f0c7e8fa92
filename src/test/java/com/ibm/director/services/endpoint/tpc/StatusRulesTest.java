/*
 * Unit tests of the mappings the lite query uses: TPC operational status bits to an operating
 * state, communication status text to a state, and query result codes to a collection status. They
 * also test the pool and volume status loaders, which fetch attributes through
 * IDiskManagerService. A dynamic proxy stands in for that service, so no server is involved.
 */
package com.ibm.director.services.endpoint.tpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.tpc.disk.api.IDiskManagerService;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J15: the status rules the lite query rests on. */
class StatusRulesTest {
	private final TPCServiceAccessPoint accessPoint = new TPCServiceAccessPoint();

	@Test
	void operationalStatusTakesTheFirstSetBit() {
		// 12 has bits 4 and 8 set and gives 20, which is bit 4's state. 40 has bits 8 and 32 and
		// gives 22, which is bit 8's state. 5 has bit 1 set first and gives 0, the same as no bit
		// at all. 262144 is bit 18 alone and gives 19.
		assertEquals(20, accessPoint.translateOperationalStatus(12));
		assertEquals(22, accessPoint.translateOperationalStatus(40));
		assertEquals(0, accessPoint.translateOperationalStatus(5));
		assertEquals(0, accessPoint.translateOperationalStatus(0));
		assertEquals(19, accessPoint.translateOperationalStatus(262144));
	}

	@Test
	void onlySuccessIsCommunicationOk() {
		// Only SUCCESS gives 2. Any other text, null included, gives 3.
		assertEquals(2, accessPoint.translateCommStatus("SUCCESS"));
		assertEquals(3, accessPoint.translateCommStatus("UNKNOWN"));
		assertEquals(3, accessPoint.translateCommStatus(null));
	}

	@Test
	void queryResultsMapToCollectionStatus() {
		// Pairs of a query result and its expected overall status. The unmapped codes 0 and 99
		// give 5, the same as 1.
		int[][] pairs = { { 1, 5 }, { 2, 6 }, { 3, 3 }, { 4, 7 }, { 0, 5 }, { 99, 5 } };
		for (int[] pair : pairs)
			assertEquals(pair[1], TPCQueryReturnResult.getResourceCollectionStatus(pair[0]).getOverallStatus());
	}

	@Test
	void loaderPairsIdsWithAttributesByPosition() throws Exception {
		IDiskManagerService disk = (IDiskManagerService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDiskManagerService.class }, (proxy, method, args) -> {
					String[] ids = (String[]) args[0];
					List<String> asked = Arrays.asList((String[]) args[1]);
					HashMap<?, ?>[] answer = new HashMap[ids.length];
					for (int i = 0; i < ids.length; i++) {
						HashMap<String, Object> attributes = new HashMap<String, Object>();
						attributes.put("OPERATIONAL_STATUS", 4 << i);
						attributes.put("CONSOLIDATED_STATUS", (short) i);
						attributes.put("PROPAGATED_STATUS", (short) (i + 1));
						attributes.keySet().retainAll(asked);
						answer[i] = attributes;
					}
					return answer;
				});
		TPCPoolStatusLoader loader = new TPCPoolStatusLoader(disk, new String[] { "P0", "P1" });
		// P1 is at index 1, so its operational status is 4<<1 = 8 and its propagated status is 2.
		// P0 at index 0 has consolidated status 0. This shows ids and results are paired by
		// position.
		assertEquals(8, loader.getOperationalStatus("P1"));
		assertEquals((short) 0, loader.getConsolidatedStatus("P0"));
		assertEquals((short) 2, loader.getPropogatedStatus("P1"));
		assertEquals((short) 2, new TPCVolumeStatusLoader(disk, new String[] { "V0", "V1" }).getPropogatedStatus("V1"));
		// An empty id array gives an empty set of pool ids.
		assertTrue(new TPCPoolStatusLoader(disk, new String[0]).getPoolIds().isEmpty());
	}
}
