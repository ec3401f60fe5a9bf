/*
 * Builds one video tile: a RelativeLayout holding an ImageView that a PlayerCore draws frames
 * into, plus a red "●REC" label shown while recording. The expected order is construct, then
 * Prepare (storage paths and InitParam with the device id), then Play. Most player queries go
 * through isPrepared, which needs a non-empty player.DeviceNo, and return defaults until then.
 * Play, Stop and Reconnect do their slow work on new threads and hand results back through the
 * handler. Stop and Reconnect share the isStoping flag so only one stop runs at a time. Snapshots
 * and recordings go to the directory derived in Prepare.
 */
package com.zalneria.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.zalneria.R;
import com.zalneria.fragment.FgPlay;
import com.zalneria.kaili.utils.LocalFile;
import com.zalneria.kaili.utils.Utility;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频画布
 *
 */
public class VideoCanvas {
    private static final String SEPERATER = "-";
    public final static int MAX_RECONNECT_COUNT = 10;
    /**
     * Message codes for the handler: STATE puts the placeholder logo back after Stop, and RECONENT
     * rebuilds the player after Reconnect.
     */
    protected static final int STATE = 0;
    protected static final int RECONENT = 1;
    private Context context;
    /**
     * Set by Prepare from the route and used for album, video, snapshot and recording paths, so
     * snapshot and recording calls need Prepare first.
     */
    private String imageDir;

    int index;
    public boolean isShow = false;
    private RelativeLayout rlBackground;
    public TextView tvisRecordingStatus;// 图片正在录像
    private boolean IsAudio;// 是否打开声音
    
    public ImageView imgVideo;
    public int Channel;

    public int StreamParserType;
    public int MediaStreamType;
    public String Name;// 名称
    public String DevId;// 设备id
    public String Address;// 地址
    public int Port;// 端口
    public String UserName;
    public String Password;
    public PlayerCore player;
    private int channel = -1;
    public boolean hasPrepare = false;
    public int tag;

    /**
     * Reset to 0 by Prepare and read through getReconnectCount.
     */
    private int ReconnectCount = 0;// 重连次数
    private boolean isFullScreen = false;
    private boolean isAutoPlay = false;
    /**
     * Only stored and returned by its accessors; it does not touch the player's audio, which
     * IsAudio and setIsAudio control.
     */
    public boolean IsOpenSound = false;
    /**
     * Shared by the threads that Stop and Reconnect start, so a second stop is skipped while one
     * is in progress.
     */
    final AtomicBoolean isStoping = new AtomicBoolean(false);
    private MotionEvent event;


    boolean isScale =false;
    long datacount = 0;

    public MotionEvent getEvent() {
        return event;
    }

    // 保存控件图片
    public ImageButton[] imgBtn = new ImageButton[8];

    /**
     * A Handler built without a Looper binds to the thread that constructs this VideoCanvas, so
     * the threads started by Play, Stop and Reconnect post player calls and view changes back to
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STATE) {
                imgVideo.setImageResource(R.drawable.logo_add);
            } else if (msg.what == RECONENT) {
                // The old player is stopped again here before it is replaced, since the rebuild
                // runs later on the handler's thread.
                player.Stop();
                // The new player is set up as in Prepare, except that audio follows IsAudio, so a
                // sound setting made through setIsAudio carries across a reconnect.
                player = new PlayerCore(context);
                player.SetPPtMode(false);
                player.SetOpenLog(false);
                if (IsAudio) {
                    player.OpenAudio();// 是否打开声音
                } else {
                    player.CloseAudio();
                }
                player.SetAlbumPath(imageDir);
                player.SetVideoPath(imageDir);
                player.InitParam(DevId, -1, imgVideo);
                // Play only starts if the new player reports a non-empty DeviceNo after InitParam.
                Play();
            }
        }

    };

    /**
     * True keeps the aspect ratio (FIT_CENTER); false stretches the frame to fill the tile
     * (FIT_XY).
     */
    public void setScreenScale(boolean isScreenScale) {
        imgVideo
                .setScaleType(isScreenScale ? ImageView.ScaleType.FIT_CENTER
                        : ImageView.ScaleType.FIT_XY);
        Log.i("isScreenScale", "isScreenScale : " + isScreenScale);
    }

    public boolean isIsOpenSound() {
        return IsOpenSound;
    }

    public void setIsOpenSound(boolean isOpenSound) {
        IsOpenSound = isOpenSound;
    }

    // 创建视频窗口
    public VideoCanvas(int width, int height, Context context,
                       boolean isScreenScale) {
        // isScale records the scale choice, but setScreenScale later changes only the ImageView
        // and leaves this field as it is.
        this.context = context;
        isScale = isScreenScale;
        rlBackground = new RelativeLayout(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(width,
                height);// 设置相对布局
        // Right and bottom margins of minus twice the size, e.g. width 320 gives rightMargin -640,
        // keep RelativeLayout from squeezing the tile when setPosition pushes it toward the
        // parent's right or bottom edge.
        p.rightMargin = 2 * (width * (-1));
        p.bottomMargin = 2 * (height * (-1));
        rlBackground.setLayoutParams(p);
        rlBackground.setBackgroundResource(R.drawable.video_gray_bg);// 设置边框
        rlBackground.setPadding(1, 1, 1, 1);

        imgVideo = new ImageView(context);
        imgVideo.setScaleType(isScreenScale ? ImageView.ScaleType.FIT_CENTER
                : ImageView.ScaleType.FIT_XY);
        // The placeholder logo stays until frames are drawn, and the STATE message restores it
        // after Stop.
        imgVideo.setImageResource(R.drawable.logo_add);
        imgVideo.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        tvisRecordingStatus = new TextView(context);
        tvisRecordingStatus.setTextColor(ColorStateList.valueOf(0xffff0000));
        RelativeLayout.LayoutParams pRecording = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pRecording.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pRecording.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvisRecordingStatus.setPadding(0, 2, 7, 0);
        tvisRecordingStatus.setText("●REC");
        tvisRecordingStatus.setTextSize(18);
        tvisRecordingStatus.setLayoutParams(pRecording);


        setRecordingState(false);
        rlBackground.addView(imgVideo);
        rlBackground.addView(tvisRecordingStatus);
        // The player exists from construction onward but has no device until Prepare calls
        // InitParam, so isPrepared is false before that.
        player = new PlayerCore(context);
    }

    public void SetStreamParserType(int type) {

    }

    // 准备视频窗口
    public void Prepare(String name, String deviceId, boolean isRealTime, String route) {
        // Prepare always starts with audio closed and IsAudio false, and resets ReconnectCount; it
        // does not start playback, so Play must follow.
        Log.d("playcoreinit", "playcoreinit");
        Name = name;
        player.SetPPtMode(false);
        player.SetOpenLog(false);
        player.CloseAudio();
        IsAudio =false;
        // 获取存储路径
        imageDir = this.getCurrentImageDir(route);
        player.SetAlbumPath(imageDir);
        player.SetVideoPath(imageDir);
        DevId = deviceId;
        player.InitParam(DevId, -1, imgVideo);
        hasPrepare = true;
        ReconnectCount = 0;
    }

    // 创建存放图片的路径
    public String getCurrentImageDir(String route) {
        // "###" in the route becomes a path separator, e.g. route "a###b" gives UserImageDir +
        // "a/b/".
        String dir = Config.UserImageDir + route.replace("###", "/") + "/";
        System.out.println("图片地址：" + dir);
        return dir;
    }

    // 创建视频录像的路径
    public String getCurrentVideoDir(String route) {
        // Same route mapping as getCurrentImageDir, rooted at UserVideoDir instead.
        String dir = Config.UserVideoDir + route.replace("###", "/") + "/";
        System.out.println("录像地址：" + dir);
        return dir;
    }

    public boolean setIsAudio(boolean open) {
        // IsAudio is stored even when the player is not prepared, so the RECONENT rebuild applies
        // it; the return value is the player's voice-paused flag, or true when not prepared.
        IsAudio = open;

        boolean isVoicePaused = true;
        if (isPrepared()) {
            if (open) {
                player.OpenAudio();// 是否打开声音
            } else {
                player.CloseAudio();
            }

            isVoicePaused = player.GetIsVoicePause();
        }
        return isVoicePaused;
    }

    public boolean IsAudio() {
        // Reads the live state from the player rather than the IsAudio field, and gives false
        // before Prepare.
        return isPrepared() ? !player.GetIsVoicePause() : false;
    }

    public boolean IsPPt() {
        return isPrepared() ? player.GetIsPPT() : false;
    }

    /**
     * Ignored when the player is not prepared.
     */
    public void setPPT(boolean isOpen) {
        if (isPrepared()) {
            if (isOpen) {
                player.StartPPTAudio();
            } else {
                player.StopPPTAudio();
            }
        }
    }

    // 是否播放
    public boolean isPlayed() {
        // Only player state 2 counts as playing; getState returns the raw value.
        return isPrepared()
                && player.PlayCoreGetCameraPlayerState() == 2 ? true : false;
    }

    // 是否准备好
    public boolean getHasPrepare() {
        return hasPrepare;
    }

    // 获取帧率和码率
    public String getPlayFrameRate() {
        // Gives text such as "25fps 512kbps", or an empty string when not prepared or not playing.
        return isPrepared()
                && isPlayed() ? player.GetPlayFrameRate() + "fps" + " "
                + player.GetFrameBitRate() + "kbps" : "";
    }

    public int[] getPlayRate() {
        // Index 0 holds the frame rate and index 1 the bit rate; when not playing the method
        // returns null, not an empty array, so callers must check for null.
        int rate[] = new int[2];
        if (isPrepared() && isPlayed()) {
            rate[0] = player.GetPlayFrameRate();
            rate[1] = player.GetFrameBitRate();
        } else {
            rate = null;
        }
        return rate;
    }

    // 是否正在录像 true正在录像 flase 未录像
    public boolean getVideoRecordState() {

        // False when not prepared, otherwise the player's own recording flag.
        return isPrepared() ? player.GetIsSnapVideo(): false;
    }

    // 获得播放状态
    public int getState() {
        // Returns 0 when not prepared, which callers cannot tell apart from the player itself
        // reporting 0.
        int state = 0;
        if (isPrepared()) {
            state = player.PlayCoreGetCameraPlayerState();
            Log.i("playCoreGetState", "playCoreGetState:" + state);
        }
        return state;
    }

    // 准备状态
    public boolean isPrepared() {
        // TextUtils.isEmpty treats both a null and an empty DeviceNo as not prepared.
        return player != null && !TextUtils.isEmpty(player.DeviceNo);
    }


    public void release() {

    }


    // 每秒循环等待，直到线程被中断后返回 -1
    public int  firstLogin(){
        int i=0;
        while (true) {
            try {
                Thread.sleep(1000);
                i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return -1;

            }
        }
    }

    public synchronized void Play() {
        // The thread polls FgPlay.isRecreateClient every 400 ms, then posts player.Play to the
        // handler's thread; the player field is read when the Runnable runs, so a player swapped
        // in by RECONENT is the one played. An interrupt ends the wait without playing.
        if (isPrepared()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        while (FgPlay.isRecreateClient){
                            sleep(400);
                            Log.d("isRecreateClient", "isRecreateClient:" + FgPlay.isRecreateClient);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                player.Play();
                            }
                        });

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    super.run();
                }
            }.start();

        }
    }

    // 重新连接
    public synchronized void Reconnect() {
        // Reconnect has no isPrepared check, and if another stop holds isStoping the whole
        // reconnect is dropped, with no RECONENT rebuild either.
        new Thread() {
            public void run() {
                // isStoping stops a reconnect from calling stop() while Stop() or another
                // reconnect is already doing so; the check and set are one atomic step.
                if(isStoping.compareAndSet(false, true)){
                VideoCanvas.this.stop();
                    isStoping.set(false);
                // Sent only after the flag is cleared, so the rebuild's own Play is not blocked by
                // this reconnect.
                handler.sendEmptyMessage(RECONENT);}

            }
        }.start();

    }

    // 重连次数
    public int getReconnectCount() {
        return ReconnectCount;
    }

    // 通道号
    public int getChannel() {
        return channel;
    }

    // 停止
    public synchronized void stop() {
       // The byte count of the play being stopped is added to datacount; the player's own count
       // is for the running play only, so the total carries over across stops and reconnects.
       datacount+=player.getDataCount();
        player.Stop();
    }

    public void Stop() throws Exception {
        // Recording (including the REC label), PPT and open audio are shut off on the caller's
        // thread before the background stop.
        if (player.GetIsSnapVideo()) {
            player.SetSnapVideo(false);
            setRecordingState(false);
        }
        if (player.GetIsPPT()) {
            player.StopPPTAudio();
        }
        if (!player.GetIsVoicePause()) {
            player.CloseAudio();
        }
        new Thread() {// 新启一个线程执行耗时操作
            public void run() {
                // If a stop or reconnect already holds the flag, this stop and the logo reset are
                // both skipped.
                if(isStoping.compareAndSet(false, true)){
                    VideoCanvas.this.stop();
                    isStoping.set(false);
                handler.sendEmptyMessage(STATE);}
            }
        }.start();
    }


    // 获得视频窗口
    public RelativeLayout getView() {
        return rlBackground;
    }

    /**
     * Left and top margins place the tile; right and bottom are recomputed from the current size
     * by the same rule as the constructor.
     */
    public void setPosition(int x, int y) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
        p.leftMargin = x;
        p.topMargin = y;
        p.setMargins(x, y, 2 * (p.width * (-1)), 2 * (p.height * (-1)));
        rlBackground.setLayoutParams(p);
    }

    /**
     * These getters read back the LayoutParams set by the constructor, setSize and setPosition, so
     * they return layout values, not measured ones.
     */
    public int getLeft() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
        return p.leftMargin;
    }

    public int getTop() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
        return p.topMargin;
    }

    public int getWidth() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
        return p.width;
    }

    public int getHeight() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
        return p.height;
    }

    /**
     * For 200 by 150 the margins become -400 right and -300 bottom, keeping the rule from the
     * constructor.
     */
    public void setSize(int width, int height) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
        p.width = width;
        p.height = height;
        p.rightMargin = 2 * (p.width * (-1));
        p.bottomMargin = 2 * (p.height * (-1));
        rlBackground.setLayoutParams(p);
    }

    public void setVisibility(int state) {
        // Both the container and the image are changed, so a hidden tile shows neither border nor
        // picture.
        rlBackground.setVisibility(state);
        imgVideo.setVisibility(state);

    }

    // 是否高亮
    public void setHightLight(boolean value) {
        if (value) {
            rlBackground.setBackgroundResource(R.drawable.mm_trans);

        } else {
            rlBackground.setBackgroundResource(R.drawable.mm_trans);
        }

    }

    //设置按钮可见
    public void setImgBtnVisible(int state) {
        // Touches all eight slots of imgBtn, so each slot must hold a button before this is
        // called.
        for (int i = 0; i < 8; i++) {
            imgBtn[i].setVisibility(state);
        }
    }

    // 是否可显示
    public boolean isEnable() {
        // Only the container's visibility counts; the image's own visibility is not checked.
        return rlBackground.getVisibility() == View.VISIBLE ? true : false;
    }

    // 是否全屏
    public void setFullScreen(boolean value) {
        isFullScreen = value;
        if (value) {
            // With no padding the image covers the border drawable; the 1-pixel padding in normal
            // mode lets the border show.
            rlBackground.setPadding(0, 0, 0, 0);
        } else {
            rlBackground.setPadding(1, 1, 1, 1);
        }
    }

    public boolean IsFullScreen() {
        return isFullScreen;
    }

    public void setAutoPlay(boolean value) {
        isAutoPlay = value;
    }

    public boolean IsAutoPlay() {
        return isAutoPlay;
    }

    // 录像的状态
    public void setRecordingState(boolean boo) {
        if (boo) { // 是否正在录像
            tvisRecordingStatus.setVisibility(View.VISIBLE);
        } else {
            tvisRecordingStatus.setVisibility(View.GONE);
        }
    }

    public long getDatacount() {
        // The stopped plays' saved total and the running play's count.
        return datacount+player.getDataCount();
    }

    public void setDatacount(long datacount) {
        // This replaces only the saved total; getDatacount still adds the running play's count, so
        // setting 0 leaves just the current play's bytes.
        this.datacount = datacount;
    }

    public void setSnap() throws Exception {

        // The SD card is checked first, then imageDir is created; each failure shows a toast and
        // asks for no snapshot.
        if (!Utility.isSDCardAvaible()) {
            Toast.makeText(context, R.string.sdcard_unavaible,
                    Toast.LENGTH_SHORT).show();
        } else if (!LocalFile.CreateDirectory(imageDir)) {
            Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT)
                    .show();
        } else {
            player.SetAlbumPath(imageDir);
            // This asks the player to take one snapshot into imageDir, and the toast names that
            // directory.
            player.SetSnapPicture(true);
            Toast.makeText(context, getString(R.string.image_save_in) + imageDir,
                    Toast.LENGTH_SHORT).show();
        }

    }


    public void setSnap(String dir) throws Exception {

        // Unlike setSnap(), this fails silently with no toast, and it names the file after the
        // device number plus ".jpg".
        if (Utility.isSDCardAvaible() && LocalFile.CreateDirectory(dir)) {
            player.SetAlbumPath(dir, player.DeviceNo + ".jpg");
            player.SetSnapPicture(true);


        }

    }
	/**
	 * Deletes at most one file: the first whose name contains "-" and whose text before the first
	 * "-" equals DeviceNo, e.g. "ABC-1.jpg" for DeviceNo "ABC".
	 */
	void deleteSameThumb(String dir,String DeviceNo){
		File file=new File(dir);
		File[] listFile=file.listFiles();
		for (int i = 0; i < listFile.length; i++) {
			File thumb=listFile[i];
			Log.w("listFile", "listFile:"+thumb.getName());
			if(thumb.getName().contains(SEPERATER) && DeviceNo.equals(thumb.getName().split(SEPERATER)[0])){
				thumb.delete();
				break;
			}
		}
	}
    /**
     * Toggles recording; it returns false only when the SD card or directory check fails, and true
     * both when starting and when stopping, with the save-path toast shown only on stop.
     */
    public boolean setVideo() throws Exception {
        if (!Utility.isSDCardAvaible()) {
            Toast.makeText(context, R.string.sdcard_unavaible,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!LocalFile.CreateDirectory(imageDir)) {
            Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            if (player.GetIsSnapVideo()) {
                player.SetSnapVideo(false);
                setRecordingState(false);
                Toast.makeText(context, getString(R.string.video_save_in) + imageDir,
                        Toast.LENGTH_SHORT).show();
            } else {
                player.SetSnapVideo(true);
                setRecordingState(true);
            }
            return true;
        }
    }

    /**
     * Resolves the resource through the Context passed to the constructor.
     */
    String getString(int resid) {
        return context.getString(resid);
    }

}
