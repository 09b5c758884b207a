/*
 * Declares a collector that builds an ICacheable for a session, object id and execution id.
 */
package org.prirolio.collector.oval.sc.probe

import org.prirolio.session.intf.ICacheable
import org.prirolio.session.intf.ISession

interface ICachingCollector {

    ICacheable initializeCache(ISession session, String objectId, String executionId, boolean cache)
}
