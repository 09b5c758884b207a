/*
 * Holds the OVAL system-characteristics namespaces of the item families collected here and the
 * placeholder value written when a value does not exist.
 */
package org.prirolio.assessor.util

class Constants {

    static final String OVALSC_NAMESPACE_WINDOWS = "http://oval.mitre.org/XMLSchema/oval-system-characteristics-5#windows"
    static final String OVALSC_NAMESPACE_MACOS = "http://oval.mitre.org/XMLSchema/oval-system-characteristics-5#macos"
    static final String OVALSC_NAMESPACE_PANOS = "http://oval.mitre.org/XMLSchema/oval-system-characteristics-5#panos"

    static final String VALUE_DOESNOTEXIST = "(does not exist)"
}
