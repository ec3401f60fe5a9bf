/*
 * Builds each XML document as one string in memory, starting with a declaration that names the
 * writer's own charset, then writes and flushes it through the given writer. Text values pass
 * through escape, and null values become empty elements. The caller owns the writer and closes it.
 */
package com.zalneria.kaili.utils;

import com.zalneria.entity.MessageInfo;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Writes the XML files ReadXML reads back: the event records and the local config.
 */
public class WriteXML {

	/**
	 * <EventList><Event><Name/><Type/><Message/><Time/><ID/><AlarmId/><New/></Event>...</EventList>
	 */
	public static boolean WriteEvent(List<MessageInfo> list, OutputStreamWriter writer)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append(header(writer));
		sb.append("<EventList>\n");
		// An empty list still gives a valid document: an empty EventList element.
		for (MessageInfo info : list) {
			sb.append("\t<Event>\n");
			element(sb, "Name", info.getName());
			element(sb, "Type", String.valueOf(info.getType()));
			element(sb, "Message", info.getMessage());
			element(sb, "Time", info.getTime());
			element(sb, "ID", info.getId());
			element(sb, "AlarmId", info.getAlarmId());
			// isNew is written as "true" or "false".
			element(sb, "New", String.valueOf(info.isNew()));
			sb.append("\t</Event>\n");
		}
		sb.append("</EventList>\n");
		writer.write(sb.toString());
		writer.flush();
		// Returns true on every path that does not throw; a write failure comes out as an
		// IOException.
		return true;
	}

	/**
	 * <Config><LocalConfig><ptzStep>step</ptzStep></LocalConfig></Config>
	 */
	public static boolean WriteLocalConfig(int step, OutputStreamWriter writer)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append(header(writer));
		sb.append("<Config>\n");
		sb.append("\t<LocalConfig>\n");
		element(sb, "ptzStep", String.valueOf(step));
		sb.append("\t</LocalConfig>\n");
		sb.append("</Config>\n");
		writer.write(sb.toString());
		writer.flush();
		return true;
	}

	// The declaration names the writer's own charset so the parser decodes what was written.
	static String header(OutputStreamWriter writer) {
		// The writer must still be open, because getEncoding gives null once it is closed and
		// Charset.forName then throws. forName(...).name() turns a historical name such as UTF8
		// into the canonical UTF-8.
		String encoding = Charset.forName(writer.getEncoding()).name();
		return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n";
	}

	// An empty value gives an empty element, which ReadXML reads as its fallback.
	static void element(StringBuilder sb, String name, String value) {
		sb.append("\t\t<").append(name).append(">");
		sb.append(escape(value));
		sb.append("</").append(name).append(">\n");
	}

	/**
	 * Only <, > and & are replaced, which is enough for element text since no value goes into an
	 * attribute; for example "a<b&c" becomes "a&lt;b&amp;c".
	 */
	static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
