// Stand-in for the vendor SDK's com.stream.NewAllStreamParser: the local-mode file orders that LocalModeThread serves.
package com.stream;

import com.Player.Core.Sim;
import com.Player.Source.TFileOpOrder;

public class NewAllStreamParser {
	/** LocalModeThread runs while this is true (set by PlayerClient.SetSaveMode(1)). */
	public static volatile boolean saveModeisRun;
	/** Directory of the local-mode files (PlayerClient.SetSaveDirName). */
	public static volatile String sSaveModeDirName;

	/** Waits up to timeoutMs for the next order: null when none; an empty array for a read, the data for a write. */
	public byte[] Client_SFIGetOpFileOrder(TFileOpOrder out, int timeoutMs) {
		return Sim.takeOrder(out, timeoutMs);
	}

	/** status 0 = read, 1 = could not read, 2 = file missing. */
	public void Client_SFIReturnReadFileResp(int status, int requId, String fileName, byte[] data, int len) {
		Sim.answer(requId, status, data, len);
	}

	/** status 0 = written or deleted, 1 = could not write. */
	public void Client_SFIReturnWriteFileResp(int status, int requId, String fileName) {
		Sim.answer(requId, status, null, 0);
	}
}
