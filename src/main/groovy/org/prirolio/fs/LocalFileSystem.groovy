/*
 * This machine's file system. collectUsingFilepaths gives a working file, a map holding its
 * filepath, for each listed path that exists; collectFileItems sets on each its mTime, the last
 * modification, and dDiff, the whole days since then.
 */
package org.prirolio.fs

import org.prirolio.evaluator.OperationEnumeration

class LocalFileSystem {

    def collectUsingFilepaths(def filepaths, OperationEnumeration operation) {
        filepaths.findAll { new File(it).exists() }.collect { [filepath: it] }
    }

    void collectFileItems(def workingFiles) {
        workingFiles.each { f ->
            def modified = new File(f.filepath).lastModified()
            f.mTime = new Date(modified)
            f.dDiff = (long) ((System.currentTimeMillis() - modified) / 86400000L)
        }
    }
}
