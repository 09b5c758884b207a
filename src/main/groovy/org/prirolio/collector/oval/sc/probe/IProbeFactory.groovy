/*
 * Declares a factory that resolves an OVAL object type to its probe, or null.
 */
package org.prirolio.collector.oval.sc.probe

interface IProbeFactory {

    IProbe getProbe(String objectType, String objectId)
}
