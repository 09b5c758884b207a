/*
 * The OVAL datatypes given to item elements.
 */
package org.prirolio.evaluator

enum DatatypeEnumeration {
    STRING, BOOLEAN, INT
}
