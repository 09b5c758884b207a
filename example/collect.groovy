/*
 * Does the engine's part for one job: builds the stand-in session over a host folder, runs the job
 * and prints what it made. Usage: collect.groovy <host folder> <job> [args], the jobs being
 * objects <objects.xml>, appcmd <identifier type> <identifier> <parameter>, profiles and ntuser.
 */
import groovy.xml.XmlParser
import org.prirolio.collector.oval.sc.cache.iis.AppcmdCache
import org.prirolio.collector.oval.sc.cache.macos.ProfilesCache
import org.prirolio.collector.oval.sc.cache.win.NTUserCache
import org.prirolio.collector.oval.sc.probe.fact.PanosProbeFactory
import org.prirolio.collector.oval.sc.probe.iis.AppcmdListConfigProbe
import org.prirolio.session.impl.FolderSession

// Prints one item on a single line, fields joined by two spaces: id, type, status, each element as
// name=value with "(nil)" for a nil element, then its messages. An element {name: identifier,
// value: null, nil: true} prints as identifier=(nil).
def printItem = { item ->
    println([item.id, item.itemType, item.status, *item.elements.collect { "${it.name}=${it.nil ? '(nil)' : it.value}" }, *item.messages].join("  "))
}
// args[0] is the host folder. This one session serves the whole run, so in the objects job item
// ids keep counting across objects and probe caches kept in session.caches are shared.
def session = new FolderSession(args[0])
// Calls initialize before populateCache, the same order CachingProbe.initializeCache uses, and
// returns the cache for chaining. The instance is not stored in session.caches.
def populate = { cache ->
    cache.initialize(session)
    cache.populateCache(session)
    cache
}

switch (args[1]) {
    case "objects":
        def root = new XmlParser().parse(new File(args[2]))
        // Builds the map from variable id to the texts of its value children, the shape
        // resolveFieldValue reads through var_ref. A variable without values maps to [], which
        // resolves with flag DOES_NOT_EXIST.
        def ovalVariables = root.variables.'*'.collectEntries { [it.@id, it.value*.text()] }
        root.objects.'*'.each { object ->
            def type = object.name()
            // appcmdlistconfig_object goes straight to its probe. Every other type goes through
            // PanosProbeFactory, which gives null for a type it does not handle.
            def probe = type == "appcmdlistconfig_object" ? new AppcmdListConfigProbe() : PanosProbeFactory.instance.getProbe(type, object.@id)
            println "${object.@id} (${type}):"
            if (probe == null) {
                println "  no probe handles ${type}"
            } else if (!probe.isApplicable(session)) {
                println "  ${probe.class.simpleName} does not apply to this host"
            } else {
                // The object must be set before probe(), since resolveFieldValue reads the fields
                // from it.
                probe.object = object
                probe.probe(session, null, ovalVariables)
                probe.messages.each { println "  ${it}" }
                // The indent is printed without a newline, so printItem finishes the same line.
                probe.collectedObject.items.each { print "  "; printItem(it) }
            }
        }
        break
    case "appcmd":
        def cache = populate(new AppcmdCache())
        cache.cache.each { println "${it.key}: ${it.value}" }
        // The collection runs only when identifier type, identifier and parameter are all given.
        // Otherwise only the cache contents are printed.
        if (args.size() > 4) {
            cache.collectAppcmd(session, args[2], args[3], args[4]).each(printItem)
        }
        break
    case "profiles":
        printItem(populate(new ProfilesCache()).cache.profiles)
        break
    case "ntuser":
        populate(new NTUserCache()).internalCache.each { println "${it.key}: ${it.value}" }
        break
    default:
        System.err.println "unknown job ${args[1]}"
        // Exits with status 1 so a caller can tell an unknown job from a finished one.
        System.exit 1
}
