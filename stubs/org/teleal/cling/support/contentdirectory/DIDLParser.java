// Stand-in for Cling 1.x (org.teleal.cling.support.contentdirectory.DIDLParser): reads and writes
// the DIDL-Lite XML that a ContentDirectory Browse returns in its "Result" output. Covers
// containers and items with id, parentID, restricted, childCount, dc:title, dc:creator,
// upnp:class and res (protocolInfo, size, duration).
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class DIDLParser {

    public static final String NS_DIDL = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
    public static final String NS_DC = "http://purl.org/dc/elements/1.1/";
    public static final String NS_UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";

    public DIDLContent parse(String xml) throws Exception {
        DIDLContent content = new DIDLContent();
        if (xml == null || xml.trim().isEmpty()) {
            return content;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Element root = doc.getDocumentElement();
        if (!"DIDL-Lite".equals(localName(root))) {
            throw new IllegalArgumentException("Root element is not DIDL-Lite: " + localName(root));
        }
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            if ("container".equals(localName(element))) {
                // Every container becomes a plain Container and every item a plain Item, whatever
                // its upnp:class, while Cling's parser builds the matching subclass, such as
                // StorageFolder or MusicTrack.
                Container container = new Container();
                readCommon(element, container);
                String childCount = element.getAttribute("childCount");
                if (!childCount.isEmpty()) {
                    container.setChildCount(Integer.valueOf(childCount.trim()));
                }
                content.addContainer(container);
            } else if ("item".equals(localName(element))) {
                Item item = new Item();
                readCommon(element, item);
                content.addItem(item);
            }
        }
        return content;
    }

    private static void readCommon(Element element, DIDLObject object) {
        object.setId(element.getAttribute("id"));
        object.setParentID(element.getAttribute("parentID"));
        String restricted = element.getAttribute("restricted");
        object.setRestricted(restricted.isEmpty() || "1".equals(restricted) || "true".equalsIgnoreCase(restricted));
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            String name = localName(child);
            if ("title".equals(name)) {
                object.setTitle(child.getTextContent());
            } else if ("creator".equals(name)) {
                object.setCreator(child.getTextContent());
            } else if ("class".equals(name)) {
                object.setUpnpClass(child.getTextContent().trim());
            } else if ("res".equals(name)) {
                Res res = new Res();
                String protocolInfo = child.getAttribute("protocolInfo");
                if (!protocolInfo.isEmpty()) {
                    res.setProtocolInfo(new ProtocolInfo(protocolInfo));
                }
                String size = child.getAttribute("size");
                if (!size.isEmpty()) {
                    res.setSize(Long.valueOf(size.trim()));
                }
                String duration = child.getAttribute("duration");
                if (!duration.isEmpty()) {
                    res.setDuration(duration);
                }
                res.setValue(child.getTextContent().trim());
                object.addResource(res);
            }
        }
    }

    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    public String generate(DIDLContent content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"").append(NS_DIDL).append("\" xmlns:dc=\"").append(NS_DC)
                .append("\" xmlns:upnp=\"").append(NS_UPNP).append("\">");
        for (Container container : content.getContainers()) {
            sb.append("<container");
            writeAttributes(sb, container);
            if (container.getChildCount() != null) {
                attribute(sb, "childCount", container.getChildCount().toString());
            }
            sb.append('>');
            writeChildren(sb, container);
            sb.append("</container>");
        }
        for (Item item : content.getItems()) {
            sb.append("<item");
            writeAttributes(sb, item);
            sb.append('>');
            writeChildren(sb, item);
            sb.append("</item>");
        }
        sb.append("</DIDL-Lite>");
        return sb.toString();
    }

    private static void writeAttributes(StringBuilder sb, DIDLObject object) {
        attribute(sb, "id", object.getId());
        attribute(sb, "parentID", object.getParentID());
        attribute(sb, "restricted", object.isRestricted() ? "1" : "0");
    }

    private static void writeChildren(StringBuilder sb, DIDLObject object) {
        element(sb, "dc:title", object.getTitle());
        element(sb, "dc:creator", object.getCreator());
        element(sb, "upnp:class", object.getUpnpClass());
        if (object.getResources() != null) {
            for (Res res : object.getResources()) {
                sb.append("<res");
                if (res.getProtocolInfo() != null) {
                    attribute(sb, "protocolInfo", res.getProtocolInfo().toString());
                }
                if (res.getSize() != null) {
                    attribute(sb, "size", res.getSize().toString());
                }
                attribute(sb, "duration", res.getDuration());
                sb.append('>').append(escape(res.getValue() == null ? "" : res.getValue())).append("</res>");
            }
        }
    }

    private static void attribute(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    private static void element(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
