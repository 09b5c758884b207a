/*
 * Gathers IIS configuration values that appcmd lists on Windows hosts and turns them into
 * appcmdlistconfig items for an OVAL object. Four object fields are resolved into candidate
 * values, an operation and a flag; if any field is incomplete, only flag messages are recorded.
 * Otherwise the identifier types held in a shared appcmd cache are matched against the object,
 * their cached identifiers are matched in turn, and the cache collects items for each section and
 * parameter pair. Requested identifiers that match nothing under a matched type become
 * does-not-exist items.
 */
package org.prirolio.collector.oval.sc.probe.iis

import org.prirolio.assessor.util.Constants
import org.prirolio.collector.oval.sc.Item
import org.prirolio.collector.oval.sc.common.Message
import org.prirolio.collector.oval.sc.common.MessageLevelEnumeration
import org.prirolio.collector.oval.sc.probe.CachingProbe
import org.prirolio.collector.oval.sc.probe.IProbe
import org.prirolio.evaluator.DatatypeEnumeration
import org.prirolio.evaluator.FlagEnumeration
import org.prirolio.evaluator.StatusEnumeration
import org.prirolio.session.intf.ICacheable
import org.prirolio.session.intf.ISession

class AppcmdListConfigProbe extends CachingProbe implements IProbe {

    @Override
    boolean isApplicable(ISession session) {
        // Non-Windows sessions are skipped, so probe runs only where appcmd data is expected.
        return session.isWindows()
    }

    @Override
    void probe(ISession session, def componentRepository, def ovalVariables) {

        // The cache's map is keyed by identifier type, and each value is a collection of the
        // identifiers known for that type.
        ICacheable appcmdCache = initializeCache(session, "iis-appcmd", "org.prirolio.collector.oval.sc.cache.iis.AppcmdCache")

        def identifierTypeValue = resolveFieldValue("identifier_type", ovalVariables)
        // Each resolved field is a three-element list: the candidate values, the comparison
        // operation, and a flag telling whether resolution completed.
        def identifierTypes = identifierTypeValue[0]
        def identifierTypeOp = identifierTypeValue[1]
        def identifierTypeFlag = identifierTypeValue[2]

        def identifierValue = resolveFieldValue("identifier", ovalVariables)
        def identifiers = identifierValue[0]
        def identifierOp = identifierValue[1]
        def identifierFlag = identifierValue[2]

        def sectionValue = resolveFieldValue("section", ovalVariables)
        def sections = sectionValue[0]
        def sectionOp = sectionValue[1]
        def sectionFlag = sectionValue[2]

        def parameterValue = resolveFieldValue("parameter", ovalVariables)
        def parameters = parameterValue[0]
        def parameterOp = parameterValue[1]
        def parameterFlag = parameterValue[2]

        if (identifierTypeFlag != FlagEnumeration.COMPLETE || identifierFlag != FlagEnumeration.COMPLETE || sectionFlag != FlagEnumeration.COMPLETE || parameterFlag != FlagEnumeration.COMPLETE) {
            //Nothing can be collected unless every field value resolved completely.
            if (identifierTypeFlag != FlagEnumeration.COMPLETE) {
                // One message is added for each incomplete field, so an object with two incomplete
                // fields gets two messages and no items.
                this.messages << createFlagMessage("identifier_type", identifierTypeFlag)
            }

            if (identifierFlag != FlagEnumeration.COMPLETE) {
                this.messages << createFlagMessage("identifier", identifierFlag)
            }

            if (sectionFlag != FlagEnumeration.COMPLETE) {
                this.messages << createFlagMessage("section", sectionFlag)
            }

            if (parameterFlag != FlagEnumeration.COMPLETE) {
                this.messages << createFlagMessage("parameter", parameterFlag)
            }
        } else {
            //Ok... we can actually do our thing here...
            appcmdCache.cache.keySet().each { cit ->
                identifierTypes.each { oit ->

                    if (matchString(cit, oit, identifierTypeOp)) {
                        // cit is the cached key that matched oit under identifierTypeOp, and every
                        // later item is reported under cit rather than under the requested value.
                        def cachedIdentifiers = appcmdCache.cache[cit]

                        if (cachedIdentifiers.size() > 0) {
                            // The flag is reset for each matching cit and oit pair, so whether
                            // does-not-exist items are made depends only on this pair's
                            // identifiers.
                            Boolean matchedAnIdentifier = false
                            cachedIdentifiers.each { cid ->
                                identifiers.each { oid ->

                                    if (matchString(cid, oid, identifierOp)) {
                                        matchedAnIdentifier = true
                                        // Every section and parameter combination is collected, so
                                        // one matched identifier with two sections and three
                                        // parameters triggers six cache collections.
                                        sections.each { section ->
                                            parameters.each { parameter ->
                                                def items = appcmdCache.collectAppcmdListConfig(session, cit, cid, section, parameter)

                                                collectedObject.items.addAll(items)
                                            }
                                        }
                                    }
                                }
                            }

                            if (!matchedAnIdentifier) {
                                // Reached only when no cached identifier matched, so each
                                // requested identifier is reported as missing, with one item per
                                // section and parameter; for example, two identifiers, two
                                // sections and one parameter give four items.
                                identifiers.each { identifier ->
                                    sections.each { section ->
                                        parameters.each { parameter ->
                                            def item = new Item(itemType: "appcmdlistconfig_item", itemTypeNamespace: Constants.OVALSC_NAMESPACE_WINDOWS, id: session.getNextItemId(), status: StatusEnumeration.DOES_NOT_EXIST)
                                            item.createItemElement("identifier_type", DatatypeEnumeration.STRING, cit)
                                            item.createItemElement("identifier", DatatypeEnumeration.STRING, identifier)
                                            item.createItemElement("parameter", DatatypeEnumeration.STRING, parameter)
                                            item.createItemElement("section", DatatypeEnumeration.STRING, section)
                                            // The result element carries the does-not-exist
                                            // marker, so the item still has all five elements.
                                            item.createItemElement("result", DatatypeEnumeration.STRING, Constants.VALUE_DOESNOTEXIST)
                                            item.messages << new Message(level: MessageLevelEnumeration.WARNING, message: "Identifier Type: ${cit}/Identifier: ${identifier} does not exist.")

                                            collectedObject.items << item
                                        }
                                    }
                                }
                            }
                        } else {
                            //There is no named identifiers so collect the parameter for the type of identifier... if it makes sense to do so.
                            if (cit == "Webserver") {
                                // Reached only when the matched type has no cached identifiers.
                                // The test is on the matched cached type cit, so any object whose
                                // identifier_type matches Webserver collects, and it passes a null
                                // identifier to the cache; any other type adds nothing.
                                sections.each { section ->
                                    parameters.each { parameter ->
                                        def items = appcmdCache.collectAppcmdListConfig(session, cit, null, section, parameter)

                                        collectedObject.items.addAll(items)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
