package com.zalneria.kaili.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.zalneria.main.AppMain;

/**
 * Adds a P2P (cloud id) or direct (address and port) device under a parent node, null for the
 * top level. On success the device list is reloaded into AppMain before the handler gets 0; a
 * failure sends 1.
 */
public class AddThread extends Thread {

	private static final int ADD_OK = 0;
	private static final int ADD_FAIL = 1;

	AppMain appMain;
	PlayerClient pc;
	TFileListNode parent;
	Handler handler;
	String deviceName;
	boolean isDirect;
	String umid;
	String address;
	String port;
	int vendorId;
	int channels;
	String user;
	String pass;
	int streamType;

	/**
	 * A direct device; port is the text typed.
	 */
	public AddThread(Context context, PlayerClient pc, boolean isCamera, TFileListNode parent,
			Handler handler, String deviceName, String address, String port, int vendorId,
			int channels, String user, String pass, int streamType) {
		this(context, pc, parent, handler, deviceName, channels, user, pass, streamType);
		this.isDirect = true;
		this.address = address;
		this.port = port;
		this.vendorId = vendorId;
	}

	/**
	 * A P2P device by its cloud id.
	 */
	public AddThread(Context context, PlayerClient pc, boolean isCamera, TFileListNode parent,
			Handler handler, String deviceName, String umid, int channels, String user,
			String pass, int streamType) {
		this(context, pc, parent, handler, deviceName, channels, user, pass, streamType);
		this.isDirect = false;
		this.umid = umid;
	}

	private AddThread(Context context, PlayerClient pc, TFileListNode parent,
			Handler handler, String deviceName, int channels, String user, String pass,
			int streamType) {
		// The application must be an AppMain, or this cast fails.
		this.appMain = (AppMain) context.getApplicationContext();
		this.pc = pc;
		this.parent = parent;
		this.handler = handler;
		this.deviceName = deviceName;
		this.channels = channels;
		this.user = user;
		this.pass = pass;
		this.streamType = streamType;
	}

	@Override
	public void run() {
		boolean ok = add();
		if (ok) {
			// The list is reloaded before the handler is told, so the handler already sees the new
			// device when it gets 0.
			CommonData.GetDataFromServer(pc, appMain);
		}
		handler.sendEmptyMessage(ok ? ADD_OK : ADD_FAIL);
	}

	boolean add() {
		if (pc == null) {
			return false;
		}
		// 0 adds the device at the top level.
		int parentId = parent == null ? 0 : parent.dwNodeId;
		int ret;
		if (isDirect) {
			int iPort;
			try {
				// Port text that is not a number fails the add without calling the client.
				iPort = Integer.parseInt(port.trim());
			} catch (Exception e) {
				return false;
			}
			ret = pc.CLTAddDirectDevice(parentId, deviceName, address.trim(), iPort, vendorId,
					channels, user, pass, streamType);
		} else {
			ret = pc.CLTAddP2PDevice(parentId, deviceName, umid.trim(), channels, user, pass,
					streamType);
		}
		// Only a positive result counts as added.
		return ret > 0;
	}
}
