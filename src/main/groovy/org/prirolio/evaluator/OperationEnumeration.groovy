/*
 * The OVAL string operations, each with the text of an object field's operation attribute.
 */
package org.prirolio.evaluator

enum OperationEnumeration {
    EQUALS("equals"),
    NOT_EQUAL("not equal"),
    CASE_INSENSITIVE_EQUALS("case insensitive equals"),
    CASE_INSENSITIVE_NOT_EQUAL("case insensitive not equal"),
    PATTERN_MATCH("pattern match")

    final String value

    OperationEnumeration(String value) {
        this.value = value
    }
}
