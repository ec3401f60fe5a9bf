package com.zalneria.entity;

import com.zalneria.kaili.utils.StreamData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The saved login config, a file like
 * <Config><server>host:port</server><username>u</username><password>p</password></Config>.
 * Fields missing from the file keep the values StreamData had when this object was made.
 */
public class ConfigXml {

	// "host:port"
	public String server;
	public String username;
	public String password;

	public ConfigXml() {
		server = StreamData.ServerAddress;
		// Username and password are never null. server is whatever StreamData.ServerAddress holds.
		username = StreamData.UserName == null ? "" : StreamData.UserName;
		password = StreamData.Password == null ? "" : StreamData.Password;
	}

	/**
	 * The file's whole text, read as UTF-8.
	 */
	public String getXml(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The bytes are decoded only after the whole file is read, so a multi-byte character
			// split across reads stays intact.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Fills server, username and password from the elements of those names (any case, any depth).
	 * A server without a port gets StreamData.Port.
	 */
	public void parseXml(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Parsing fails before any field is set, so malformed XML leaves all three unchanged.
		Document dom = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Element root = dom.getDocumentElement();
		// Every descendant element, in document order. A later element of the same name overwrites
		// an earlier one.
		NodeList all = root.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Node n = all.item(i);
			String tag = n.getNodeName();
			String value = n.getTextContent() == null ? "" : n.getTextContent().trim();
			if ("server".equalsIgnoreCase(tag)) {
				if (value.length() > 0) {
					// A blank server is ignored, while a blank username or password is kept. For
					// example, "myhost" becomes "myhost:" plus StreamData.Port.
					server = value.contains(":") ? value : value + ":" + StreamData.Port;
				}
			} else if ("username".equalsIgnoreCase(tag)) {
				username = value;
			} else if ("password".equalsIgnoreCase(tag)) {
				password = value;
			}
		}
	}
}
