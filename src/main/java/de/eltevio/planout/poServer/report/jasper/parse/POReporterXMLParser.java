package de.eltevio.planout.poServer.report.jasper.parse;

import de.eltevio.planout.common.reporter.POReportParameterInfo;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Liest die Kopfdatei eines Reports (gleichnamige .xml neben der .jasper-Datei):
 *
 * <pre>
 * &lt;report&gt;
 *   &lt;header&gt;
 *     &lt;name&gt;..&lt;/name&gt; &lt;description&gt;..&lt;/description&gt; &lt;startPoint&gt;..&lt;/startPoint&gt;
 *     &lt;contextReport&gt;false&lt;/contextReport&gt; &lt;listedReport&gt;true&lt;/listedReport&gt;
 *     &lt;allowExecuteOnView&gt;false&lt;/allowExecuteOnView&gt;
 *     &lt;dataSource&gt;voller Klassenname (fehlt: Datenbankverbindung)&lt;/dataSource&gt;
 *   &lt;/header&gt;
 *   &lt;parameter name="week" class="java.lang.Integer" default="1"&gt;Beschreibung&lt;/parameter&gt;
 *   &lt;widget class="..PORepTimeFromToWidget"&gt;&lt;value key="reportKeyStart"&gt;startDate&lt;/value&gt;&lt;/widget&gt;
 * &lt;/report&gt;
 * </pre>
 */
public class POReporterXMLParser {

    /**
     * Liest den Kopf, die Parameter und die Widgets aus dem XML-Text; ohne &lt;header&gt; bleibt
     * der Kopf null.
     */
    public POReportParameterInfo parseFile(String pstrXMLContent) throws IOException {
        Document loDoc;
        try {
            DocumentBuilderFactory loFactory = DocumentBuilderFactory.newInstance();
            // With this feature set, any input that carries a DOCTYPE declaration makes parse
            // throw a SAXException, which is wrapped below.
            loFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            loDoc = loFactory.newDocumentBuilder().parse(new InputSource(new StringReader(pstrXMLContent)));
        } catch (ParserConfigurationException | SAXException e) {
            // Configuration and parse errors both leave as an IOException with the original
            // message and the original cause, so callers only need to handle IOException.
            throw new IOException(e.getMessage(), e);
        }
        Element loRoot = loDoc.getDocumentElement();
        POReportParameterInfo loInfo = new POReportParameterInfo();

        // Only the first direct <header> child counts. A later or more deeply nested header is
        // ignored.
        Element loHeaderElem = firstChild(loRoot, "header");
        if (null != loHeaderElem) {
            POReportHeaderObject loHeader = new POReportHeaderObject();
            // A missing child element leaves its field null rather than empty. Flags such as
            // contextReport stay raw strings, for example "false".
            loHeader.mstrReportIdentifier = childText(loHeaderElem, "identifier");
            loHeader.mstrReportName = childText(loHeaderElem, "name");
            loHeader.mstrReportDescription = childText(loHeaderElem, "description");
            loHeader.mstrStartPoint = childText(loHeaderElem, "startPoint");
            loHeader.mstrIsContextRep = childText(loHeaderElem, "contextReport");
            loHeader.mstrIsListedRep = childText(loHeaderElem, "listedReport");
            loHeader.mstrAllowExecuteOnView = childText(loHeaderElem, "allowExecuteOnView");
            loHeader.mstrDataSource = childText(loHeaderElem, "dataSource");
            loInfo.setHeader(loHeader);
        }

        // Only direct children of the root are seen, in document order, so parameters and widgets
        // keep their order from the file. Text and comment nodes, the header and any other tag
        // names are skipped.
        NodeList loChilds = loRoot.getChildNodes();
        for (int i = 0; i < loChilds.getLength(); i++) {
            Node loNode = loChilds.item(i);
            if (!(loNode instanceof Element)) {
                continue;
            }
            Element loElem = (Element) loNode;
            if ("parameter".equals(loElem.getTagName())) {
                POReportParameterInfo.POParameter loParam = new POReportParameterInfo.POParameter();
                // DOM getAttribute yields "" when the attribute is absent, so a parameter without
                // a name gets an empty name.
                loParam.mstrName = loElem.getAttribute("name");
                // attributeOrNull checks hasAttribute, so an absent class becomes java.lang.String
                // but an explicit class="" stays empty. An absent default stays null.
                loParam.mstrClassName = attributeOrNull(loElem, "class", "java.lang.String");
                loParam.mstrDefault = attributeOrNull(loElem, "default", null);
                // The text of any nested elements is included in the description before it is
                // trimmed.
                loParam.mstrDescription = loElem.getTextContent().trim();
                loInfo.getParameters().add(loParam);
            } else if ("widget".equals(loElem.getTagName())) {
                POReportParameterInfo.POWidget loWidget = new POReportParameterInfo.POWidget();
                loWidget.mstrClassName = loElem.getAttribute("class");
                // getElementsByTagName searches all descendants, not only direct children. The
                // value texts are stored untrimmed, unlike the header and parameter texts.
                NodeList loValues = loElem.getElementsByTagName("value");
                for (int j = 0; j < loValues.getLength(); j++) {
                    Element loValue = (Element) loValues.item(j);
                    loWidget.moValues.put(loValue.getAttribute("key"), loValue.getTextContent());
                }
                loInfo.getWidgets().add(loWidget);
            }
        }
        return loInfo;
    }

    /**
     * The tag name is matched exactly, including case and any prefix. Returns null when no direct
     * element child has that name.
     */
    private static Element firstChild(Element poParent, String pstrName) {
        NodeList loChilds = poParent.getChildNodes();
        for (int i = 0; i < loChilds.getLength(); i++) {
            if (loChilds.item(i) instanceof Element && pstrName.equals(((Element) loChilds.item(i)).getTagName())) {
                return (Element) loChilds.item(i);
            }
        }
        return null;
    }

    private static String childText(Element poParent, String pstrName) {
        Element loElem = firstChild(poParent, pstrName);
        return null == loElem ? null : loElem.getTextContent().trim();
    }

    private static String attributeOrNull(Element poElem, String pstrName, String pstrDefault) {
        return poElem.hasAttribute(pstrName) ? poElem.getAttribute(pstrName) : pstrDefault;
    }
}
