// Stand-in for what sits behind the vendor SDK: the simulated devices (devices.txt), the account server, alarms and the local-mode file orders.
package com.Player.Core;

import com.Player.Source.*;
import com.stream.NewAllStreamParser;
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shared, process-wide state of the SDK stand-in; only takeOrder/answer are for NewAllStreamParser. */
public final class Sim {
	static final String TREE_FILE = "devtree.txt";

	/** A device of devices.txt and the settings it keeps. */
	static final class Dev {
		String id, name, user, pwd, kind, addr, apPwd;
		int channels, port, alarmSec;
		boolean online;
		final TDevWifiInfor wifi = new TDevWifiInfor();
		final TDCleanPlanInfo[] plan = new TDCleanPlanInfo[7];
		int flip, work, power, led, monitor, battery = 100, ptz, ptzLen, dir, framesPlayed;
		boolean armed;
		final Set<String> push = new HashSet<String>();
		long lastAlarm;

		boolean recorder() {
			return "recorder".equals(kind);
		}
	}

	static final class Account {
		String name, pwd, email, tree;
	}

	static final Map<String, Dev> devs = new LinkedHashMap<String, Dev>();
	static final Map<String, Account> accounts = new HashMap<String, Account>();
	static final List<String[]> messages = new ArrayList<String[]>();
	static final Map<String, String> versions = new HashMap<String, String>();
	/** devId -> {user, pwd, name} from the trees of the clients (what a player logs in with). */
	static final Map<String, String[]> creds = new HashMap<String, String[]>();
	static final LinkedList<TAlarmMessage> alarms = new LinkedList<TAlarmMessage>();
	static final List<PlayerClient> clients = new CopyOnWriteArrayList<PlayerClient>();
	private static int alarmSeq;
	private static Thread alarmThread;

	static {
		load();
	}

	private Sim() {
	}

	private static void load() {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(Sim.class.getClassLoader().getResourceAsStream("devices.txt"), "UTF-8"));
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().length() == 0 || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				if (f[0].equals("device")) {
					Dev d = new Dev();
					d.id = f[1];
					d.name = f[2];
					d.user = f[3];
					d.pwd = f[4];
					d.channels = Integer.parseInt(f[5]);
					d.kind = f[6];
					d.online = f[7].equals("yes");
					d.wifi.bEnable = 1;
					d.wifi.bDhcpEnable = 1;
					d.wifi.bFieldEnable_AuthType = 1;
					d.wifi.sWifiSSID = f[8];
					d.wifi.sWifiPwd = f[9];
					d.apPwd = f[10];
					d.alarmSec = Integer.parseInt(f[11]);
					String[] ap = f[12].split(":");
					d.addr = ap[0];
					d.port = Integer.parseInt(ap[1]);
					d.wifi.sIpaddr = d.addr;
					d.wifi.sNetmask = "255.255.255.0";
					d.wifi.sGateway = d.addr.substring(0, d.addr.lastIndexOf('.')) + ".1";
					for (int i = 0; i < 7; i++) d.plan[i] = new TDCleanPlanInfo(false, 0, 0, 0, 0);
					devs.put(d.id, d);
				} else if (f[0].equals("account")) {
					Account a = new Account();
					a.name = f[1];
					a.pwd = f[2];
					a.email = f[3];
					accounts.put(a.name, a);
				} else if (f[0].equals("version")) {
					versions.put(f[1], f[2]);
				} else if (f[0].equals("message")) {
					messages.add(new String[] { f[1], f[2], f[3] });
				}
			}
			r.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The device of an id; a channel id "<id>_<n>" gives its recorder. */
	static Dev dev(String devId) {
		if (devId == null) return null;
		Dev d = devs.get(devId);
		int i = devId.lastIndexOf('_');
		if (d == null && i > 0) {
			d = devs.get(devId.substring(0, i));
			int ch = channel(devId);
			if (d != null && (!d.recorder() || ch < 1 || ch > d.channels)) d = null;
		}
		return d;
	}

	/** Channel number of "<id>_<n>", else 0. */
	static int channel(String devId) {
		int i = devId == null ? -1 : devId.lastIndexOf('_');
		try {
			return i > 0 ? Integer.parseInt(devId.substring(i + 1)) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Copies the public fields of s into t. */
	static <T> T copy(T s, T t) {
		try {
			for (Field f : s.getClass().getFields())
				if (!Modifier.isStatic(f.getModifiers())) f.set(t, f.get(s));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return t;
	}

	/** The public fields of o as "name=value&..." (URL-encoded). */
	static String pack(Object o) {
		StringBuilder b = new StringBuilder();
		try {
			for (Field f : o.getClass().getFields())
				if (!Modifier.isStatic(f.getModifiers()) && f.get(o) != null) b.append(f.getName()).append('=').append(URLEncoder.encode(f.get(o).toString(), "UTF-8")).append('&');
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return b.toString();
	}

	/** Sets the public fields of o from pack's text. */
	static <T> T unpack(T o, String s) throws Exception {
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) continue;
			Field f = o.getClass().getField(kv.substring(0, i));
			String v = URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			Class<?> t = f.getType();
			f.set(o, t == int.class ? (Object) Integer.valueOf(v) : t == byte.class ? (Object) Byte.valueOf(v) : v);
		}
		return o;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** What a device answers to a login from the player: 2 ok, else the player's error state. */
	static synchronized int connect(String devId) {
		Dev d = dev(devId);
		if (d == null || !d.online) return -112;
		String[] c = creds.get(d.id);
		if (c == null) return -111;
		if (!d.user.equals(c[0])) return -101;
		if (!d.pwd.equals(c[1])) return -102;
		return 2;
	}

	static synchronized void wakeAlarms() {
		if (alarmThread != null) return;
		alarmThread = new Thread("sdk-alarms") {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						return;
					}
					tick();
				}
			}
		};
		alarmThread.setDaemon(true);
		alarmThread.start();
	}

	private static void tick() {
		long now = System.currentTimeMillis();
		for (Dev d : devs.values()) {
			synchronized (Sim.class) {
				if (!d.armed || d.push.isEmpty() || !d.online || now - d.lastAlarm < d.alarmSec * 1000L) continue;
				d.lastAlarm = now;
				TAlarmMessage m = new TAlarmMessage();
				m.sAlarmId = "A" + (++alarmSeq);
				m.sDevId = d.id;
				String[] c = creds.get(d.id);
				m.sDevName = c != null ? c[2] : d.name;
				m.sMessage = "Motion detected";
				m.sTime = now();
				m.iType = 1;
				alarms.addFirst(m);
			}
			for (PlayerClient c : clients) c.alarm(d.id);
		}
	}

	static final class Order {
		final TFileOpOrder o = new TFileOpOrder();
		byte[] data, resp;
		int status = -1;
		boolean done;
	}

	private static final LinkedList<Order> orders = new LinkedList<Order>();
	private static final Map<Integer, Order> pending = new HashMap<Integer, Order>();
	private static int reqSeq;
	private static LocalModeThread local;
	private static int localUsers;

	/** NewAllStreamParser.Client_SFIGetOpFileOrder: the next order, waiting up to timeoutMs. */
	public static byte[] takeOrder(TFileOpOrder out, int timeoutMs) {
		synchronized (orders) {
			long end = System.currentTimeMillis() + timeoutMs;
			try {
				while (orders.isEmpty() && NewAllStreamParser.saveModeisRun) {
					long w = end - System.currentTimeMillis();
					if (w <= 0) return null;
					orders.wait(w);
				}
			} catch (InterruptedException e) {
				return null;
			}
			if (orders.isEmpty()) return null;
			Order r = orders.removeFirst();
			out.iOrderId = r.o.iOrderId;
			out.iRequId = r.o.iRequId;
			out.sFileName = r.o.sFileName;
			out.iFileDataLen = r.o.iFileDataLen;
			return r.o.iOrderId == 0 ? new byte[0] : r.data;
		}
	}

	/** The Resp methods of NewAllStreamParser: completes the order with that request id. */
	public static void answer(int requId, int status, byte[] data, int len) {
		synchronized (orders) {
			Order r = pending.remove(requId);
			if (r == null) return;
			r.status = status;
			if (data != null) r.resp = Arrays.copyOf(data, len);
			r.done = true;
			orders.notifyAll();
		}
	}

	/** Queues a read (data null) or write of the tree file; the answered order, or null after timeoutMs. */
	static Order fileOrder(byte[] data, long timeoutMs) {
		Order r = new Order();
		r.o.iOrderId = data == null ? 0 : 1;
		r.o.sFileName = TREE_FILE;
		r.o.iFileDataLen = data == null ? 0 : data.length;
		r.data = data;
		synchronized (orders) {
			r.o.iRequId = ++reqSeq;
			pending.put(r.o.iRequId, r);
			orders.addLast(r);
			orders.notifyAll();
			long end = System.currentTimeMillis() + timeoutMs;
			try {
				while (!r.done && System.currentTimeMillis() < end) orders.wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				// falls through as a timeout
			}
			if (!r.done) {
				orders.remove(r);
				pending.remove(r.o.iRequId);
				return null;
			}
		}
		return r;
	}

	/** A client enters local mode: the file-order thread runs while any client is in it. */
	static synchronized void startLocal() {
		localUsers++;
		NewAllStreamParser.saveModeisRun = true;
		if (local == null || !local.isAlive()) {
			local = new LocalModeThread(new NewAllStreamParser());
			local.setDaemon(true);
			local.start();
		}
	}

	static void stopLocal() {
		LocalModeThread t;
		synchronized (Sim.class) {
			if (--localUsers > 0) return;
			localUsers = 0;
			NewAllStreamParser.saveModeisRun = false;
			t = local;
			local = null;
		}
		synchronized (orders) {
			orders.notifyAll();
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				// leave it
			}
		}
	}
}
