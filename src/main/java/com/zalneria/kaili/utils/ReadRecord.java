/*
 * Opens the local XML files holding the PTZ step setting and the event records, creating a missing
 * file empty and falling back to defaults instead of throwing.
 */
package com.zalneria.kaili.utils;

import com.zalneria.entity.MessageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadRecord {
	public static int readLocalConfig(String path) {
		File myConfig;
		int localConfig;
		try {
			// The default step of 5 is returned when the file is missing and has just been
			// created, or on any IOException.
			localConfig = 5;
			myConfig = new File(path);
			if (!myConfig.exists()) {// 读取文件是否存在
				myConfig.createNewFile();
			} else {
				FileInputStream mFile = new FileInputStream(myConfig);
				// ReadXML closes the stream; an existing but empty file fails to parse there and
				// also yields 5.
				localConfig = ReadXML.ReadLocalConfig(mFile);
			}
		} catch (IOException e) {
			localConfig = 5;
		}
		return localConfig;
	}

	public static List<MessageInfo> readEventRecord(String path) {
		try {
			File myMsg = new File(path);
			if (!myMsg.exists()) {// 读取文件是否存在
				// A newly created file yields an empty list rather than null; on later calls the
				// empty file fails to parse and still gives an empty list.
				myMsg.createNewFile();
			} else {
				FileInputStream mFile = new FileInputStream(myMsg);
				return ReadXML.ReadoutEventXML(mFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ArrayList<MessageInfo>();
	}
}
