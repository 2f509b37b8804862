package fentemex;

/**
 * An object saved to and loaded from the goal model file through an XmlNode descriptor.
 */
interface IXmlObject {
	public XmlNode createDescriptor();
	public XmlNode getDescriptor();
	public void setDescriptor(XmlNode nd);
}
