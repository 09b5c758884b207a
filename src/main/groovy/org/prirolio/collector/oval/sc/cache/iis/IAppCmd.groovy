/*
 * Declares two dynamically typed methods taking a session, site, app and command; one adds a
 * config path.
 */
package org.prirolio.collector.oval.sc.cache.iis

import org.prirolio.session.intf.ISession

interface IAppCmd {

    def collectAppcmd(ISession session, String siteName, String appName, String command)
    def collectAppcmdListConfig(ISession session, String siteName, String appName, String command, String configPath)
}
