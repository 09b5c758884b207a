/*
 * Caches, for each Windows user profile, the profile details reported by a helper executable plus
 * its file's modification data. initialize creates the caches, builds the helper command and
 * attaches a file system if the session has none. populateCache relies on all three. It reads the
 * helper's JSON, stats all reported paths in one batch, then stores one map per SID in the
 * internal cache.
 */
package org.prirolio.collector.oval.sc.cache.win

import org.prirolio.collector.oval.sc.cache.CacheBase
import org.prirolio.evaluator.OperationEnumeration
import org.prirolio.fs.fact.FileSystemFactory
import org.prirolio.session.intf.ICacheable
import org.prirolio.session.intf.ISession

class NTUserCache extends CacheBase implements ICacheable {

    def scriptPath

    @Override
    void initialize(ISession session) {
        cacheName = "ntuser"
        internalCacheName = "ntuser-internal"

        createCache(session, cacheName, cacheSizeTiny)
        createInternalCache(session, internalCacheName, cacheSizeTiny)

        scriptPath = ["${session.connectionTmpPathname}ciscat.exe", "collect_profileimagepaths"]

        if (!session.fileSystem) {
            session.fileSystem = FileSystemFactory.getFileSystem(session, cacheProperties)
        }
    }

    @Override
    void populateCache(ISession session) {
        def profileImagePathsJson = session.executeForJson(scriptPath)
        def profileImagePaths = profileImagePathsJson.ntuser_profiles

        //collect file stats
        def filepaths = profileImagePaths*.filepath
        // Paths are matched exactly, and all files are stat'd in a single batch rather than once
        // per profile.
        def workingFiles = session.fileSystem.collectUsingFilepaths(filepaths, OperationEnumeration.EQUALS)

        //get file stats
        session.fileSystem.collectFileItems(workingFiles)

        //populate cache
        profileImagePaths.each {profileImagePath ->
            def cacheMap = [:]
            def sid = profileImagePath.sid
            cacheMap["filepath"] = profileImagePath.filepath
            cacheMap["sid"] = sid
            cacheMap["username"] = profileImagePath.username
            cacheMap["account_type"] = profileImagePath.account_type
            cacheMap["enabled"] = profileImagePath.enabled
            cacheMap["logged_on"] = profileImagePath.logged_on

            def ntuserDatFileItem = workingFiles.find { f -> f.filepath == profileImagePath.filepath}
            cacheMap["date_modified"] = ntuserDatFileItem.mTime
            cacheMap["days_since_modified"] = ntuserDatFileItem.dDiff

            // Keyed by SID, so a repeated SID keeps only the last profile; the public cache is not
            // written here.
            internalCache[sid] = cacheMap
        }
    }
}
