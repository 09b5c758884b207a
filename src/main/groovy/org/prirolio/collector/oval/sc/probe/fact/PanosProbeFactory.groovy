/*
 * Resolves an object type to a probe and logs each request; only config_object yields one, a new
 * ConfigProbe per call, and any other type gets null.
 */
package org.prirolio.collector.oval.sc.probe.fact

import groovy.lang.Singleton
import org.prirolio.collector.oval.sc.probe.IProbe
import org.prirolio.collector.oval.sc.probe.IProbeFactory
import org.prirolio.collector.oval.sc.probe.panos.ConfigProbe
import org.slf4j.LoggerFactory

@Singleton(lazy = true)
class PanosProbeFactory implements IProbeFactory{

    def log = LoggerFactory.getLogger(getClass())

    @Override
    IProbe getProbe(String objectType, String objectId) {
        log.info "PANOS --> <$objectType @id='$objectId'>"
        // Groovy's in against a String checks for an exact match, not a substring.
        if(objectType in "config_object")
            return new ConfigProbe()


        return null
    }
}
