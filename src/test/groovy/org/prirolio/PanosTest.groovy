/*
 * The PAN-OS jobs through PanosProbeFactory and the firewall stand-in.
 */
package org.prirolio

import groovy.xml.XmlParser
import org.junit.jupiter.api.Test
import org.prirolio.collector.oval.sc.probe.fact.PanosProbeFactory
import org.prirolio.collector.oval.sc.probe.panos.ConfigProbe
import org.prirolio.evaluator.StatusEnumeration
import org.prirolio.session.impl.FolderSession

import static org.junit.jupiter.api.Assertions.*

class PanosTest {

    // Takes the probe from the factory, inserts the xpath fragments unparsed and runs with no
    // variables on a fresh stub firewall session. ConfigProbe sends "show config running" as a
    // one-element list, so FolderSession runs it through sh -c with the stub's bin/ first on PATH.
    def probe(String xpaths) {
        def probe = PanosProbeFactory.instance.getProbe("config_object", "oval:t:obj:1")
        probe.object = new XmlParser().parseText("<config_object id='oval:t:obj:1'>${xpaths}</config_object>")
        probe.probe(new FolderSession("stubs/panos"), null, [:])
        probe
    }

    @Test
    void factoryHandsConfigProbeForConfigObjectsOnly() {
        assertTrue(PanosProbeFactory.instance.getProbe("config_object", "oval:t:obj:1") instanceof ConfigProbe)
        // Any type other than config_object is expected to give null.
        assertNull(PanosProbeFactory.instance.getProbe("zone_object", "oval:t:obj:2"))
    }

    @Test
    void configProbeGivesOneItemPerSelectedNode() {
        // The XPath selects the password-complexity children whose names begin with "minimum".
        // Three EXISTS items are expected, in document order, each holding its node's text.
        def items = probe("<xpath>/config/mgt-config/password-complexity/*[starts-with(name(), 'minimum')]</xpath>").collectedObject.items
        assertEquals(["12", "1", "1"], items*.elements*.find { it.name == "value_of" }*.value)
        assertEquals([StatusEnumeration.EXISTS] * 3, items*.status)
        // Each item takes its own id from session.getNextItemId, so the three ids differ.
        assertEquals(3, items*.id.unique().size())
    }

    @Test
    void configProbeReportsXPathSelectingNothing() {
        def items = probe("<xpath>/config/shared</xpath>").collectedObject.items
        assertEquals(StatusEnumeration.DOES_NOT_EXIST, items[0].status)
        // elements[1] is value_of, because createConfigItem adds the xpath element first.
        assertEquals("(does not exist)", items[0].elements[1].value)
        assertEquals(1, items[0].messages.size())
    }

    @Test
    void configProbeRecordsOnlyAFlagMessageForAnEmptyVariable() {
        // Built directly, bypassing the factory. With an empty variable, only the flag message is
        // recorded and the configuration is never read.
        def probe = new ConfigProbe(object: new XmlParser().parseText("<config_object><xpath var_ref='v'/></config_object>"))
        probe.probe(new FolderSession("stubs/panos"), null, [v: []])
        assertEquals([[], 1], [probe.collectedObject.items, probe.messages.size()])
    }
}
