/*
 * The macOS enrollment and Windows user profile jobs through their stand-ins.
 */
package org.prirolio

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.prirolio.collector.oval.sc.cache.macos.ProfilesCache
import org.prirolio.collector.oval.sc.cache.win.NTUserCache
import org.prirolio.evaluator.StatusEnumeration
import org.prirolio.session.impl.FolderSession

import static org.junit.jupiter.api.Assertions.*

class HostProfilesTest {

    // Each call opens a fresh FolderSession, so caches and item ids never carry over between
    // tests.
    def populate(cache, String folder) {
        def session = new FolderSession(folder)
        cache.initialize(session)
        cache.populateCache(session)
        cache
    }

    @Test
    void profilesCacheReadsEnrollment() {
        // The stub macOS host is expected to give one EXISTS item whose two elements hold string
        // values.
        def item = populate(new ProfilesCache(), "stubs/macos").cache.profiles
        assertEquals(StatusEnumeration.EXISTS, item.status)
        assertEquals([mdm_enrolled: "true", dep_enrolled: "false"], item.elements.collectEntries { [it.name, it.value] })
    }

    @Test
    void profilesCacheWithoutToolDoesNotExist(@TempDir File host) {
        // An empty temporary folder has no bin/, so whereIs finds no tool. Both elements are then
        // expected to hold Constants.VALUE_DOESNOTEXIST.
        def item = populate(new ProfilesCache(), host.path).cache.profiles
        assertEquals(StatusEnumeration.DOES_NOT_EXIST, item.status)
        assertEquals(["(does not exist)"] * 2, item.elements*.value)
    }

    @Test
    void ntuserCacheHoldsEachProfileWithItsFileAge() {
        def ntuser = new File("stubs/windows/Users/bob/NTUSER.DAT")
        // Backdates the stub file in place by ten days and one minute, so the whole-day age
        // truncates to 10: 864,060,000 / 86,400,000 = 10.0007.
        ntuser.setLastModified(System.currentTimeMillis() - 10 * 86400000L - 60000)
        def profiles = populate(new NTUserCache(), "stubs/windows").internalCache
        def bob = profiles["S-1-5-21-1004336348-1177238915-682003330-1002"]
        assertEquals(2, profiles.size())
        assertEquals([ntuser.canonicalPath, "bob", "Standard", "false", 10L],
                [bob.filepath, bob.username, bob.account_type, bob.enabled, bob.days_since_modified])
        // Compares against the time read back from the file, not the time that was set, since the
        // file system may store it more coarsely.
        assertEquals(new Date(ntuser.lastModified()), bob.date_modified)
    }
}
