/*
 * Collects PAN-OS configuration values for a config_object. The xpath field is resolved; if it is
 * incomplete, only a flag message is recorded. Otherwise the device's running configuration is
 * read once, and each node an XPath selects becomes an EXISTS config_item holding the node's text;
 * an XPath that selects nothing gives one DOES_NOT_EXIST item with a warning.
 */
package org.prirolio.collector.oval.sc.probe.panos

import groovy.xml.DOMBuilder
import org.prirolio.assessor.util.Constants
import org.prirolio.collector.oval.sc.Item
import org.prirolio.collector.oval.sc.common.Message
import org.prirolio.collector.oval.sc.common.MessageLevelEnumeration
import org.prirolio.collector.oval.sc.probe.CachingProbe
import org.prirolio.collector.oval.sc.probe.IProbe
import org.prirolio.evaluator.DatatypeEnumeration
import org.prirolio.evaluator.FlagEnumeration
import org.prirolio.evaluator.StatusEnumeration
import org.prirolio.session.impl.CommandResult
import org.prirolio.session.intf.ISession

import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

class ConfigProbe extends CachingProbe implements IProbe {

    @Override
    boolean isApplicable(ISession session) {
        // Only a PAN-OS session is handed this factory's probes.
        return true
    }

    @Override
    void probe(ISession session, def componentRepository, def ovalVariables) {

        def xpathValue = resolveFieldValue("xpath", ovalVariables)
        def xpaths = xpathValue[0]
        def xpathFlag = xpathValue[2]

        if (xpathFlag != FlagEnumeration.COMPLETE) {
            this.messages << createFlagMessage("xpath", xpathFlag)
        } else {
            CommandResult configResult = session.execute(["show config running"])
            def config = DOMBuilder.parse(new StringReader(configResult.outLines.join("\n")))
            def xPath = XPathFactory.newInstance().newXPath()

            xpaths.each { xpath ->
                def nodes = xPath.evaluate(xpath, config, XPathConstants.NODESET)
                if (nodes.length == 0) {
                    def item = createConfigItem(session, StatusEnumeration.DOES_NOT_EXIST, xpath, Constants.VALUE_DOESNOTEXIST)
                    item.messages << new Message(level: MessageLevelEnumeration.WARNING, message: "XPath ${xpath} selects nothing.")
                }
                (0..<nodes.length).each { i ->
                    createConfigItem(session, StatusEnumeration.EXISTS, xpath, nodes.item(i).textContent)
                }
            }
        }
    }

    /**
     * A config_item with a new id from the session, added to collectedObject.items.
     */
    private Item createConfigItem(ISession session, StatusEnumeration status, def xpath, def valueOf) {
        def item = new Item(itemType: "config_item", itemTypeNamespace: Constants.OVALSC_NAMESPACE_PANOS, id: session.getNextItemId(), status: status)
        item.createItemElement("xpath", DatatypeEnumeration.STRING, xpath)
        item.createItemElement("value_of", DatatypeEnumeration.STRING, valueOf)
        collectedObject.items << item
        return item
    }
}
