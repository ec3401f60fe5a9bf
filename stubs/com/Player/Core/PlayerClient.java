// Stand-in for the vendor's com.Player.Core.PlayerClient (device and account SDK): a small working replacement.
package com.Player.Core;

import com.Player.Source.*;
import com.stream.NewAllStreamParser;
import java.io.File;
import java.nio.charset.Charset;
import java.util.*;

public class PlayerClient {
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM = 11;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE = 12;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE = 13;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST = 14;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED = 15;
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 21;
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 22;

	// GetLastErrorEx codes; failing calls return the negated code
	private static final int E_NO_USER = 101, E_PWD = 102, E_USER_EXISTS = 103, E_NET = 104, E_STORE = 105,
			E_NOT_LOGIN = 106, E_NODE = 107, E_DEVICE = 108, E_PARAM = 109;
	private static final long STORE_TIMEOUT = 3000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private String user = "", pwd = "", errText = "";
	private int mode, net = 1, err;
	private boolean inLocal;
	private volatile boolean logged;
	private final List<TFileListNode> nodes = new ArrayList<TFileListNode>();
	/** how each device or recorder node is reached, by node id */
	private final Map<Integer, TDevNodeInfor> infos = new HashMap<Integer, TDevNodeInfor>();
	private volatile Set<String> devIds = new HashSet<String>();
	private final LinkedList<Integer> pushes = new LinkedList<Integer>();
	/** the SDK's log, one for the process as the native library keeps it (WriteLogThread drains it) */
	private static final StringBuilder log = new StringBuilder();

	public void InitParam(String address, int port, String user, String pwd, String imsi, TLoginParam param) {
		this.user = user == null ? "" : user;
		this.pwd = pwd == null ? "" : pwd;
	}

	/** 1 = local: the tree is a file served by LocalModeThread; 0 = the account server. */
	public synchronized void SetSaveMode(int mode) {
		this.mode = mode;
		if (mode == 1 != inLocal) {
			inLocal = mode == 1;
			if (inLocal) Sim.startLocal();
			else Sim.stopLocal();
		}
	}

	public void SetVendorClientFlag(String vendorFlag, String customName) {
	}

	public void SetSaveDirName(String dir) {
		NewAllStreamParser.sSaveModeDirName = dir;
	}

	/** 1 = network up; while 0 the account server can't be reached. Coming back asks for a list refresh. */
	public void CLTSetNetState(int state) {
		if (net == 0 && state != 0 && logged) push(NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST);
		net = state;
	}

	public synchronized int LoginEx() {
		logout();
		String text;
		if (mode == 1) {
			if (NewAllStreamParser.sSaveModeDirName == null) return fail(E_STORE, "local mode not set up");
			new File(NewAllStreamParser.sSaveModeDirName).mkdirs();
			Sim.Order r = Sim.fileOrder(null, STORE_TIMEOUT);
			if (r == null || (r.status != 0 && r.status != 2)) return fail(E_STORE, "device list file could not be read");
			text = r.status == 0 && r.resp != null ? new String(r.resp, UTF8) : "";
		} else {
			Sim.Account a = account(user);
			if (a == null) return -1;
			if (!a.pwd.equals(pwd)) return fail(E_PWD, "密码错误 (wrong password)");
			text = a.tree == null ? "" : a.tree;
		}
		parse(text);
		logged = true;
		Sim.clients.add(this);
		note("login ok as " + user + (mode == 1 ? " (local)" : "") + ", " + nodes.size() + " nodes");
		return 1;
	}

	public boolean IsLogin() {
		return logged;
	}

	public synchronized void Logout() {
		if (logged) note("logout");
		logout();
	}

	/** Logs out and leaves local mode (its file thread stops when no client uses it). */
	public synchronized void RealseClient() {
		Logout();
		SetSaveMode(0);
	}

	/** Releases like RealseClient and also drops the tree. */
	public synchronized void Realse() {
		RealseClient();
	}

	/** The next queued push type; negative when none. */
	public int GetPushMsg() {
		synchronized (pushes) {
			return pushes.isEmpty() ? -1 : pushes.removeFirst();
		}
	}

	public int GetLastErrorEx() {
		return err;
	}

	public String GetLastError() {
		return errText;
	}

	/** The client's log lines since the last call. */
	public String CLTGetLog() {
		synchronized (log) {
			String s = log.toString();
			log.setLength(0);
			return s;
		}
	}

	public int RegisterAccountByNoActive(String imsi, int clientType, String name, String pass, String email,
			String unused, String phone) {
		if (!server()) return -1;
		synchronized (Sim.class) {
			if (Sim.accounts.containsKey(name)) return fail(E_USER_EXISTS, "用户已注册 (user already registered)");
			Sim.Account a = new Sim.Account();
			a.name = name;
			a.pwd = pass;
			a.email = email;
			Sim.accounts.put(name, a);
		}
		note("registered account " + name);
		return 1;
	}

	public int ModifyUserPwd(String user, String oldPwd, String newPwd) {
		Sim.Account a = account(user);
		if (a == null) return -1;
		if (!a.pwd.equals(oldPwd)) return fail(E_PWD, "密码错误 (wrong password)");
		a.pwd = newPwd;
		for (PlayerClient c : Sim.clients)
			if (c != this && c.mode == 0 && c.user.equals(user)) c.push(NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED);
		note("password changed for " + user);
		return 1;
	}

	/** Mails a reset link to a registered account, found by e-mail or name. */
	public int SendResetPasswordEmail(String address, int port, String email) {
		if (!server()) return -1;
		synchronized (Sim.class) {
			for (Sim.Account a : Sim.accounts.values())
				if (a.name.equals(email) || email.equalsIgnoreCase(a.email)) {
					note("reset mail sent to " + a.name);
					return 1;
				}
		}
		return fail(E_NO_USER, "用户不存在 (no account for " + email + ")");
	}

	public TAlarmMessage[] CLTGetSystemMessages(String customName) {
		if (!server()) return null;
		List<TAlarmMessage> out = new ArrayList<TAlarmMessage>();
		for (String[] m : Sim.messages) {
			if (!m[0].equals("*") && !m[0].equals(customName)) continue;
			TAlarmMessage t = new TAlarmMessage();
			t.sAlarmId = "S" + Sim.messages.indexOf(m);
			t.sTime = m[1];
			t.sMessage = m[2];
			out.add(0, t);
		}
		return out.toArray(new TAlarmMessage[0]);
	}

	public String CLTGetNewestVersion(String customName) {
		String v = Sim.versions.get(customName);
		return !server() ? null : v != null ? v : Sim.versions.get("*");
	}

	/** The whole tree (copies), parents before children; null when not logged in. */
	public synchronized TFileListNode[] CLTGetNodeList() {
		if (!logged) return null;
		TFileListNode[] out = new TFileListNode[nodes.size()];
		for (int i = 0; i < out.length; i++) {
			TFileListNode n = out[i] = Sim.copy(nodes.get(i), new TFileListNode());
			Sim.Dev d = Sim.dev(n.sDevId);
			if (n.iNodeType != TFileListNode.NODE_DIRECTORY) {
				n.ucIfOnline = (byte) (d != null && d.online ? 1 : 0);
				n.ucIfArming = (byte) (d != null && d.armed ? 1 : 0);
			}
		}
		return out;
	}

	public synchronized int CLTAddDirectory(int parentId, String name) {
		if (!dirOk(parentId)) return fail(E_PARAM, "invalid parent");
		TFileListNode n = node(parentId, TFileListNode.NODE_DIRECTORY, name, "");
		changed(NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE, "added directory " + name);
		return n.dwNodeId;
	}

	public synchronized int CLTAddP2PDevice(int parentId, String name, String umid, int channels, String user,
			String pwd, int streamType) {
		if (!dirOk(parentId)) return fail(E_PARAM, "invalid parent");
		Sim.Dev d = Sim.dev(umid);
		return put(null, parentId, name, umid, channels, user, pwd, streamType, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD,
				d == null ? "" : d.addr, d == null ? 0 : d.port, 0);
	}

	/** Adds a device by address and port; a file device at that address gets its id, else "address:port". */
	public synchronized int CLTAddDirectDevice(int parentId, String name, String address, int port, int vendorId,
			int channels, String user, String pwd, int streamType) {
		if (!dirOk(parentId)) return fail(E_PARAM, "invalid parent");
		return put(null, parentId, name, idAt(address, port), channels, user, pwd, streamType,
				NPC_D_MPI_MON_DEV_NODE_CONNECT_DER, address, port, vendorId);
	}

	public synchronized int CLTModifyNodeName(int nodeId, String name) {
		TFileListNode n = find(nodeId);
		if (!logged || n == null) return fail(E_NODE, "no node " + nodeId);
		n.sNodeName = name;
		if (infos.containsKey(nodeId)) infos.get(nodeId).sNodeName = name;
		changed(NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE, "renamed node " + nodeId + " to " + name);
		return 1;
	}

	/** Deletes the node and everything under it. */
	public synchronized int CLTDeleteNode(int nodeId) {
		if (!logged || find(nodeId) == null) return fail(E_NODE, "no node " + nodeId);
		removeTree(nodeId);
		changed(NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE, "deleted node " + nodeId);
		return 1;
	}

	public synchronized TDevNodeInfor QueryDevNodeInfo(TFileListNode node) {
		TDevNodeInfor i = node == null || !logged ? null : infos.get(node.dwNodeId);
		if (i == null) fail(E_NODE, "no device node");
		return i == null ? null : Sim.copy(i, new TDevNodeInfor());
	}

	public synchronized int UMEye_ModifyDirectCamera(TFileListNode node, String name, int vendorId, String address,
			int port, String user, String pwd, int chNo, int unused, int streamType) {
		return put(node, 0, name, idAt(address, port), chNo, user, pwd, streamType, NPC_D_MPI_MON_DEV_NODE_CONNECT_DER,
				address, port, vendorId);
	}

	public synchronized int UMEye_ModifyP2pCloudCamera(TFileListNode node, String name, String devId, String user,
			String pwd, int chNo, int unused, int streamType) {
		Sim.Dev d = Sim.dev(devId);
		return put(node, 0, name, devId, chNo, user, pwd, streamType, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD,
				d != null ? d.addr : "", d != null ? d.port : 0, 0);
	}

	/** Devices of devices.txt that are on line (the LAN). */
	public TDevNodeInfor[] CLTSearchLanDevices() {
		List<TDevNodeInfor> out = new ArrayList<TDevNodeInfor>();
		for (Sim.Dev d : Sim.devs.values()) {
			if (!d.online) continue;
			TDevNodeInfor i = new TDevNodeInfor();
			i.pDevId = d.id;
			i.sNodeName = d.name;
			i.iChNo = d.channels;
			out.add(i);
		}
		note("LAN search: " + out.size() + " devices");
		return out.toArray(new TDevNodeInfor[0]);
	}

	public TAlarmSetInfor CLTGetAlarmSetting(String devId) {
		Sim.Dev d = reach(devId);
		if (d == null) return null;
		TAlarmSetInfor s = new TAlarmSetInfor();
		synchronized (Sim.class) {
			s.bIfSetAlarm = d.armed ? 1 : 0;
			s.iNotifyNum = d.push.size();
		}
		return s;
	}

	public int CLTSetAlarm(String devId, String alarmTypes) {
		return arm(devId, true);
	}

	public int CLTCancelAlarm(String devId) {
		return arm(devId, false);
	}

	/** Push on for this phone: the armed device then raises alarms. */
	public int CLTSetAlarmPush(String devId, String imsi) {
		return notify(devId, imsi, true);
	}

	public int CLTCancelAlarmPush(String devId, String imsi) {
		return notify(devId, imsi, false);
	}

	/** Alarms of this client's devices, newest first. */
	public TAlarmMessage[] CLTGetAlarmRecords() {
		if (!logged) return null;
		List<TAlarmMessage> out = new ArrayList<TAlarmMessage>();
		synchronized (Sim.class) {
			for (TAlarmMessage m : Sim.alarms)
				if (devIds.contains(m.sDevId)) out.add(m);
		}
		return out.toArray(new TAlarmMessage[0]);
	}

	public int CLTDeleteAlarmRecord(String alarmId) {
		return deleteAlarms(alarmId) > 0 ? 0 : fail(E_PARAM, "no alarm " + alarmId);
	}

	/** Deletes the alarm records of this client's devices; the count deleted. */
	public int Client_AlarmRecordDeleteAll(int type, String devId) {
		return logged ? deleteAlarms(null) : fail(E_NOT_LOGIN, "not logged in");
	}

	/** 0 = ok (this call's convention). */
	public int CameraGetCameraParam(String devId, TCameraParam out) {
		Sim.Dev d = reach(devId);
		if (d == null) return -1;
		out.iIfPictureFlip = d.flip;
		return 0;
	}

	public int CameraSetCameraParam(String devId, TCameraParam p) {
		Sim.Dev d = reach(devId);
		if (d == null) return -1;
		d.flip = p.iIfPictureFlip;
		return 0;
	}

	public TDevWifiInfor CameraGetWIFIConfig(String devId) {
		Sim.Dev d = reach(devId);
		return d == null ? null : Sim.copy(d.wifi, new TDevWifiInfor());
	}

	public int CameraSetWIFIConfig(String devId, TDevWifiInfor w) {
		Sim.Dev d = reach(devId);
		if (d == null) return -1;
		synchronized (Sim.class) {
			Sim.copy(w, d.wifi);
		}
		note("Wi-Fi of " + devId + " set to " + w.sWifiSSID + (w.bEnable == 0 ? " (off)" : ""));
		return 1;
	}

	/** The 7 days of the plan (index 0 = day 7). */
	public TDCleanPlanInfo[] KlGetCleanPlan(String devId) {
		Sim.Dev d = reach(devId);
		if (d == null) return null;
		TDCleanPlanInfo[] out = new TDCleanPlanInfo[7];
		synchronized (Sim.class) {
			for (int i = 0; i < 7; i++) out[i] = Sim.copy(d.plan[i], new TDCleanPlanInfo(false, 0, 0, 0, 0));
		}
		return out;
	}

	/** 1 = ok. */
	public int KlSetCleanPlan(String devId, TDCleanPlanInfo[] plan, boolean save) {
		Sim.Dev d = reach(devId);
		if (d == null) return -1;
		synchronized (Sim.class) {
			for (int i = 0; i < 7; i++) d.plan[i] = Sim.copy(plan[i], new TDCleanPlanInfo(false, 0, 0, 0, 0));
		}
		note("clean plan of " + devId + " set");
		return 1;
	}

	/** 0 sleep, 2 auto, 4 recycle, 5 charging; 1 = ok. */
	public int KlSetWorkState(String devId, int state) {
		Sim.Dev d = reach(devId);
		if (d == null) return -1;
		d.work = state;
		return 1;
	}

	/** Battery percent (1..100); it falls while the device is played. */
	public int KlGetBatteryState(String devId) {
		Sim.Dev d = reach(devId);
		return d == null ? -1 : d.battery;
	}

	public String KlGetApPassword(String devId) {
		Sim.Dev d = reach(devId);
		return d == null ? null : d.apPwd;
	}

	/** 1 = ok. */
	public int KlSetApPassword(String devId, String pwd) {
		Sim.Dev d = reach(devId);
		if (d == null) return -1;
		d.apPwd = pwd;
		note("AP password of " + devId + " changed");
		return 1;
	}

	/** From Sim's alarm thread: a device raised an alarm. */
	void alarm(String devId) {
		if (logged && devIds.contains(devId)) push(NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM);
	}

	private void push(int type) {
		synchronized (pushes) {
			pushes.addLast(type);
		}
	}

	private void logout() {
		logged = false;
		Sim.clients.remove(this);
		synchronized (pushes) {
			pushes.clear();
		}
	}

	private boolean server() {
		if (net == 0) fail(E_NET, "server unreachable (network down)");
		return net != 0;
	}

	/** The account of that name on the reachable server, else null with the error set. */
	private Sim.Account account(String name) {
		if (!server()) return null;
		synchronized (Sim.class) {
			Sim.Account a = Sim.accounts.get(name);
			if (a == null) fail(E_NO_USER, "用户不存在 (unknown user " + name + ")");
			return a;
		}
	}

	/** The device of devId if this client can reach it: logged in, in its tree, on line, right login. */
	private Sim.Dev reach(String devId) {
		Sim.Dev d = Sim.dev(devId);
		TDevNodeInfor i = null;
		synchronized (this) {
			for (TDevNodeInfor o : infos.values())
				if (d != null && d.id.equals(o.pDevId)) i = o;
		}
		if (!logged) fail(E_NOT_LOGIN, "not logged in");
		else if (i == null) fail(E_DEVICE, "unknown device " + devId);
		else if (!d.online) fail(E_DEVICE, "device " + devId + " off line");
		else if (!d.user.equals(i.pDevUser) || !d.pwd.equals(i.pDevPwd)) fail(E_PWD, "wrong user or password for " + devId);
		else return d;
		return null;
	}

	private int arm(String devId, boolean on) {
		Sim.Dev d = reach(devId);
		if (d == null) return -1;
		synchronized (Sim.class) {
			d.armed = on;
			d.lastAlarm = System.currentTimeMillis();
		}
		Sim.wakeAlarms();
		synchronized (this) {
			for (TFileListNode n : nodes)
				if (n.iNodeType != TFileListNode.NODE_DIRECTORY && d == Sim.dev(n.sDevId)) n.ucIfArming = (byte) (on ? 1 : 0);
			changed(NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE, (on ? "armed " : "disarmed ") + devId);
		}
		return 1;
	}

	private int notify(String devId, String imsi, boolean on) {
		Sim.Dev d = reach(devId);
		if (d == null) return -1;
		synchronized (Sim.class) {
			if (on) d.push.add(imsi);
			else d.push.remove(imsi);
		}
		Sim.wakeAlarms();
		note("alarm push " + (on ? "on" : "off") + " for " + devId);
		return 1;
	}

	private int deleteAlarms(String alarmId) {
		int n = 0;
		synchronized (Sim.class) {
			for (Iterator<TAlarmMessage> it = Sim.alarms.iterator(); it.hasNext();) {
				TAlarmMessage m = it.next();
				if (logged && devIds.contains(m.sDevId) && (alarmId == null || alarmId.equals(m.sAlarmId))) {
					it.remove();
					n++;
				}
			}
		}
		note("deleted " + n + " alarm records");
		return n;
	}

	private static String idAt(String address, int port) {
		for (Sim.Dev d : Sim.devs.values())
			if (d.addr.equals(address) && d.port == port) return d.id;
		return address + ":" + port;
	}

	/** Adds (old == null) or changes a device node; a recorder gets one channel node per channel. */
	private int put(TFileListNode old, int parentId, String name, String id, int channels, String user, String pwd,
			int stream, int conn, String address, int port, int vendor) {
		TFileListNode n = old == null ? null : find(old.dwNodeId);
		if (!logged || (old != null && !infos.containsKey(n == null ? -1 : n.dwNodeId))) return fail(E_NODE, "no such device node");
		for (Map.Entry<Integer, TDevNodeInfor> e : infos.entrySet())
			if (id.equals(e.getValue().pDevId) && (n == null || e.getKey() != n.dwNodeId)) return fail(E_PARAM, "device " + id + " is already in the list");
		Sim.Dev d = Sim.dev(id);
		channels = channels > 0 ? channels : d != null ? d.channels : 1;
		int type = (d != null ? d.recorder() : channels > 1) ? TFileListNode.NODE_DVR : TFileListNode.NODE_DEVICE;
		if (n == null) n = node(parentId, type, name, id);
		for (TFileListNode c : new ArrayList<TFileListNode>(nodes))
			if (c.dwParentNodeId == n.dwNodeId) removeTree(c.dwNodeId);
		n.iNodeType = type;
		n.sNodeName = name;
		n.sDevId = id;
		n.ucIfPtz = (byte) (type == TFileListNode.NODE_DEVICE ? 1 : 0);
		TDevNodeInfor i = new TDevNodeInfor();
		i.sNodeName = name;
		i.pDevId = id;
		i.pDevUser = user == null ? "" : user;
		i.pDevPwd = pwd == null ? "" : pwd;
		i.pAddress = address;
		i.devport = port;
		i.dwVendorId = vendor;
		i.iChNo = channels;
		i.streamtype = stream;
		i.iConnMode = conn;
		i.devicetype = type;
		infos.put(n.dwNodeId, i);
		for (int c = 1; type == TFileListNode.NODE_DVR && c <= channels; c++)
			node(n.dwNodeId, TFileListNode.NODE_CHANNEL, name + " CH" + c, id + "_" + c);
		changed(NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE, (old == null ? "added device " : "changed device ") + id);
		return old == null ? n.dwNodeId : 1;
	}

	private TFileListNode node(int parent, int type, String name, String devId) {
		int id = 0;
		for (TFileListNode n : nodes) id = Math.max(id, n.dwNodeId);
		TFileListNode n = new TFileListNode();
		n.dwNodeId = id + 1;
		n.dwParentNodeId = parent;
		n.iNodeType = type;
		n.sNodeName = name;
		n.sDevId = devId;
		n.ucIfOnline = 1;
		nodes.add(n);
		return n;
	}

	private boolean dirOk(int parentId) {
		TFileListNode p = find(parentId);
		return logged && (parentId == 0 || (p != null && p.iNodeType == TFileListNode.NODE_DIRECTORY));
	}

	private TFileListNode find(int id) {
		for (TFileListNode n : nodes)
			if (n.dwNodeId == id) return n;
		return null;
	}

	private void removeTree(int id) {
		for (TFileListNode c : new ArrayList<TFileListNode>(nodes))
			if (c.dwParentNodeId == id) removeTree(c.dwNodeId);
		nodes.remove(find(id));
		TDevNodeInfor i = infos.remove(id);
		if (i != null)
			synchronized (Sim.class) {
				Sim.creds.remove(i.pDevId);
			}
	}

	/** After a tree change: registry, store (file order or account), push and log. */
	private void changed(int pushType, String what) {
		registry();
		StringBuilder b = new StringBuilder("# device tree of the SDK stand-in\n");
		for (TFileListNode n : nodes)
			b.append(Sim.pack(n)).append('|').append(infos.containsKey(n.dwNodeId) ? Sim.pack(infos.get(n.dwNodeId)) : "")
					.append('\n');
		if (mode != 1) {
			Sim.Account a = account(user);
			if (a != null) a.tree = b.toString();
		} else {
			Sim.Order r = Sim.fileOrder(b.toString().getBytes(UTF8), STORE_TIMEOUT);
			if (r == null || r.status != 0) fail(E_STORE, "device list file could not be written");
		}
		push(pushType);
		note(what);
	}

	/** Publishes the tree's device logins (the players use them) and this client's device ids. */
	private void registry() {
		Set<String> ids = new HashSet<String>();
		synchronized (Sim.class) {
			for (TDevNodeInfor i : infos.values()) {
				Sim.Dev d = Sim.dev(i.pDevId);
				String id = d != null ? d.id : i.pDevId;
				ids.add(id);
				Sim.creds.put(id, new String[] { i.pDevUser, i.pDevPwd, i.sNodeName });
			}
		}
		devIds = ids;
	}

	private void parse(String text) {
		nodes.clear();
		infos.clear();
		for (String line : text.split("\n")) {
			int k = line.indexOf('|');
			if (line.startsWith("#") || k < 0) continue;
			try {
				TFileListNode n = Sim.unpack(new TFileListNode(), line.substring(0, k));
				nodes.add(n);
				if (k + 1 < line.length()) infos.put(n.dwNodeId, Sim.unpack(new TDevNodeInfor(), line.substring(k + 1)));
				// arming kept in the file goes back to the device
				Sim.Dev d = Sim.dev(n.sDevId);
				synchronized (Sim.class) {
					if (d != null && n.ucIfArming == 1 && !d.armed) {
						d.armed = true;
						d.lastAlarm = System.currentTimeMillis();
					}
				}
			} catch (Exception e) {
				note("bad line in the device list: " + line);
			}
		}
		registry();
		Sim.wakeAlarms();
	}

	private int fail(int code, String text) {
		err = code;
		errText = text;
		note("error " + code + ": " + text);
		return -code;
	}

	private void note(String line) {
		synchronized (log) {
			log.append(Sim.now()).append(' ').append(line).append('\n');
		}
	}
}
