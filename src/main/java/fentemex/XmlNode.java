package fentemex;

import java.util.ArrayList;

import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An element of the goal model file: a name, an optional text value and child elements. A node
 * that item() does not find answers exists() false and getValue() null.
 */
class XmlNode {
	String m_name;
	String m_value = null;
	ArrayList m_childs = new ArrayList();
	boolean m_exists = true;

	public XmlNode(String name) {
		m_name = name;
	}

	/**
	 * Wraps a parsed element with its child elements; the text of the element is its value.
	 */
	public XmlNode(Node node) {
		m_name = node.getNodeName();
		String text = "";
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				m_childs.add(new XmlNode(nodes.item(i)));
			} else if (nodes.item(i).getNodeType() == Node.TEXT_NODE) {
				text += nodes.item(i).getNodeValue();
			}
		}
		if (m_childs.size() == 0) {
			m_value = text;
		}
	}

	public XmlNode add(String name, String value) {
		XmlNode child = new XmlNode(name);
		child.m_value = value;
		m_childs.add(child);
		return child;
	}

	public XmlNode add(String name, int value) {
		return add(name, String.valueOf(value));
	}

	public XmlNode add(String name, float value) {
		return add(name, String.valueOf(value));
	}

	public XmlNode add(String name, boolean value) {
		return add(name, String.valueOf(value));
	}

	public XmlNode item(String name) {
		return item(name, 0);
	}

	/**
	 * The n-th child named name, counted from 0.
	 */
	public XmlNode item(String name, int n) {
		for (int i = 0; i < m_childs.size(); i++) {
			XmlNode child = (XmlNode) m_childs.get(i);
			if (child.m_name.equals(name) && n-- == 0) {
				return child;
			}
		}
		XmlNode missing = new XmlNode(name);
		missing.m_exists = false;
		return missing;
	}

	public boolean exists() {
		return m_exists;
	}

	public String getValue() {
		return m_value;
	}

	public int getInt() {
		return Integer.parseInt(m_value.trim());
	}

	public int getInt(int def) {
		try {
			return getInt();
		} catch (Exception ex) {
			return def;
		}
	}

	public float getFloat() {
		return Float.parseFloat(m_value.trim());
	}

	public float getFloat(float def) {
		try {
			return getFloat();
		} catch (Exception ex) {
			return def;
		}
	}

	/**
	 * As GEConf.getBool: only "true", in any case, gives true.
	 */
	public boolean getBoolean(boolean def) {
		if (m_value == null)
			return def;
		return Boolean.valueOf(m_value.trim()).booleanValue();
	}

	public void write(TransformerHandler hd) throws SAXException {
		hd.startElement("", "", m_name, new AttributesImpl());
		if (m_value != null) {
			hd.characters(m_value.toCharArray(), 0, m_value.length());
		}
		for (int i = 0; i < m_childs.size(); i++) {
			((XmlNode) m_childs.get(i)).write(hd);
		}
		hd.endElement("", "", m_name);
	}
}
