/*
 * Declares a probe: whether it applies to a session, and the collection of its object's items.
 */
package org.prirolio.collector.oval.sc.probe

import org.prirolio.session.intf.ISession

interface IProbe {

    boolean isApplicable(ISession session)
    void probe(ISession session, def componentRepository, def ovalVariables)
}
