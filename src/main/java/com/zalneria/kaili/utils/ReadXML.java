/*
 * Parses the app's XML files with DOM: one method turns each Event element into a MessageInfo, the
 * other reads the ptzStep value from LocalConfig elements. Both consume and close the stream they
 * are given and swallow errors, returning partial results or the default step of 5.
 */
package com.zalneria.kaili.utils;

import com.zalneria.entity.MessageInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadXML {

	/** 读取所有事件记录 **/
	public static ArrayList<MessageInfo> ReadoutEventXML(FileInputStream inStream) {
		ArrayList<MessageInfo> recordList = new ArrayList<MessageInfo>();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();

			// getElementsByTagName searches all descendants, so Event elements at any depth are
			// collected in document order.
			NodeList eventList = root.getElementsByTagName("Event");

			for (int i = 0; i < eventList.getLength(); i++) {
				MessageInfo info = new MessageInfo();

				Element event = (Element) eventList.item(i);

				// Only direct child elements are read; text, whitespace and unknown tags are
				// skipped, and a tag that appears twice is overwritten by the later one.
				NodeList valueList = event.getChildNodes();
				for (int j = 0; j < valueList.getLength(); j++) {
					Node n = valueList.item(j);
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						Element cd = (Element) n;
					
						if ("Name".equals(cd.getNodeName())) {
							try {
								// An empty element has no first child, so getFirstChild() returns
								// null and the NullPointerException falls to the default; every
								// field defaults this way ("" for text, -1 for Type, false for
								// New).
								info.setName(cd.getFirstChild().getNodeValue());
								
							} catch (Exception e) {
								info.setName("");
							}
						} else if ("Type".equals(cd.getNodeName())) {
							try {
								// A non-numeric value such as "12a" also fails parseInt and sets
								// Type to -1.
								info.setType(Integer.parseInt(cd
										.getFirstChild().getNodeValue()));
							} catch (Exception e) {
								info.setType(-1);
							}
						} else if ("Message".equals(cd.getNodeName())) {
							try {
								info.setMessage(cd.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setMessage("");
							}
						} else if ("Time".equals(cd.getNodeName())) {
							try {
								info.setTime(cd.getFirstChild().getNodeValue());
							} catch (Exception e) {
								info.setTime("");
							}
						} else if ("ID".equals(cd.getNodeName())) {								
							try {
								info.setId(cd.getFirstChild().getNodeValue());
								
							} catch (Exception e) {
								info.setId("");
							}
						}else if ("AlarmId".equals(cd.getNodeName())) {							
							try {
								info.setAlarmId(cd.getFirstChild().getNodeValue());
								
							} catch (Exception e) {
								info.setAlarmId("");
							}
						}else if ("New".equals(cd.getNodeName())) {							
							try {
								// parseBoolean gives true only for "true" in any letter case;
								// "yes" or "1" give false.
								info.setNew(Boolean.parseBoolean(cd.getFirstChild().getNodeValue()));								
							} catch (Exception e) {
								info.setNew(false);
							}
						}
					}
				}
				recordList.add(info);
			}
		} catch (Exception e) {
			// A parse failure returns whatever events were read before the error.
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed here even after a parse error, so it cannot be
				// reused.
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return recordList;
	}

	public static int ReadLocalConfig(FileInputStream inStream) {
		// Stays 5 when no ptzStep element is present.
		int ptzStep =5;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();

			NodeList configList = root.getElementsByTagName("LocalConfig");

			// With several LocalConfig or ptzStep elements the last parsed value wins; for example
			// <ptzStep>8</ptzStep> gives 8.
			for (int i = 0; i < configList.getLength(); i++) {
				
				Element config = (Element) configList.item(i);

				NodeList valueList = config.getChildNodes();
				for (int j = 0; j < valueList.getLength(); j++) {
					Node n = valueList.item(j);
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						Element cd = (Element) n;
					
						if ("ptzStep".equals(cd.getNodeName())) {
							try {
								ptzStep = Integer.parseInt(cd.getFirstChild().getNodeValue());		
							} catch (Exception e) {
								// A non-numeric or empty ptzStep returns 5 at once, discarding any
								// earlier value; the finally block still closes the stream.
								return 5;
							}
						}						
					}
				}				
			}
		} catch (Exception e) {
			return 5;
		} finally {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ptzStep;
	}

	
}
