package com.zalneria.kaili.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmMessage;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TFileListNode;
import com.zalneria.entity.MessageInfo;
import com.zalneria.entity.PlayNode;
import com.zalneria.fragment.FgFavorite;
import com.zalneria.main.AppMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The device tree and the alarm and message calls, over the SDK client. Every call blocks, so
 * callers run them off the UI thread. A null client fails like a refused call.
 */
public class CommonData {

	// Separates the names of a node's route.
	private static final String ROUTE_SEPARATOR = "###";

	/**
	 * Reloads the whole tree into AppMain, in the SDK's order (parents before children, oldest
	 * first). Each node gets its level (0 at the top), its route (the names from its top-level
	 * ancestor down to it, joined by "###") and its number of direct children; favourites are
	 * marked from the "favorite" preferences. The list is left as it was when the client gives
	 * none.
	 */
	public static void GetDataFromServer(PlayerClient pc, AppMain appMain) {
		if (pc == null || appMain == null) {
			return;
		}
		TFileListNode[] nodes = pc.CLTGetNodeList();
		// Failure keeps the list already in AppMain.
		if (nodes == null) {
			return;
		}
		List<PlayNode> list = BuildTree(nodes);
		// Favourites are marked before the list is handed to AppMain, so it never holds unmarked
		// nodes.
		GetFavorite(appMain, list);
		appMain.setNodeList(list);
	}

	/**
	 * PlayNodes for the SDK's nodes with level, route and children count filled in.
	 */
	static List<PlayNode> BuildTree(TFileListNode[] nodes) {
		List<PlayNode> list = new ArrayList<PlayNode>();
		Map<Integer, PlayNode> byId = new HashMap<Integer, PlayNode>();
		for (TFileListNode n : nodes) {
			PlayNode p = new PlayNode(n);
			list.add(p);
			// For a duplicate node id, the later node is the one found by id.
			byId.put(n.dwNodeId, p);
		}
		for (PlayNode p : list) {
			// Walk up to the top.
			List<PlayNode> chain = new ArrayList<PlayNode>();
			PlayNode cur = p;
			while (cur != null) {
				chain.add(0, cur);
				// The walk ends at a parent id that is not in the list, such as 0 for a top-level
				// node. For example, Ch1 (3, parent 2) under DVR (2, parent 1) under Home (1,
				// parent 0) gets route "Home###DVR###Ch1" and level 2.
				cur = byId.get(cur.node.dwParentNodeId);
			}
			StringBuilder route = new StringBuilder();
			for (int i = 0; i < chain.size(); i++) {
				if (i > 0) {
					route.append(ROUTE_SEPARATOR);
				}
				route.append(chain.get(i).getName());
			}
			p.setLevel(chain.size() - 1);
			p.setRoute(route.toString());
			PlayNode parent = chain.size() > 1 ? chain.get(chain.size() - 2) : null;
			if (parent != null) {
				// Each node adds one to its direct parent only, so every count is the number of
				// direct children.
				parent.setChildrenCount(parent.getChildrenCount() + 1);
			}
		}
		return list;
	}

	/**
	 * The direct children of parentId, the same objects, in list order. For 0 these are the
	 * top-level nodes.
	 */
	public static List<PlayNode> GetList(int parentId, List<PlayNode> list) {
		List<PlayNode> children = new ArrayList<PlayNode>();
		for (PlayNode p : list) {
			// Top-level nodes have parent id 0.
			if (p.node.dwParentNodeId == parentId) {
				children.add(p);
			}
		}
		return children;
	}

	/**
	 * The nodes that can be played (cameras and recorder channels), in list order.
	 */
	public static List<PlayNode> GetAllChildren(List<PlayNode> list) {
		List<PlayNode> children = new ArrayList<PlayNode>();
		for (PlayNode p : list) {
			if (p.IsCamera()) {
				children.add(p);
			}
		}
		return children;
	}

	/**
	 * The directory new nodes go into for the list's current parent id: that node when it is a
	 * directory, else its nearest directory ancestor (a recorder's, for instance); null for the
	 * top level.
	 */
	public static PlayNode GetCurrentParent(int currentParent, List<PlayNode> list) {
		PlayNode p = getPlayNode(list, currentParent);
		// Walks up until it reaches a directory. An id that is not in the list ends in null.
		while (p != null && !p.IsDirectory()) {
			p = getPlayNode(list, p.node.dwParentNodeId);
		}
		return p;
	}

	/**
	 * The node with this node id, or null.
	 */
	public static PlayNode getPlayNode(List<PlayNode> list, int id) {
		for (PlayNode p : list) {
			if (p.node.dwNodeId == id) {
				return p;
			}
		}
		return null;
	}

	/**
	 * The first node with this device id, or null.
	 */
	public static PlayNode getNodeByID(List<PlayNode> list, String deviceId) {
		for (PlayNode p : list) {
			if (deviceId.equals(p.getDeviceId())) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Marks isFavorite on each node whose device id is a key of the "favorite" preferences.
	 */
	public static void GetFavorite(Context context, List<PlayNode> list) {
		SharedPreferences pref = context.getSharedPreferences(FgFavorite.fileName,
				Context.MODE_PRIVATE);
		Map<String, ?> favorites = pref.getAll();
		for (PlayNode p : list) {
			String id = p.getDeviceId();
			// Set both ways, so a node that is no longer a favourite is cleared.
			p.isFavorite = favorites.containsKey(id);
		}
	}

	/**
	 * A new directory under parent (null: the top level).
	 */
	public static boolean AddDirectory(PlayerClient pc, TFileListNode parent, String name) {
		if (pc == null) {
			return false;
		}
		return pc.CLTAddDirectory(parent == null ? 0 : parent.dwNodeId, name) > 0;
	}

	/**
	 * Renames a directory or device node.
	 */
	public static boolean ModifyDeviceName(PlayerClient pc, TFileListNode node, String newName) {
		if (pc == null) {
			return false;
		}
		return pc.CLTModifyNodeName(node.dwNodeId, newName) > 0;
	}

	public static boolean deleteAlarm(PlayerClient pc, String alarmId) {
		if (pc == null) {
			return false;
		}
		// Unlike the other calls, 0 counts as success here.
		return pc.CLTDeleteAlarmRecord(alarmId) >= 0;
	}

	/**
	 * The device's alarm settings, or null when they can't be read.
	 */
	public static TAlarmSetInfor GetAlarm(PlayerClient pc, String deviceId) {
		if (pc == null) {
			return null;
		}
		return pc.CLTGetAlarmSetting(deviceId);
	}

	/**
	 * Arms the device for the alarm types given, e.g. "1,2,3,4,5".
	 */
	public static boolean SetAlarmEx(PlayerClient pc, String deviceId, String alarmTypes) {
		if (pc == null) {
			return false;
		}
		return pc.CLTSetAlarm(deviceId, alarmTypes) > 0;
	}

	/**
	 * Turns on the device's alarm push to the phone with this id (IMSI).
	 */
	public static boolean SetAlarmPush(PlayerClient pc, String deviceId, String imsi) {
		if (pc == null) {
			return false;
		}
		return pc.CLTSetAlarmPush(deviceId, imsi) > 0;
	}

	/**
	 * Disarms the device.
	 */
	public static boolean CancelAlarm(PlayerClient pc, String deviceId) {
		if (pc == null) {
			return false;
		}
		return pc.CLTCancelAlarm(deviceId) > 0;
	}

	public static boolean CancelAlarmPush(PlayerClient pc, String deviceId, String imsi) {
		if (pc == null) {
			return false;
		}
		return pc.CLTCancelAlarmPush(deviceId, imsi) > 0;
	}

	/**
	 * The account server's system messages for this custom name, all unread.
	 */
	public static List<MessageInfo> getSystemMsgList(PlayerClient pc, String customName) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		if (pc == null) {
			return list;
		}
		TAlarmMessage[] msgs = pc.CLTGetSystemMessages(customName);
		if (msgs != null) {
			for (TAlarmMessage m : msgs) {
				list.add(toMessageInfo(m));
			}
		}
		return list;
	}

	/**
	 * The alarm records, newest first, all unread.
	 */
	public static List<MessageInfo> getAllAlarmList(Context context, PlayerClient pc,
			String deviceId) {
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		if (pc == null) {
			return list;
		}
		TAlarmMessage[] msgs = pc.CLTGetAlarmRecords();
		if (msgs != null) {
			for (TAlarmMessage m : msgs) {
				list.add(toMessageInfo(m));
			}
		}
		return list;
	}

	/** When this run began: alarms raised before it were never pushed to it. */
	private static final long RUN_START = System.currentTimeMillis() / 1000 * 1000;
	/** The ids of the alarms getAlarmMsg has handed on. */
	private static final Set<String> handedOn = new HashSet<String>();

	/**
	 * For one alarm push: the oldest alarm record of this run not handed on before, or null when
	 * there is none.
	 */
	public static synchronized MessageInfo getAlarmMsg(Context context, PlayerClient pc) {
		// Synchronized, so two pushes handled at once never get the same record.
		TAlarmMessage[] msgs = pc == null ? null : pc.CLTGetAlarmRecords();
		// The records come newest first, so walking from the end takes the oldest first.
		for (int i = msgs == null ? -1 : msgs.length - 1; i >= 0; i--) {
			try {
				// Parsed in the phone's default time zone.
				if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(msgs[i].sTime).getTime() >= RUN_START
						&& handedOn.add(msgs[i].sAlarmId)) {
					return toMessageInfo(msgs[i]);
				}
			} catch (ParseException e) {
				// a record without a readable time is not one of this run's
			}
		}
		return null;
	}

	/**
	 * A message from an SDK record: device name and id, the record's id, text, time and type,
	 * marked unread.
	 */
	static MessageInfo toMessageInfo(TAlarmMessage m) {
		MessageInfo info = new MessageInfo();
		info.setName(text(m.sDevName));
		info.setId(text(m.sDevId));
		info.setAlarmId(text(m.sAlarmId));
		info.setTime(text(m.sTime));
		info.setType(m.iType);
		info.setMessage(text(m.sMessage));
		info.setNew(true);
		return info;
	}

	static String text(String s) {
		return s == null ? "" : s;
	}
}
