// Stand-in for the vendor's com.Player.Core.PlayerCore (per-view video player): plays generated frames from the simulated devices.
package com.Player.Core;

import android.content.Context;
import android.graphics.*;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import com.Player.Source.TDateTime;
import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;

public class PlayerCore {
	private static final int W = 320, H = 180, FRAME_MS = 200, CONNECT_MS = 300;
	private static final int[] COLORS = { 0xff2e7d32, 0xff1565c0, 0xff6a1b9a, 0xffc62828, 0xffef6c00, 0xff00838f };

	/** The device (or "<recorder>_<n>" channel) id given to InitParam. */
	public String DeviceNo;
	public boolean isKLPlay;

	private final Handler ui = new Handler(Looper.getMainLooper());
	private ImageView view;
	private int channel;
	/** 0 ready, 1 connecting, 2 playing, 3 failed, 4 stopped, 6 paused, -10 time range played, < 0 login errors */
	private volatile int state;
	private volatile int gen;
	private volatile boolean snapPic;
	private volatile long playedMs;
	private boolean audio, pptMode, ppt, openLog, range;
	private long rangeStart, rangeEnd, dataCount;
	private String albumDir, albumName, videoDir;
	private DataOutputStream rec;
	private byte[] last;
	private final LinkedList<long[]> window = new LinkedList<long[]>();

	public PlayerCore(Context context) {
	}

	public synchronized void InitParam(String devId, int ch, ImageView target) {
		DeviceNo = devId;
		view = target;
		int c = Sim.channel(devId);
		channel = c > 0 ? c : Math.max(ch, 1);
		state = 0;
	}

	public void SetPPtMode(boolean on) {
		pptMode = on;
	}

	public void SetOpenLog(boolean on) {
		openLog = on;
	}

	public void OpenAudio() {
		audio = true;
	}

	public void CloseAudio() {
		audio = false;
	}

	/** True while no sound is played: audio closed, or talking in push-to-talk mode. */
	public boolean GetIsVoicePause() {
		return !audio || (pptMode && ppt);
	}

	public boolean GetIsPPT() {
		return ppt;
	}

	public void StartPPTAudio() {
		ppt = state == 2 || state == 6;
	}

	public void StopPPTAudio() {
		ppt = false;
	}

	public synchronized void SetAlbumPath(String dir) {
		albumDir = dir;
		albumName = null;
	}

	public synchronized void SetAlbumPath(String dir, String fileName) {
		albumDir = dir;
		albumName = fileName;
	}

	public synchronized void SetVideoPath(String dir) {
		videoDir = dir;
	}

	/** Writes the current frame as a JPEG into the album path (at the next frame while playing). */
	public void SetSnapPicture(boolean on) {
		snapPic = on;
		if (on && !running() && last != null) writeSnap();
	}

	public boolean GetIsSnapPicture() {
		return snapPic;
	}

	/** Records the drawn frames into "<DeviceNo>-<time>.mp4" in the video path (a plain stand-in format). */
	public synchronized void SetSnapVideo(boolean on) {
		if (!on) {
			closeRec();
			return;
		}
		if (rec != null || (state != 2 && state != 6)) return;
		try {
			File f = new File(videoDir, DeviceNo + "-" + stamp() + ".mp4");
			f.getParentFile().mkdirs();
			rec = new DataOutputStream(new FileOutputStream(f));
			rec.writeBytes("ZLREC1");
			rec.writeInt(W);
			rec.writeInt(H);
			log("recording to " + f);
		} catch (Exception e) {
			log("recording failed: " + e);
			rec = null;
		}
	}

	public synchronized boolean GetIsSnapVideo() {
		return rec != null;
	}

	/** Connects on a worker thread: state 1, then 2 and frames, or the device's error. */
	public synchronized void Play() {
		if (state == 1 || state == 2 || state == 6) return;
		start(false);
	}

	/** Plays the time range [start, end] as frames stamped with times from it. */
	public synchronized void PlayTimeFile(TDateTime start, TDateTime end, int type) {
		rangeStart = millis(start);
		rangeEnd = millis(end);
		start(true);
	}

	public synchronized void Stop() {
		gen++;
		state = 4;
		dataCount = 0;
		snapPic = false;
		ppt = false;
		closeRec();
	}

	public void Pause() {
		if (state == 2) state = 6;
	}

	public void Resume() {
		if (state == 6) state = 2;
	}

	public int PlayCoreGetCameraPlayerState() {
		return state;
	}

	public int GetPlayerState() {
		return state;
	}

	/** Milliseconds played since Play/PlayTimeFile (pauses not counted). */
	public int GetCurrentPlayTime_Int() {
		return (int) playedMs;
	}

	/** Frames drawn in the last second. */
	public synchronized int GetPlayFrameRate() {
		trim();
		return window.size();
	}

	/** Kilobits drawn in the last second. */
	public synchronized int GetFrameBitRate() {
		trim();
		long b = 0;
		for (long[] f : window) b += f[1];
		return (int) (b * 8 / 1000);
	}

	/** Bytes (JPEG frames) drawn since the last Play/PlayTimeFile. */
	public synchronized long getDataCount() {
		return dataCount;
	}

	public int SetPtz(int command, int length) {
		Sim.Dev d = connected();
		if (d == null) return -1;
		d.ptz = command;
		d.ptzLen = length;
		return 1;
	}

	/** 1 up, 2 down, 3 left, 4 right, 5 stop. */
	public int KlControlDirection(int dir) {
		Sim.Dev d = connected();
		if (d == null) return -1;
		d.dir = dir;
		return 1;
	}

	public int KlPowerOn() {
		return power(0);
	}

	public int KlPowerOff() {
		return power(1);
	}

	/** 0 = on, 1 = off. */
	public int KlGetPowerState() {
		Sim.Dev d = connected();
		return d == null ? -1 : d.power;
	}

	/** 1 on, 0 off; 2 asks: 1 when on, 0 when off. */
	public int KlSetMonitorMode(int mode) {
		Sim.Dev d = connected();
		if (d == null) return -1;
		if (mode == 2) return d.monitor;
		d.monitor = mode;
		return 1;
	}

	public int KlGetWorkState() {
		Sim.Dev d = connected();
		return d == null ? -1 : d.work;
	}

	public int KlLedOn() {
		return led(1);
	}

	public int KlLedOff() {
		return led(0);
	}

	private int power(int p) {
		Sim.Dev d = connected();
		if (d == null) return -1;
		d.power = p;
		return 1;
	}

	private int led(int on) {
		Sim.Dev d = connected();
		if (d == null) return -1;
		d.led = on;
		return 1;
	}

	private Sim.Dev connected() {
		return running() && state != 1 ? Sim.dev(DeviceNo) : null;
	}

	private boolean running() {
		return state == 1 || state == 2 || state == 6;
	}

	private void start(boolean range) {
		final int g = ++gen;
		this.range = range;
		playedMs = 0;
		dataCount = 0;
		state = 1;
		Thread t = new Thread("player-" + DeviceNo) {
			@Override
			public void run() {
				work(g);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void work(int g) {
		try {
			Thread.sleep(CONNECT_MS);
			int r = Sim.connect(DeviceNo);
			synchronized (this) {
				if (g != gen) return;
				state = r;
			}
			log("connect " + DeviceNo + ": " + r);
			Sim.Dev d = Sim.dev(DeviceNo);
			while (r == 2 && g == gen) {
				if (state == 2) {
					frame(d, g);
					playedMs += FRAME_MS;
					if (range && rangeStart + playedMs > rangeEnd) {
						synchronized (this) {
							if (g == gen) {
								state = -10;
								closeRec();
							}
						}
						break;
					}
				}
				if (snapPic && last != null) writeSnap();
				Thread.sleep(FRAME_MS);
			}
		} catch (InterruptedException e) {
			// ends the stream
		}
	}

	private void frame(Sim.Dev d, final int g) {
		Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		bmp.eraseColor(COLORS[(d.id.hashCode() & 0x7fffffff) % COLORS.length]);
		if (d.flip == 1) c.rotate(180, W / 2, H / 2);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextSize(22);
		String[] cr = Sim.creds.get(d.id);
		c.drawText((cr != null ? cr[2] : d.name) + (d.recorder() ? " CH" + channel : ""), 12, 36, p);
		long t = range ? rangeStart + playedMs : System.currentTimeMillis();
		c.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)), 12, 70, p);
		p.setTextSize(15);
		c.drawText("work " + d.work + "  dir " + d.dir + "  ptz " + d.ptz + "/" + d.ptzLen + "  led " + d.led
				+ "  bat " + d.battery + "%", 12, H - 14, p);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 70, o);
		byte[] jpg = o.toByteArray();
		synchronized (this) {
			if (g != gen) return;
			last = jpg;
			dataCount += jpg.length;
			window.add(new long[] { System.currentTimeMillis(), jpg.length });
			trim();
			if (rec != null) {
				try {
					rec.writeLong(t);
					rec.writeInt(jpg.length);
					rec.write(jpg);
				} catch (Exception e) {
					log("recording failed: " + e);
					closeRec();
				}
			}
		}
		synchronized (Sim.class) {
			if (++d.framesPlayed % 25 == 0 && d.battery > 1) d.battery--;
		}
		final Bitmap b = bmp;
		ui.post(new Runnable() {
			@Override
			public void run() {
				if (g == gen && view != null) view.setImageBitmap(b);
			}
		});
	}

	private synchronized void writeSnap() {
		String name = albumName != null ? albumName : DeviceNo + "-" + stamp() + ".jpg";
		try {
			File f = new File(albumDir, name);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(last);
			out.close();
			log("snapshot " + f);
		} catch (Exception e) {
			log("snapshot failed: " + e);
		}
		snapPic = false;
	}

	private void closeRec() {
		if (rec == null) return;
		try {
			rec.close();
		} catch (Exception e) {
			// already closed
		}
		rec = null;
	}

	private void trim() {
		long now = System.currentTimeMillis();
		while (!window.isEmpty() && now - window.getFirst()[0] > 1000) window.removeFirst();
	}

	private static long millis(TDateTime t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
		return c.getTimeInMillis();
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	private void log(String s) {
		if (openLog) Log.i("PlayerCore", s);
	}
}
