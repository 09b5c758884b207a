/*
 * The OVAL flag of a resolved object field: COMPLETE, or DOES_NOT_EXIST when its variable has no
 * value.
 */
package org.prirolio.evaluator

enum FlagEnumeration {
    COMPLETE, DOES_NOT_EXIST
}
