/*
 * Base of the probes that share session caches. The caller sets object, the OVAL object element
 * as groovy.xml.XmlParser reads it, before probe(), and reads messages and collectedObject.items
 * after it. Field values resolve from the element's text or from a var_ref into ovalVariables, a
 * map from variable id to its values.
 */
package org.prirolio.collector.oval.sc.probe

import org.prirolio.collector.oval.sc.common.Message
import org.prirolio.collector.oval.sc.common.MessageLevelEnumeration
import org.prirolio.evaluator.FlagEnumeration
import org.prirolio.evaluator.OperationEnumeration
import org.prirolio.session.intf.ICacheable
import org.prirolio.session.intf.ISession

abstract class CachingProbe {

    def object
    def messages = []
    def collectedObject = [items: []]

    /**
     * The session's cache of that name, else a new, initialized and populated instance of the
     * class named, kept in the session under cacheName.
     */
    ICacheable initializeCache(ISession session, String cacheName, String className) {
        ICacheable cacheable = session.caches[cacheName]
        if (!cacheable) {
            cacheable = Class.forName(className).getDeclaredConstructor().newInstance()
            cacheable.initialize(session)
            cacheable.populateCache(session)
            session.caches[cacheName] = cacheable
        }
        return cacheable
    }

    /**
     * [values, operation, flag]: the flag is DOES_NOT_EXIST when the var_ref'd variable has no value.
     */
    def resolveFieldValue(String fieldName, def ovalVariables) {
        def field = object[fieldName][0]
        def operation = OperationEnumeration.values().find { it.value == (field.@operation ?: "equals") }
        if (field.@var_ref) {
            def values = ovalVariables[field.@var_ref] ?: []
            return [values, operation, values ? FlagEnumeration.COMPLETE : FlagEnumeration.DOES_NOT_EXIST]
        }
        return [[field.text()], operation, FlagEnumeration.COMPLETE]
    }

    Message createFlagMessage(String fieldName, FlagEnumeration flag) {
        new Message(level: MessageLevelEnumeration.WARNING, message: "Field ${fieldName} resolved with flag ${flag}.")
    }

    /**
     * requested is the object's side; for PATTERN_MATCH it is a regular expression found in actual.
     */
    boolean matchString(def actual, def requested, OperationEnumeration operation) {
        switch (operation) {
            case OperationEnumeration.EQUALS:
                return actual == requested
            case OperationEnumeration.NOT_EQUAL:
                return actual != requested
            case OperationEnumeration.CASE_INSENSITIVE_EQUALS:
                return actual.equalsIgnoreCase(requested)
            case OperationEnumeration.CASE_INSENSITIVE_NOT_EQUAL:
                return !actual.equalsIgnoreCase(requested)
            case OperationEnumeration.PATTERN_MATCH:
                return actual =~ requested
        }
        return false
    }
}
