/*
 * Writes the event list or the PTZ step to a file through WriteXML, replacing the file's previous
 * content. Each method opens the file, hands a writer to WriteXML and closes the writer in finally
 * even when writing throws.
 */
package com.zalneria.kaili.utils;

import com.zalneria.entity.MessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class SaveRecord {
	public static boolean saveEventXml(String path,
			List<MessageInfo> list) {
		File mfile = new File(path);
		boolean b = false;
		OutputStreamWriter outStream = null;
		try {
			if (!mfile.exists()) {// 读取文件是否存在
				mfile.createNewFile();
			}
			// FileOutputStream truncates the existing file, so a failure during the write can
			// leave it empty or partly written.
			FileOutputStream mFile = new FileOutputStream(mfile);
			// The writer encodes text with the platform default charset.
			outStream = new OutputStreamWriter(mFile);
			// The method returns WriteXML's result, or false if opening or writing throws.
			b = WriteXML.WriteEvent(list, outStream);
		} catch (Exception e) {
			System.out.println("保存记录出错");
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					// Closing the writer flushes buffered text and also closes the underlying file
					// stream.
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	public static void saveLocalConfig(int step,
			String path) {
		File mfile = new File(path);
		OutputStreamWriter outStream = null;
		try {
			if (!mfile.exists()) {// 读取文件是否存在
				mfile.createNewFile();
			}
			FileOutputStream mFile = new FileOutputStream(mfile);
			outStream = new OutputStreamWriter(mFile);
			// The result of the write is ignored and a failure is only printed; the writer is
			// still closed in finally.
			WriteXML.WriteLocalConfig(step, outStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
