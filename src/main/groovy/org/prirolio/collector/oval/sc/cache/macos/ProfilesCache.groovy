/*
 * Builds one cached macOS item recording whether the machine reports MDM and DEP enrollment.
 * initialize must run first: it creates the cache and looks up the profiles tool's path.
 * populateCache then runs that tool's enrollment status query and scans the output line by line
 * for the two labels. If the tool is not found, the item is marked does-not-exist and both values
 * keep the does-not-exist placeholder.
 */
package org.prirolio.collector.oval.sc.cache.macos

import org.prirolio.assessor.util.Constants
import org.prirolio.collector.oval.sc.Item
import org.prirolio.collector.oval.sc.cache.CacheBase
import org.prirolio.evaluator.DatatypeEnumeration
import org.prirolio.evaluator.StatusEnumeration
import org.prirolio.session.impl.CommandResult
import org.prirolio.session.intf.ICacheable
import org.prirolio.session.intf.ISession

class ProfilesCache extends CacheBase implements ICacheable {

    def PROFILES

    private final String DEP_ENROLLED = "Enrolled via DEP:"
    private final String MDM_ENROLLED = "MDM enrollment:"

    @Override
    void initialize(ISession session) {
        cacheName = "macos-profiles"
        createCache(session,cacheName, cacheSizeTiny)

        // Stays falsy when the tool is not found, which makes populateCache skip the command.
        PROFILES = session.whereIs("profiles")
    }

    @Override
    void populateCache(ISession session) {

        log.info("[START] Populating Cache...")

        // These defaults remain when the tool is absent or its output has no matching line.
        def depEnrolled = Constants.VALUE_DOESNOTEXIST
        def mdmEnrolled = Constants.VALUE_DOESNOTEXIST
        def itemStatus = StatusEnumeration.DOES_NOT_EXIST

        if (PROFILES) {
            def PROFILES_COMMAND = ["${PROFILES} status -type enrollment"]

            itemStatus = StatusEnumeration.EXISTS
            CommandResult statusResult = session.execute(PROFILES_COMMAND)
            statusResult.outLines.each { l ->
                if (l.startsWith(DEP_ENROLLED)) {
                    def depValue = l.substring(DEP_ENROLLED.length()).trim()
                    // Only a trimmed remainder equal to Yes, ignoring case, gives true; any other
                    // text gives false.
                    depEnrolled = depValue.equalsIgnoreCase("Yes") ? "true" : "false"
                }
                if (l.startsWith(MDM_ENROLLED)) {
                    def mdmValue = l.substring(MDM_ENROLLED.length()).trim()
                    mdmEnrolled = mdmValue.equalsIgnoreCase("Yes") ? "true" : "false"
                }
            }
        }

        Item item = new Item(itemType: "profiles_item",
                itemTypeNamespace: Constants.OVALSC_NAMESPACE_MACOS,
                id: session.getNextItemId(),
                status: itemStatus
        )

        item.createItemElement("mdm_enrolled", DatatypeEnumeration.BOOLEAN, mdmEnrolled)
        item.createItemElement("dep_enrolled", DatatypeEnumeration.BOOLEAN, depEnrolled)

        // The item is stored under one fixed key, so each populate replaces the previous item.
        cache["profiles"] = item

        log.info("[ END ] Populating Cache.")
    }
}
