/*
 * Base of the session caches: their names, the public and internal cache maps, which
 * createCache and createInternalCache make fresh, a logger, and the datatype of a value as read.
 */
package org.prirolio.collector.oval.sc.cache

import org.prirolio.evaluator.DatatypeEnumeration
import org.prirolio.session.intf.ISession
import org.slf4j.LoggerFactory

abstract class CacheBase {

    def log = LoggerFactory.getLogger(getClass())

    def cacheName
    def internalCacheName
    Map cache
    Map internalCache
    def cacheSizeTiny = 16
    def cacheProperties = [:]

    void createCache(ISession session, def name, int size) {
        cache = new LinkedHashMap(size)
    }

    void createInternalCache(ISession session, def name, int size) {
        internalCache = new LinkedHashMap(size)
    }

    /**
     * "5" is an int and "true" or "false" a boolean; anything else, "5 " included, is a string.
     */
    DatatypeEnumeration getSimpleDatatype(String value) {
        if (value ==~ /-?\d+/) {
            return DatatypeEnumeration.INT
        }
        if (value in ["true", "false"]) {
            return DatatypeEnumeration.BOOLEAN
        }
        return DatatypeEnumeration.STRING
    }
}
