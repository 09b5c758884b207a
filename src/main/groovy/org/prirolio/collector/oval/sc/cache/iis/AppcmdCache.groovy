/*
 * Wraps the IIS appcmd.exe tool so a collector can query site, application pool and virtual
 * directory settings. initialize works out the tool's path from the session environment and
 * creates a small named cache, so it must run before anything else here runs a command.
 * populateCache lists site, app pool and virtual directory names and stores them under fixed cache
 * keys. collectAppcmd and collectAppcmdListConfig each run one appcmd query per call and turn
 * every output line into an OVAL system-characteristics item, or a single DOES_NOT_EXIST item when
 * appcmd prints nothing.
 */
package org.prirolio.collector.oval.sc.cache.iis

import org.prirolio.assessor.util.Constants
import org.prirolio.collector.oval.sc.Item
import org.prirolio.collector.oval.sc.cache.CacheBase
import org.prirolio.collector.oval.sc.common.Message
import org.prirolio.collector.oval.sc.common.MessageLevelEnumeration
import org.prirolio.evaluator.DatatypeEnumeration
import org.prirolio.evaluator.StatusEnumeration
import org.prirolio.session.impl.CommandResult
import org.prirolio.session.intf.ICacheable
import org.prirolio.session.intf.ISession

class AppcmdCache extends CacheBase implements ICacheable, IAppCmd {

    def appcmd
    def systemRoot
    /**
     * populateCache appends each output line to these lists rather than replacing their contents.
     */
    def sites = []
    def apppools = []
    def vdirs = []

    void initialize(ISession session) {

        cacheName = "iis-appcmd"

        def environment = session.getEnvironment()
        // Falls back to C:\Windows only when the environment has no SystemRoot key; for example
        // SystemRoot=D:\Win gives D:\Win\system32\inetsrv\appcmd.exe.
        if (environment.containsKey("SystemRoot")) {
            this.systemRoot = environment["SystemRoot"]
        } else {
            this.systemRoot = "C:\\Windows"
        }

        appcmd = "${this.systemRoot}\\system32\\inetsrv\\appcmd.exe"

        // cacheName is assigned first because createCache receives it here.
        createCache(session, cacheName, cacheSizeTiny)
    }

    void populateCache(ISession session) {

        // With /text:site.name, appcmd prints one bare name per line, so each output line is taken
        // as one site name.
        CommandResult sitesCR = session.execute([this.appcmd, "list", "sites", "/text:site.name"])
        sitesCR.outLines.each { ol -> sites << ol }
        cache["Site"] = sites
        CommandResult poolsCR = session.execute([this.appcmd, "list", "apppools", "/text:apppool.name"])
        poolsCR.outLines.each { ol -> apppools << ol }
        cache["Apppool"] = apppools
        CommandResult vdirsCR = session.execute([this.appcmd, "list", "vdirs", "/text:vdir.name"])
        vdirsCR.outLines.each { ol -> vdirs << ol }
        cache["VDir"] = vdirs

        // The Webserver key is stored with an empty list, so it is present in the cache but holds
        // no names.
        cache["Webserver"] = []
    }

    @Override
    Object collectAppcmd(ISession session, String identifierType, String identifier, String textParameter) {
        def command
        List items = []
        // The object noun is lowercased, so identifierType "Site", identifier "Default Web Site"
        // and parameter "state" run appcmd list site "Default Web Site" /text:state, while the
        // item still records "Site" unchanged.
        command = [this.appcmd, "list", identifierType.toLowerCase(), identifier, "/text:${textParameter}"]
        CommandResult commandResult = session.execute(command)
        // An empty output still yields exactly one item, marked DOES_NOT_EXIST with the not-exist
        // result constant, so callers never get an empty list.
        if (commandResult.outLines.isEmpty()) {
            Item item = new Item(
                    itemType: "appcmd_item",
                    itemTypeNamespace: Constants.OVALSC_NAMESPACE_WINDOWS,
                    id: session.getNextItemId(),
                    status: StatusEnumeration.DOES_NOT_EXIST)

            item.createItemElement("identifier_type", DatatypeEnumeration.STRING, identifierType)
            item.createItemElement("identifier", DatatypeEnumeration.STRING, identifier)
            item.createItemElement("parameter", DatatypeEnumeration.STRING, textParameter)
            item.createItemElement("result", DatatypeEnumeration.STRING, Constants.VALUE_DOESNOTEXIST)

            items << item
        } else {
            commandResult.outLines.each { result ->
                // A line starting with ERROR marks a failed lookup
                def (itemStatus, message) = {
                    if (result.trim().startsWith("ERROR"))
                    {
                        def msg = new Message(
                                level: MessageLevelEnumeration.ERROR,
                                message: result.trim())
                        [
                                StatusEnumeration.DOES_NOT_EXIST,
                                msg
                        ]
                    } else{
                        [
                                StatusEnumeration.EXISTS,
                                null
                        ]
                    }
                }.call()

                Item item = new Item(
                        itemType: "appcmd_item",
                        itemTypeNamespace: Constants.OVALSC_NAMESPACE_WINDOWS,
                        id: session.getNextItemId(),
                        status: itemStatus)

                item.createItemElement("identifier_type", DatatypeEnumeration.STRING, identifierType)
                item.createItemElement("identifier", DatatypeEnumeration.STRING, identifier)
                item.createItemElement("parameter", DatatypeEnumeration.STRING, textParameter)
                // When an error message is present, the result element holds the not-exist
                // constant and the appcmd error text is kept only in the item's messages.
                if (message) {
                    item.createItemElement("result", DatatypeEnumeration.STRING, Constants.VALUE_DOESNOTEXIST)
                    item.messages << message
                } else {
                    // The datatype is inferred from the untrimmed output line by
                    // getSimpleDatatype, and the line is stored as it was read.
                    item.createItemElement("result", getSimpleDatatype(result), result)
                }
                items << item
            }
        }
        // Items come back in output-line order, and each one takes a new id from the session as it
        // is built.
        return items
    }

    @Override
    Object collectAppcmdListConfig(ISession session, String identifierType, String identifier,
                                   String section, String textParameter) {
        def command
        List items = []
        // The identifier is optional for "list config"
        if (identifier)
        {
            command = [this.appcmd, "list", "config", identifier, "/section:${section}",
                       "/text:${textParameter}"]
        } else {
            command = [this.appcmd, "list", "config", "/section:${section}",
                       "/text:${textParameter}"]
        }

        CommandResult commandResult = session.execute(command)
        if (commandResult.outLines.isEmpty()) {
            // Mirrors the empty-output case of collectAppcmd, but uses the list-config item type
            // and adds a section element.
            Item item = new Item(
                    itemType: "appcmdlistconfig_item",
                    itemTypeNamespace: Constants.OVALSC_NAMESPACE_WINDOWS,
                    id: session.getNextItemId(),
                    status: StatusEnumeration.DOES_NOT_EXIST)

            item.createItemElement("identifier_type", DatatypeEnumeration.STRING, identifierType)
            item.createItemElement("identifier", DatatypeEnumeration.STRING, identifier, true,
                                    true)
            item.createItemElement("section", DatatypeEnumeration.STRING, section)
            item.createItemElement("parameter", DatatypeEnumeration.STRING, textParameter)
            item.createItemElement("result", DatatypeEnumeration.STRING, Constants.VALUE_DOESNOTEXIST)

            items << item
        } else {
            // Each line is handled as in collectAppcmd: ERROR lines become DOES_NOT_EXIST items
            // carrying the message, and other lines become EXISTS items whose result is the line
            // itself.
            commandResult.outLines.each { result ->
                // A line starting with ERROR marks a failed lookup
                def (itemStatus, message) = {
                    if (result.trim().startsWith("ERROR"))
                    {
                        def msg = new Message(
                                level: MessageLevelEnumeration.ERROR,
                                message: result.trim())
                        [
                                StatusEnumeration.DOES_NOT_EXIST,
                                msg
                        ]
                    } else{
                        [
                                StatusEnumeration.EXISTS,
                                null
                        ]
                    }
                }.call()

                Item item = new Item(
                        itemType: "appcmdlistconfig_item",
                        itemTypeNamespace: Constants.OVALSC_NAMESPACE_WINDOWS,
                        id: session.getNextItemId(),
                        status: itemStatus)

                item.createItemElement("identifier_type", DatatypeEnumeration.STRING, identifierType)
                item.createItemElement("identifier", DatatypeEnumeration.STRING, identifier, true,
                                        true)
                item.createItemElement("section", DatatypeEnumeration.STRING, section)
                item.createItemElement("parameter", DatatypeEnumeration.STRING, textParameter)
                if (message) {
                    item.createItemElement("result", DatatypeEnumeration.STRING, Constants.VALUE_DOESNOTEXIST)
                    item.messages << message
                } else {
                    item.createItemElement("result", getSimpleDatatype(result), result)
                }
                items << item
            }
        }
        // The list always holds at least one item, and each item records the identifier type,
        // identifier, section and parameter of this query.
        return items
    }
}
