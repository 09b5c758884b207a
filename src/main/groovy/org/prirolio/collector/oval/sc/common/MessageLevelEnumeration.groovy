/*
 * The levels of an OVAL message.
 */
package org.prirolio.collector.oval.sc.common

enum MessageLevelEnumeration {
    ERROR, WARNING
}
