/*
 * One OVAL system-characteristics item: its type, namespace, id and status, its elements in the
 * order they were created, each a map of name, datatype, value and nil, and its messages.
 */
package org.prirolio.collector.oval.sc

import org.prirolio.evaluator.DatatypeEnumeration
import org.prirolio.evaluator.StatusEnumeration

class Item {

    def itemType
    def itemTypeNamespace
    def id
    StatusEnumeration status
    def messages = []
    def elements = []

    /**
     * A null value is recorded only when createWhenNull is set, and is then nil when nillable.
     */
    void createItemElement(String name, DatatypeEnumeration datatype, def value,
                           boolean nillable = false, boolean createWhenNull = false) {
        if (value != null || createWhenNull) {
            elements << [name: name, datatype: datatype, value: value, nil: value == null && nillable]
        }
    }
}
