/*
 * Loads one XML file with dom4j into an in-memory document, then reads or changes element text and
 * attributes by dotted property name or by XPath. The constructor's load comes first: the lookup
 * methods all use the shared doc, and a failed load is only logged and leaves doc null. Later
 * calls then fail inside their own try blocks and return their fallback values. getNodeName turns
 * a name like "a.b" into "/root/a/b" through parsePropertyName. setProperty and setCDATAProperty
 * write the whole document back to the same file through saveProperty.
 */
package com.eldero.jis.expansion.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 
 * XML取值相关类
 */
public class XMLProperties {
	protected final Log logger = LogFactory.getLog(getClass());

	private File file;
	private Document doc = null;

	/**
	 * Creates a new XMLProperties
	 * 
	 * @param filename
	 *            name/path of the properties file
	 */
	public XMLProperties(String filename) {
		JisConvert convert = new JisConvert();
		// The name is trimmed first, so spaces around a configured path do not change which file
		// is read.
		filename = convert.getValue(filename);
		file = new File(filename);
		try {
			SAXReader saxReader = new SAXReader();
			// do not resolve external entities or DTDs
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = saxReader.read(file);
		} catch (Exception e) {
			logger.error(" create XMLProperties object error:", e);

		}
	}

	public String getProperty(String name) {
		JisConvert convert = new JisConvert();
		name = convert.getValue(name);
		if (name.trim().length() == 0)
			return "";
		String strReturn = "";
		try {
			String nodename = getNodeName(name);
			Element element = (Element) doc.selectSingleNode(nodename);
			// A missing element and a blank name both give "", the same result as an element that
			// exists with empty text; the text found is trimmed.
			if (element == null)
				return "";
			strReturn = convert.getValue(element.getText());
			return strReturn;
		} catch (Exception e) {
			logger.error("get node Error:", e);
			return strReturn;
		}
	}

	public String[] getChildrenProperties(String parent) {
		JisConvert convert = new JisConvert();
		parent = convert.getValue(parent);
		try {
			Element e = (Element) doc.selectSingleNode(getNodeName(parent));
			if (e == null)
				return null;
			// The array is sized from the child list and filled from an iterator over the same
			// children, so names come in document order. A parent without children gives an empty
			// array, while a missing parent gives null.
			List list = e.elements();
			Iterator it = e.elementIterator();
			if (list == null || it == null)
				return null;
			String[] array = new String[list.size()];
			int i = 0;
			while (it.hasNext()) {
				Element et = (Element) it.next();
				array[i] = et.getName();
				i++;
			}
			return array;
		} catch (Exception e) {
			logger.error(" getChildrenProperties Error:", e);
			return new String[0];
		}
	}

	public void setProperty(String name, String value) {
		JisConvert convert = new JisConvert();
		name = convert.getValue(name);
		value = convert.getValue(value);

		try {
			String nodename = getNodeName(name);
			Element element = (Element) doc.selectSingleNode(nodename);
			// Only an existing element is changed; an unknown name is ignored and nothing is
			// written. Each successful change rewrites the whole file.
			if (element != null) {
				element.setText(value);
				saveProperty();
			}
		} catch (Exception e) {
			logger.error(" setProperty Error:", e);
		}
	}

	public void setCDATAProperty(String name, String value) {
		JisConvert convert = new JisConvert();
		name = convert.getValue(name);
		value = convert.getValue(value);

		try {
			if (name.length() > 0) {
				String nodename = getNodeName(name);
				Element element = (Element) doc.selectSingleNode(nodename);
				if (element != null) {
					// Clearing the text first drops the old content, so the CDATA section replaces
					// it instead of following it.
					element.setText("");
					element.addCDATA(value);
					saveProperty();
				}
			}
		} catch (Exception e) {
			logger.error(" setCDATAProperty Error:", e);
		}
	}

	private void saveProperty() {
		// The file is truncated and rewritten from doc, so any changes made to the file on disk
		// since it was loaded are overwritten.
		try (FileOutputStream out = new FileOutputStream(file)) {
			XMLWriter writer = new XMLWriter(out);

			writer.write(doc);
			writer.close();

		} catch (Exception ex) {
			logger.error(" saveProperty Error:", ex);
		}
	}

	private String getNodeName(String name) {
		JisConvert convert = new JisConvert();
		name = convert.getValue(name);

		try {
			String node = "";
			// A name starting with "/" is taken as XPath and passed through unchanged, as is an
			// empty name. Otherwise each dotted part becomes one step under the root element, so
			// "mail.smtp.host" under <jis> becomes "/jis/mail/smtp/host".
			if (name.length() > 0 && !name.startsWith("/")) {
				Element root = doc.getRootElement();
				String rootname = root.getName();
				String[] array = parsePropertyName(name);
				node = "/" + rootname;
				for (int i = 0; i < array.length; i++) {
					node += "/" + array[i];
				}
			} else
				node = name;
			return node;
		} catch (Exception e) {
			logger.error(" getNodeName Error:", e);
			return "";
		}
	}

	public Element getNode(Document d, String eleName) {
		JisConvert convert = new JisConvert();
		eleName = convert.getValue(eleName);

		// Works on the document passed in, not on this instance's doc, and returns null when
		// eleName selects nothing.
		return (Element) d.selectSingleNode(eleName);
	}

	public void setNodeText(Element ele, String newValue) {
		JisConvert convert = new JisConvert();
		newValue = convert.getValue(newValue);

		if (ele != null) {
			ele.setText(newValue);
		}
	}

	/**
	 * Returns an array representation of the given property. Properties
	 * are in the format "prop.name.is.this" which would be represented as
	 * an array of four Strings.
	 *
	 * @param name
	 *            the name of the property.
	 * @return an array representation of the given property.
	 */
	private String[] parsePropertyName(String name) {
		JisConvert convert = new JisConvert();
		name = convert.getValue(name);

		// Figure out the number of parts of the name (this becomes the
		// size of the returned array).
		int size = 1;
		// Counting dots sizes the array: "a.b.c" has two dots, which gives three slots that the
		// tokenizer fills with "a", "b" and "c".
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) == '.') {
				size++;
			}
		}
		// Create a String array and fill it.
		String[] propName = new String[size];
		StringTokenizer tokenizer = new StringTokenizer(name, ".");
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			propName[i] = tokenizer.nextToken();
			i++;
		}
		return propName;
	}

	/**
	 * 
	 * @param nodepath
	 * @param attributeName
	 * @return the value of the attribute, or "" if not found
	 */
	public String getAttributes(String nodepath, String attributeName) {
		String returnValue = "";
		try {
			List projects = doc.selectNodes(nodepath);
			Iterator it = projects.iterator();

			// Every selected element is checked, and a later match overwrites an earlier one, so
			// with several matches the last matching attribute's value is returned; names are
			// compared ignoring case.
			while (it.hasNext()) {
				Element elm = (Element) it.next();
				Iterator it1 = elm.attributeIterator();
				while (it1.hasNext()) {
					Attribute attribute = (Attribute) it1.next();
					if (attribute.getName().equalsIgnoreCase(attributeName)) {

						returnValue = attribute.getValue();

					}

				}
			}
			return returnValue;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnValue;

	}

	/**
	 * attribute
	 * 
	 * @param filepath
	 * @param nodepath
	 * @param nodename
	 * @param nodevalue
	 */
	public void setAttributes(String filepath, String nodepath, String nodename, String nodevalue) {
		try {
			List projects = doc.selectNodes(nodepath);
			Iterator it = projects.iterator();

			while (it.hasNext()) {

				Element elm = (Element) it.next();

				Iterator it1 = elm.attributeIterator();
				while (it1.hasNext()) {
					Attribute attribute = (Attribute) it1.next();
					if (attribute.getName().equalsIgnoreCase(nodename)) {

						// Only attributes that already exist change, in every element the path
						// selects; none is added where it is missing.
						attribute.setValue(nodevalue);

					}
				}
			}

			// The document is serialized and written to filepath through TxtHandle in UTF-8, and
			// filepath need not be the file the document was loaded from.
			String docXmlText = doc.asXML();
			TxtHandle txthandle=new TxtHandle();
			txthandle.saveTxt(filepath, docXmlText);
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * XML text without the nodes that nodepath selects, or "" when the text does not parse.
	 */
	public static String removeNodes(String xml, String nodepath) {
		try {
			Document document = DocumentHelper.parseText(xml);
			// Every node the path selects is detached from its parent, so "//item" removes all
			// matching subtrees, not just the first.
			for (Node node : document.selectNodes(nodepath)) {
				node.detach();
			}
			return document.asXML();
		} catch (DocumentException e) {
			return "";
		}
	}

	/**
	 * @return the ArrayList
	 */
	public ArrayList<String> getAttributeNames(String nodePath) {
		ArrayList<String> nameList = new ArrayList<String>();
		try {
			List projects = doc.selectNodes(nodePath);
			Iterator<Element> it = projects.iterator();
			while (it.hasNext()) {
				Element elm = it.next();
				// Names are collected from every selected element in order and duplicates are
				// kept, so two elements that each have an id attribute give [id, id].
				Iterator<Attribute> it1 = elm.attributeIterator();
				while (it1.hasNext()) {
					Attribute attribute = it1.next();
					nameList.add(attribute.getName());
				}
			}
			return nameList;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return nameList;
	}
}
