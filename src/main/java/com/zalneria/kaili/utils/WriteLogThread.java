package com.zalneria.kaili.utils;

import com.Player.Core.PlayerClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends the client's log lines to a file in the app's data folder, every few seconds, until it is
 * interrupted.
 */
public class WriteLogThread extends Thread {

	public static final String LOG_DIR = "//data//data//com.zalneria";
	public static final String LOG_FILE = LOG_DIR + "//client.log";
	private static final long SLEEP_MS = 3000;

	private final PlayerClient client;

	public WriteLogThread(PlayerClient client) {
		this.client = client;
		// Never keeps the process alive on its own.
		setDaemon(true);
	}

	@Override
	public void run() {
		// Sleep's InterruptedException clears the flag, so a wait that is interrupted ends the
		// loop by the break below, not by this test.
		while (!isInterrupted()) {
			try {
				String log = client.CLTGetLog();
				// An empty read opens no file.
				if (log.length() > 0) {
					write(log);
				}
			} catch (Exception e) {
				// A failed read or write is printed, and the loop goes on to the next round.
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
		if (!new File(LOG_DIR).isDirectory()) {
			// No data folder, nowhere to write.
			return;
		}
		// Append mode, opened for each batch and closed in finally, so the lines already written
		// stay in the file.
		Writer out = new OutputStreamWriter(new FileOutputStream(LOG_FILE, true), "UTF-8");
		try {
			out.write(log);
		} finally {
			out.close();
		}
	}
}
