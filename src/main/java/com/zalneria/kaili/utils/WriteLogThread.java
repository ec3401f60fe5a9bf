package com.zalneria.kaili.utils;

import com.Player.Core.PlayerClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends the client's log lines to a file in the app's data folder, every few seconds, until it is
 * interrupted. The file is started afresh (the old one kept as .old) once it passes 1 MB.
 */
public class WriteLogThread extends Thread {

	public static final String LOG_DIR = "//data//data//com.zalneria";
	public static final String LOG_FILE = LOG_DIR + "//client.log";
	private static final long MAX_SIZE = 1024 * 1024;
	private static final long SLEEP_MS = 3000;

	private final PlayerClient client;

	public WriteLogThread(PlayerClient client) {
		super("WriteLogThread");
		this.client = client;
		// Never keeps the process alive on its own.
		setDaemon(true);
	}

	@Override
	public void run() {
		while (client != null && !isInterrupted()) {
			try {
				String log = client.CLTGetLog();
				if (log != null && log.length() > 0) {
					write(log);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(SLEEP_MS);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	void write(String log) throws IOException {
		File dir = new File(LOG_DIR);
		if (!dir.isDirectory()) {
			// No data folder, nowhere to write.
			return;
		}
		File file = new File(LOG_FILE);
		if (file.length() > MAX_SIZE) {
			File old = new File(LOG_FILE + ".old");
			old.delete();
			file.renameTo(old);
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
		try {
			out.write(log);
			if (!log.endsWith("\n")) {
				out.write("\n");
			}
		} finally {
			out.close();
		}
	}
}
