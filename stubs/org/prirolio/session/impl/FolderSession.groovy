/*
 * Stand-in for the engine's session to a target host: the host is a folder (stubs/windows,
 * stubs/macos, stubs/panos or a copy of one). A program-and-arguments list runs as a process here,
 * a Windows path's backslashes turned into this machine's separator; a one-element list runs as a
 * shell command line with the folder's bin/ first on PATH. The host is Windows when the folder
 * holds system32, with SystemRoot the folder; whereIs searches bin/; the temporary folder is tmp/.
 */
package org.prirolio.session.impl

import groovy.json.JsonSlurper
import org.prirolio.session.intf.ISession

class FolderSession implements ISession {

    File folder
    def fileSystem
    Map caches = [:]
    private long lastItemId = 0

    FolderSession(String folder) {
        this.folder = new File(folder).absoluteFile
    }

    boolean isWindows() {
        new File(folder, "system32").isDirectory()
    }

    Map getEnvironment() {
        windows ? [SystemRoot: folder.path] : [:]
    }

    CommandResult execute(List command) {
        def line = command*.toString()
        line = line.size() == 1 ? ["sh", "-c", line[0]] : [line[0].replace("\\", File.separator)] + line.tail()
        def builder = new ProcessBuilder(line).directory(folder).redirectError(ProcessBuilder.Redirect.INHERIT)
        // The host's tools are Groovy scripts, which find Groovy through CLASSPATH.
        builder.environment().CLASSPATH = [GroovySystem, JsonSlurper, groovy.xml.XmlParser].collect {
            new File(it.protectionDomain.codeSource.location.toURI()).path
        }.join(File.pathSeparator)
        builder.environment().PATH = "${folder}/bin${File.pathSeparator}${System.getenv('PATH')}".toString()
        def process = builder.start()
        def outLines = process.inputStream.readLines()
        process.waitFor()
        new CommandResult(outLines: outLines)
    }

    def executeForJson(List command) {
        new JsonSlurper().parseText(execute(command).outLines.join("\n"))
    }

    def getNextItemId() {
        ++lastItemId
    }

    def whereIs(String name) {
        def tool = new File(folder, "bin/${name}")
        tool.canExecute() ? tool.path : null
    }

    String getConnectionTmpPathname() {
        "${folder}/tmp/"
    }
}
