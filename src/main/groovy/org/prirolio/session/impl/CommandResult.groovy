/*
 * What a command run on the target printed, one entry per output line.
 */
package org.prirolio.session.impl

class CommandResult {

    List<String> outLines = []
}
