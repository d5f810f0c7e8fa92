/* Stand-in for the host's TPC event service: listens for TPC events of the TPC servers named by access info. */
package com.ibm.director.services.event.tpc;

public interface ITPCEventService {
	void registerListener(String accessInfo);

	void unregisterListener(String accessInfo);
}
