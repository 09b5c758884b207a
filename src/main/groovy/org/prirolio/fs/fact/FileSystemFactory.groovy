/*
 * Gives the file system of a session's target, which for every session here is this machine.
 */
package org.prirolio.fs.fact

import org.prirolio.fs.LocalFileSystem
import org.prirolio.session.intf.ISession

class FileSystemFactory {

    static def getFileSystem(ISession session, def properties) {
        return new LocalFileSystem()
    }
}
