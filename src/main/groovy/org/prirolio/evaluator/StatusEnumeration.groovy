/*
 * The OVAL status of a collected item.
 */
package org.prirolio.evaluator

enum StatusEnumeration {
    EXISTS, DOES_NOT_EXIST
}
