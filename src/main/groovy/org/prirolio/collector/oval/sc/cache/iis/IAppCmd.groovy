/*
 * Declares two dynamically typed methods taking a session, identifier type, identifier and text
 * parameter; one adds a config section.
 */
package org.prirolio.collector.oval.sc.cache.iis

import org.prirolio.session.intf.ISession

interface IAppCmd {

    def collectAppcmd(ISession session, String identifierType, String identifier, String textParameter)
    def collectAppcmdListConfig(ISession session, String identifierType, String identifier, String section, String textParameter)
}
