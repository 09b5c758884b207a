/*
 * Declares a session to a target host: its environment, commands run on it, tool lookup, its
 * temporary folder and file system, item ids, and the caches its probes share, by name.
 */
package org.prirolio.session.intf

import org.prirolio.session.impl.CommandResult

interface ISession {

    Map getEnvironment()

    /**
     * The list is a program and its arguments, or one whole command line.
     */
    CommandResult execute(List command)

    def executeForJson(List command)

    def getNextItemId()

    /**
     * The tool's path on the target, or null when it has none.
     */
    def whereIs(String name)

    String getConnectionTmpPathname()

    def getFileSystem()

    void setFileSystem(def fileSystem)

    boolean isWindows()

    Map getCaches()
}
