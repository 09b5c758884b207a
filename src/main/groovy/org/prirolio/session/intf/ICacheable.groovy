/*
 * Declares a cache that a session's probes share: initialize sets it up, populateCache fills it.
 */
package org.prirolio.session.intf

interface ICacheable {

    void initialize(ISession session)
    void populateCache(ISession session)
}
