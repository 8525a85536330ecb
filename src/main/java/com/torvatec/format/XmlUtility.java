package com.torvatec.format;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * 
 * These static methods can be used to load and save XML document to/from file,
 * and to access XML node and to get/set node values.
 * 
 */
public class XmlUtility {

  /**
   * Creates a new node document for manual filling. Its schema never be
   * validated.
   *
   * @return a <code>Document</code> value
   */
  public static Document createXMLDocument() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(false); // do never validate against any schema.
    Document doc = null;
    try {
      DocumentBuilder builder = factory.newDocumentBuilder();
      doc = builder.newDocument();
    } catch (ParserConfigurationException e) {
      // The result is null when no builder can be configured, so callers must check it.
      doc = null;
    }
    return doc;
  }

  /**
   * Loads an XML document contained in the specified stream. The stream is
   * closed afterwards.
   *
   * @param stream
   *          the <code>InputStream</code> value
   * @return the parsed <code>Document</code> value, or null if an error
   *         occurs.
   */
  public static Document loadXMLDocument(InputStream stream) {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(false); // do never validate against any schema.
    // do not resolve external entities or DTDs
    try {
      // A parser that rejects any of these features keeps its defaults, and parsing still goes
      // ahead.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException e) {
      // the parser does not support these features; keep its defaults
    }
    Document doc = null;
    try {
      DocumentBuilder builder = factory.newDocumentBuilder();
      // Any parse or I/O failure yields null rather than an exception.
      doc = builder.parse(stream);
    } catch (ParserConfigurationException e) {
      doc = null;
    } catch (SAXException e) {
      doc = null;
      e.printStackTrace();
    } catch (IOException e) {
      doc = null;
      e.printStackTrace();
    } finally {
      try {
        // The stream is closed on every path, including a failed parse.
        stream.close();
      } catch (Exception ee) {
        ee.printStackTrace();
      }
    }

    return doc;
  }

  /**
   * Writes the XML document to the specified file.
   *
   * @param doc
   *          <code>Document</code> document
   * @param filename
   *          filename to save
   * @return <code>boolean</code> true if saved, false if the transformer
   *         factory does not support DOM source and stream result
   * @throws Exception
   *           if an error occurs
   */
  public static boolean saveXMLDocument(Document doc, String filename) throws Exception {
    // The root Element of the document is used as the Source of an identity
    // transformation into the file.
    Node root = doc.getDocumentElement();
    TransformerFactory tfactory = TransformerFactory.newInstance();
    // verify factory support DOMSource and StreamResult
    if (!tfactory.getFeature(DOMSource.FEATURE) || !tfactory.getFeature(StreamResult.FEATURE))
      return false;
    
    // Only the root element's subtree is serialized. Document-level nodes outside the root are not
    // written.
    DOMSource src = new DOMSource(root);
    FileOutputStream stream = new FileOutputStream(filename);
    StreamResult dst = new StreamResult(stream);
    Transformer trans;
    try {
        // The default transformer is an identity copy with no indentation.
        trans = tfactory.newTransformer();
    trans.transform(src, dst);
    } finally {
    stream.close();
    }
    dst = null;
    
    return true;
  }

  /**
   * Appends a simple text node to an element of an <code>Document</code>.
   *
   * @param parent
   *          an <code>Element</code> parent element
   * @param node_name
   *          a <code>String</code> value
   * @param node_value
   *          a <code>String</code> value
   * @param doc
   *          an <code>Document</code> value doc to create Element and Text
   */
  public static void appendTextNode(Element parent, String node_name, String node_value,
    Document doc) {
    Element new_elem = doc.createElement(node_name);
    Text text = doc.createTextNode(node_value); // for value
    new_elem.appendChild(text); // Element node
    parent.appendChild(new_elem);
  }

  /**
   * Gets Node attributes' values with the given names.
   *
   * @param node
   *          a <code>Node</code> given node.
   * @param attrNames
   *          a <code>String[]</code> array of attribute names.
   * @return a <code>String[]</code> array of attribute values.
   */
  public static String[] getNodeAttributes(Node node, String[] attrNames) {

    // This returns null, not an empty array, when there are no attributes or names. Entries for
    // absent attributes stay null.
    if (!node.hasAttributes() || attrNames == null || attrNames.length == 0)
      return null;

    String[] attrValues = new String[attrNames.length];

    NamedNodeMap map = node.getAttributes();
    for (int i = 0; i < attrNames.length; i++) {
      Node attr = map.getNamedItem(attrNames[i]);
      if (attr != null) {
        attrValues[i] = attr.getNodeValue();
      }
    }

    return attrValues;
  }

  /**
   * Get the node's child value. Here the child is the first level child node.
   * 
   * @param node
   *          current node.
   * @param nodeName
   *          child node name.
   * @return String node value. or null if none child node found.
   */
  public static String getChildNodeValue(Node node, String nodeName) {
    // This returns null for a node without children or for a null or empty name.
    if (!node.hasChildNodes() || nodeName == null || nodeName.length() == 0)
      return null;
    
    NodeList list = node.getChildNodes();
    return findNodeValue(list, nodeName);
  }
  
  
  /**
   * Set the node's child value. Here the child is the first level child node.
   * 
   * @param node
   *          current node.
   * @param nodeName
   *          child node name.
   * @param value
   *          the new value.
   */
  public static void setChildNodeValue(Node node, String nodeName,String value) {
    if (!node.hasChildNodes() || nodeName == null || nodeName.length() == 0)
      return ;
    
    NodeList list = node.getChildNodes();
    
    Node n = null;
    // Names match case-insensitively, and every matching child is updated. The loop returns at the
    // first match that has no child, leaving later matches unchanged.
    for(int i=0; i<list.getLength(); i++) {
      n = list.item(i);
      if(n!=null && n.getNodeName().equalsIgnoreCase(nodeName)) {
        Node firstChild = n.getFirstChild();
        if(firstChild == null )  return ;
        // Only the first child's value is set. If that child is an element rather than text, the
        // DOM ignores the new value.
        firstChild.setNodeValue(value);
      }
    }
  
  }
  

  /**
   * Get the node's children values. Here the children are the first level child
   * nodes.
   * 
   * @param node
   *          current node.
   * @param nodeNames
   *          child node names.
   * @return String[] values.
   */
  public static String[] getChildNodeValues(Node node, String[] nodeNames) {
    if (!node.hasChildNodes() || nodeNames == null || nodeNames.length == 0)
      return null;

    String[] nodeValues = new String[nodeNames.length];

    NodeList list = node.getChildNodes();
    for (int i = 0; i < nodeNames.length; i++) {
      // Each entry is null when no child of that name exists.
      nodeValues[i] = findNodeValue(list, nodeNames[i]);
    }
    return nodeValues;
  }

  /**
   * Only the first case-insensitive match counts. Its value is that of its first child, which is
   * null when the match has no child or when the first child is an element.
   */
  private static String findNodeValue(NodeList list, String nodeName) {
    if (list == null || list.getLength() == 0 || nodeName == null)
      return null;

    int len = list.getLength();
    Node node = null;
    for (int i = 0; i < len; i++) {
      node = list.item(i);
      if (node != null && node.getNodeName().equalsIgnoreCase(nodeName)) {
        Node firstChild = node.getFirstChild();
        if (firstChild == null)
          return null;
        return firstChild.getNodeValue();
      }
    }

    return null; // not found.
  }

  /**
   * This demo writes test.xml in the working directory, then reads back the Desc and Value of
   * Picker and TTime.
   */
  public static void main(String[] args) {

    Document doc = XmlUtility.createXMLDocument();
    Element rootEle = doc.createElement("ThrustLine");
    doc.appendChild(rootEle);

    Element subEle = doc.createElement("ThrustLineSub");
    rootEle.appendChild(subEle);

    Element pickerEle = doc.createElement("Picker");
    subEle.appendChild(pickerEle);

    appendTextNode(pickerEle, "Desc", "P 2007", doc);
    appendTextNode(pickerEle, "Value", "P2007 - Picker", doc);

    Element ttimeEle = doc.createElement("TTime");
    subEle.appendChild(ttimeEle);

    appendTextNode(ttimeEle, "Desc", "T 2007", doc);
    appendTextNode(ttimeEle, "Value", "T2007 - TTime", doc);

    String filename = "test.xml";
    try {
      saveXMLDocument(doc, filename);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // wait
    try {
      Thread.sleep(2000);
    } catch (InterruptedException e1) {
      e1.printStackTrace();
    }

    // readback
    try {
      Document savedDoc = loadXMLDocument(new FileInputStream(filename));
      NodeList nlist = savedDoc.getElementsByTagName("Picker");
      String[] values = getChildNodeValues(nlist.item(0), new String[] {
        "Desc", "Value"
      });
      for (int i = 0; i < values.length; i++) {
        System.out.println(values[i]);
      }

      nlist = savedDoc.getElementsByTagName("TTime");
      values = getChildNodeValues(nlist.item(0), new String[] {
        "Desc", "Value"
      });
      for (int i = 0; i < values.length; i++) {
        System.out.println(values[i]);
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }

  }

}
