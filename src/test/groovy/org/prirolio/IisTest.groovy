/*
 * The IIS jobs through the appcmd stand-in, and the CachingProbe and CacheBase rules they rest on.
 */
package org.prirolio

import groovy.xml.XmlParser
import org.junit.jupiter.api.Test
import org.prirolio.collector.oval.sc.cache.iis.AppcmdCache
import org.prirolio.collector.oval.sc.probe.iis.AppcmdListConfigProbe
import org.prirolio.evaluator.DatatypeEnumeration
import org.prirolio.evaluator.FlagEnumeration
import org.prirolio.evaluator.OperationEnumeration
import org.prirolio.evaluator.StatusEnumeration
import org.prirolio.session.impl.FolderSession

import static org.junit.jupiter.api.Assertions.*

class IisTest {

    // JUnit Jupiter makes a new instance for each test by default, so every test gets its own
    // session, caches and item-id counter.
    def session = new FolderSession("stubs/windows")

    // Builds an appcmdlistconfig_object by interpolation. The identifier argument is a raw XML
    // fragment, so a caller can pass text, an empty element or a var_ref. typeOperation becomes
    // the operation attribute that resolveFieldValue maps to an OperationEnumeration.
    def probe(String type, String identifier, String section, String parameter, Map ovalVariables = [:],
              String typeOperation = "equals") {
        def probe = new AppcmdListConfigProbe(object: new XmlParser().parseText(
                "<appcmdlistconfig_object id='oval:t:obj:1'><identifier_type operation='${typeOperation}'>${type}</identifier_type>${identifier}" +
                        "<section>${section}</section><parameter>${parameter}</parameter></appcmdlistconfig_object>"))
        probe.probe(session, null, ovalVariables)
        probe
    }

    // Flattens an item's elements into a name-to-value map. A nil element appears with a null
    // value.
    def values(item) {
        item.elements.collectEntries { [it.name, it.value] }
    }

    @Test
    void populatesCacheOncePerSession() {
        def probe = new AppcmdListConfigProbe()
        // The first call builds, initializes, populates and stores the cache under "iis-appcmd".
        // The expected map keys each identifier type to its names, and Webserver maps to an empty
        // list.
        def cache = probe.initializeCache(session, "iis-appcmd", AppcmdCache.name)
        assertEquals([Site: ["Default Web Site", "Intranet"], Apppool: ["DefaultAppPool", "IntranetPool"],
                      VDir: ["Default Web Site/"], Webserver: []], cache.cache)
        // The second call must return the same instance from session.caches, so population happens
        // once per session.
        assertSame(cache, probe.initializeCache(session, "iis-appcmd", AppcmdCache.name))
    }

    @Test
    void collectAppcmdGivesOneItemPerLineOrDoesNotExist() {
        def cache = new AppcmdCache()
        // Only initialize is called, not populateCache, so collectAppcmd is expected to work
        // without a filled cache.
        cache.initialize(session)
        def found = cache.collectAppcmd(session, "Site", "Intranet", "id")
        assertEquals(StatusEnumeration.EXISTS, found[0].status)
        assertEquals(DatatypeEnumeration.INT, found[0].elements.find { it.name == "result" }.datatype)
        def unknown = cache.collectAppcmd(session, "Site", "Extranet", "state")
        assertEquals(StatusEnumeration.DOES_NOT_EXIST, unknown[0].status)
        // An unknown identifier gives a DOES_NOT_EXIST item that carries the tool's error line as
        // its message.
        assertEquals('ERROR ( message:Cannot find SITE object with identifier "Extranet". )', unknown[0].messages[0].message)
        // A parameter with no output gives DOES_NOT_EXIST with result set to
        // Constants.VALUE_DOESNOTEXIST.
        def empty = cache.collectAppcmd(session, "Apppool", "DefaultAppPool", "nosuch")
        assertEquals(StatusEnumeration.DOES_NOT_EXIST, empty[0].status)
        assertEquals("(does not exist)", values(empty[0]).result)
    }

    @Test
    void probeCollectsConfigWithAndWithoutIdentifier() {
        def site = probe("Site", "<identifier>Intranet</identifier>", "system.webServer/directoryBrowse", "enabled")
        assertEquals(1, site.collectedObject.items.size())
        assertEquals("true", values(site.collectedObject.items[0]).result)
        // An empty identifier element resolves to the text "". The server-level item is still
        // expected to exist, with its identifier element nil.
        def server = probe("Webserver", "<identifier/>", "system.webServer/httpLogging", "selectiveLogging")
        def item = server.collectedObject.items[0]
        assertEquals([StatusEnumeration.EXISTS, "LogAll"], [item.status, values(item).result])
        assertTrue(item.elements.find { it.name == "identifier" }.nil)
        // The lowercase request matches under case insensitive equals. The item records
        // identifier_type with the host's spelling, not the requested one.
        def matched = probe("webserver", "<identifier/>", "system.webServer/httpLogging", "selectiveLogging", [:],
                "case insensitive equals")
        assertEquals("Webserver", values(matched.collectedObject.items[0]).identifier_type)
    }

    @Test
    void probeReportsUnknownIdentifiersAndIncompleteFields() {
        def unknown = probe("Site", "<identifier>Extranet</identifier>", "system.webServer/directoryBrowse", "enabled")
        assertEquals(StatusEnumeration.DOES_NOT_EXIST, unknown.collectedObject.items[0].status)
        assertEquals(1, unknown.collectedObject.items[0].messages.size())
        // A var_ref to an empty variable resolves with flag DOES_NOT_EXIST, so no items are made
        // and only the flag message is recorded.
        def incomplete = probe("Site", "<identifier var_ref='v'/>", "system.web/httpCookies", "requireSSL", [v: []])
        assertEquals([], incomplete.collectedObject.items)
        // The message is a GString built in createFlagMessage. It is turned into a String because
        // a GString never equals a String.
        assertEquals(["Field identifier resolved with flag DOES_NOT_EXIST."], incomplete.messages*.message*.toString())
        // The probe is expected not to apply to the stub macOS host.
        assertFalse(new AppcmdListConfigProbe().isApplicable(new FolderSession("stubs/macos")))
    }

    @Test
    void matchStringAppliesEachOperation() {
        def probe = new AppcmdListConfigProbe()
        // EQUALS is case sensitive, so "Site" and "site" differ.
        assertTrue(probe.matchString("Site", "Site", OperationEnumeration.EQUALS))
        assertFalse(probe.matchString("Site", "site", OperationEnumeration.EQUALS))
        assertTrue(probe.matchString("Site", "VDir", OperationEnumeration.NOT_EQUAL))
        assertTrue(probe.matchString("Site", "site", OperationEnumeration.CASE_INSENSITIVE_EQUALS))
        assertFalse(probe.matchString("Site", "site", OperationEnumeration.CASE_INSENSITIVE_NOT_EQUAL))
        // Under PATTERN_MATCH the Matcher is coerced to boolean by find, so "Web" matches anywhere
        // in "Default Web Site". The anchored "^Web" fails on "Intranet".
        assertTrue(probe.matchString("Default Web Site", "Web", OperationEnumeration.PATTERN_MATCH))
        assertFalse(probe.matchString("Intranet", "^Web", OperationEnumeration.PATTERN_MATCH))
    }

    @Test
    void resolveFieldValueReadsTextOrVariable() {
        // The root element's name is irrelevant, since resolveFieldValue reads only the named
        // child fields.
        def probe = new AppcmdListConfigProbe(object: new XmlParser().parseText(
                "<o><identifier_type operation='pattern match'>^S</identifier_type><identifier var_ref='v'/></o>"))
        // The text "pattern match" maps to PATTERN_MATCH. The element text is wrapped in a
        // one-entry list with flag COMPLETE.
        assertEquals([["^S"], OperationEnumeration.PATTERN_MATCH, FlagEnumeration.COMPLETE],
                probe.resolveFieldValue("identifier_type", [:]))
        // With no operation attribute the operation defaults to EQUALS. A non-empty variable gives
        // its values as they are, with COMPLETE.
        assertEquals([["a", "b"], OperationEnumeration.EQUALS, FlagEnumeration.COMPLETE],
                probe.resolveFieldValue("identifier", [v: ["a", "b"]]))
    }

    @Test
    void getSimpleDatatypeTypesTheValueAsRead() {
        def cache = new AppcmdCache()
        // ==~ must match the whole string. "-5" fits -?\d+, while "5 " fails on its trailing space
        // and falls through to STRING.
        assertEquals(DatatypeEnumeration.INT, cache.getSimpleDatatype("-5"))
        assertEquals(DatatypeEnumeration.BOOLEAN, cache.getSimpleDatatype("false"))
        assertEquals(DatatypeEnumeration.STRING, cache.getSimpleDatatype("5 "))
    }
}
