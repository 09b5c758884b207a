/*
 * A message attached to an item or a collected object, with its level.
 */
package org.prirolio.collector.oval.sc.common

class Message {

    MessageLevelEnumeration level
    def message

    String toString() { "${level}: ${message}" }
}
