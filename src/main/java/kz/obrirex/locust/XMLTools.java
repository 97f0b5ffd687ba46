package kz.obrirex.locust;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reading of the server's XML replies.
 */
public class XMLTools {
    /* Text of the node's CDATA sections; "" for a null node or one without CDATA */
    public static String getCDATAValue(Node node) {
        StringBuilder sb = new StringBuilder();
        if (node == null) return "";
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.CDATA_SECTION_NODE)
                sb.append(n.getNodeValue());
        }
        return sb.toString();
    }

    /* First child element with the given name, or null */
    public static Node findFirstNode(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
                return n;
        }
        return null;
    }
}
