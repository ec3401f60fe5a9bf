/*
 * Keeps the app-wide state shared by the screens: the single PlayerClient, the device node list,
 * message and alarm lists, the user info and a data counter. onCreate builds the client, reports
 * the network state to it, starts the log writer with it and initialises it with the server
 * address and login parameters. After that it creates the empty lists. Screens reach this object
 * through getApplicationContext and read the client and nodes through the synchronized accessors.
 */
package com.zalneria.main;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.zalneria.entity.MessageInfo;
import com.zalneria.entity.PlayNode;
import com.zalneria.entity.UserInfo;
import com.zalneria.kaili.utils.ApplicationUtils;
import com.zalneria.kaili.utils.CommonData;
import com.zalneria.kaili.utils.StreamData;
import com.zalneria.kaili.utils.Utility;
import com.zalneria.kaili.utils.Utils;
import com.zalneria.kaili.utils.WriteLogThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppMain  extends Application { 
    private PlayerClient playerclient;
    private List<PlayNode> NodeList;
    private ArrayList<MessageInfo> msgList;
    private ArrayList<MessageInfo> alarmList;
    private UserInfo userInfo;
    /**
     * Starts at 0 and is only stored and returned here.
     */
    private long dataCount = 0;
    public String currentSSID = "";
    public boolean firstLogin = true;
    private WriteLogThread writeLogThread;  
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        playerclient = new PlayerClient();
        // Sends 1 when ApplicationUtils.netState reports true, otherwise 0.
        playerclient.CLTSetNetState(ApplicationUtils.netState(this) ? 1 : 0); 
        
        // The log thread is given the client, so the client has to be created before this line.
        writeLogThread = new WriteLogThread(playerclient); 
        writeLogThread.start();
        
        String imsi = Utils.getImsi(this);
        // The text before the first colon becomes the host and the text after it becomes the port.
        // A value with no colon throws ArrayIndexOutOfBoundsException, and a port that is not a
        // number throws NumberFormatException.
        String[] temp = StreamData.ServerAddress.split(":");
        String address = temp[0];
        int port =  Integer.parseInt(temp[1]);
        TLoginParam tmpLoginParam = Utility.initeLogin(this);
        playerclient.InitParam(address, port,"","",imsi,tmpLoginParam);
        
        
    
        // The lists start empty, so they are not null unless a setter later stores null.
        NodeList = new ArrayList<PlayNode>();
        msgList = new ArrayList<MessageInfo>();
        setAlarmList(new ArrayList<MessageInfo>());
        super.onCreate();
    }
    public String getSDPath(){ 
        File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if(sdCardExist)   
        {                               
            sdDir = Environment.getExternalStorageDirectory();
        }
        // When external storage is not mounted there is no SD path, and this returns null.
        return sdDir == null ? null : sdDir.toString();     
    }  
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Log.w("Application", "Application destroy");
        super.onTerminate();
    }

    /**
     * Synchronized on the application object. It returns the stored list itself, so callers change
     * the shared list directly.
     */
    public synchronized List<PlayNode> getNodeList(){
        return this.NodeList;
    }
    
    public synchronized List<PlayNode> getAllChildNodeList(){
      
        return CommonData.GetAllChildren(NodeList);
        
    }
    
    public synchronized void setNodeList(List<PlayNode> list){
        this.NodeList = list;
    }
    
    public synchronized ArrayList<MessageInfo> getMsgList() {
        return msgList;
    }
    public synchronized void setMsgList(ArrayList<MessageInfo> msgList) {
        this.msgList = msgList;
    }
    
    public synchronized  PlayerClient getPlayerclient() {
        return playerclient;
    }
    
    /**
     * After this, getPlayerclient returns null until setPlayerclient stores a new client.
     */
    public synchronized  void releaseClient() {
        playerclient=null;
    }
    public synchronized  void setPlayerclient(PlayerClient playerclient) {
        this.playerclient = playerclient;
    }
    
    public synchronized  UserInfo getUserInfo() {
        return userInfo;
    }
    public synchronized void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
    /**
     * Unlike the node, message, client and user accessors, this accessor and the ones below it are
     * not synchronized.
     */
    public void setAlarmList(ArrayList<MessageInfo> alarmList) {
        this.alarmList = alarmList;
    }
    public ArrayList<MessageInfo> getAlarmList() {
        return alarmList;
    }
    public long getDataCount() {
        return dataCount;
    }
    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    } 
    public WriteLogThread getWriteLogThread() {
        return writeLogThread;
    }
    public void setWriteLogThread(WriteLogThread writeLogThread) {
        this.writeLogThread = writeLogThread;
    }
    
}
