/* Stand-in for the host's event router: takes events for delivery. */
package com.ibm.usmi.services.events;

import com.ibm.usmi.kernel.events.DefaultEvent;

public interface IEventRouterService {
	void queueEvent(DefaultEvent event);
}
