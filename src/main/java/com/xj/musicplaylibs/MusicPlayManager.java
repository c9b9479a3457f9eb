/*
 * Wraps a music-play service reached through an AIDL interface, so callers can control playback
 * without handling binder exceptions. The constructor starts and binds the service, and when the
 * connection arrives the binder becomes the interface, the given callback is registered and the
 * connect listener is told. Methods that check for the interface do nothing before then and return
 * fallbacks such as false, 2, null or an empty list or model. onDestory unregisters the callback,
 * unbinds and sets isfinish, which keeps a late connection from registering the callback or
 * notifying the listener.
 */
package com.xj.musicplaylibs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.xj.downloadlibs.DownloadModel;
import com.xj.downloadlibs.utils.Logg;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayManager {
    private MusicAidlInterface musicAidlInterface;
    private MusicAidlCallBack musicAidlCallBack;
    /**
     * Set only by onDestory and never cleared; once true, a later connection still stores the
     * interface but skips registration and the listener.
     */
    private boolean isfinish=false;

    /**
     * Kept so StopService stops the same component that was started; it is null only until
     * initMusicService runs.
     */
    private Intent intent;
    private Context context;

    private MusicConnectListener musicConnectListener;

    public MusicPlayManager(Context context, String packageName, MusicAidlCallBack musicAidlCallBack, MusicConnectListener musicConnectListener){
        this.context=context;
        this.musicAidlCallBack=musicAidlCallBack;
        // The listener is assigned after binding starts; onServiceConnected arrives later on the
        // main thread, so when the manager is built on that thread the field is already set when
        // read.
        initMusicService(context,packageName);
        this.musicConnectListener=musicConnectListener;

    }

    private void initMusicService(Context context,String packageName){
        intent = new Intent();
        // The service class name is fixed.
        intent.setComponent(new ComponentName(packageName, "com.xj.musicplaylibs.MusicPlayService"));
        // Starting as well as binding keeps the service running after unbind until StopService is
        // called, instead of its life ending with the last binding.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    public void StopService(Context context){
        if(intent!=null) {
            context.stopService(intent);
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface gives the local object when the service runs in the same process,
            // otherwise a proxy whose calls can throw RemoteException.
            musicAidlInterface=MusicAidlInterface.Stub.asInterface(service);
            setCallBack();
            if(musicConnectListener!=null&&!isfinish){
                musicConnectListener.onMusicConComplete();
            }
            Logg.d("onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The interface field is kept here, so calls made after a disconnect go to the old
            // proxy and their RemoteExceptions are caught by each method.
            Logg.d("onServiceDisconnected");
            Logg.d(name.getClassName());
        }
    };
    private void setCallBack(){
        // Runs on every connection, so a rebind registers the callback again unless onDestory has
        // already run.
        if(musicAidlInterface!=null&&musicAidlCallBack!=null&&!isfinish){
            try {
                musicAidlInterface.registerCallback(musicAidlCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Unregistering comes first, while the binding is still held; the service is unbound but not
     * stopped, which is left to StopService.
     */
    public void onDestory(){
        if(musicAidlCallBack!=null&&musicAidlInterface!=null){
            try {
                musicAidlInterface.unregisterCallback(musicAidlCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(serviceConnection !=null){
            context.unbindService(serviceConnection);
        }
        isfinish=true;
    }




    /**
     *
     * function:播放音乐
     */
    public void playMusic(DownloadModel musicInfo) {
        try {
            if(musicAidlInterface!=null)
                musicAidlInterface.playMusic(musicInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * function:音乐是否存在
     */
    public boolean isExist(String sourceId) {
        try {
            if(musicAidlInterface!=null)
               return musicAidlInterface.isExist(sourceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A false result also covers no connection and a failed remote call.
        return false;
    }
    /**
     *
     * function:播放音乐列表音乐
     */
    public void rePlayMusics(List<DownloadModel> musicInfos, int position) {
        if(!ismusicAidlNull()){
            try {
                musicAidlInterface.rePlayMusics(musicInfos,position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     *
     * function:播放一个音乐
     */
    public void rePlayMusics(DownloadModel musicInfo){
        // Wraps the single model in a one-item list and starts it at index 0 through the list
        // overload.
        List<DownloadModel> musicInfoList=new ArrayList();
        musicInfoList.add(musicInfo);
        rePlayMusics(musicInfoList,0);
    }
    /**
     *
     * function:上一首
     */
    public void lastMusic() {
        try {
            if(musicAidlInterface!=null)
               musicAidlInterface.lastMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * function:暂停播放
     */
    public void onPause() {
        try {
            if(musicAidlInterface!=null)
              musicAidlInterface.onPause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * function:下一首
     */
    public void nextMusic() {
        try {
            if(musicAidlInterface!=null)
               musicAidlInterface.nextMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * function:播放模式
     */
    public int changeStatus(){
        try {
            if(musicAidlInterface!=null)
              return musicAidlInterface.changeStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // 2 is returned when there is no connection or the remote call fails.
        return 2;
    }

    public void setPlayStyle(int style){
        try {
            musicAidlInterface.setPlayStyle(style);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * function:获取播放器状态
     */
    public boolean getMediaplayerStatus(){
        try {
            if(musicAidlInterface!=null)
            return musicAidlInterface.getMediaplayerStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     *
     * function:获取播放时间和总时间
     */
    public int[] getMediaplayeTime() {
        // The service fills this with the play time and the total time; it stays null if not
        // connected or the remote call fails.
        int[] time=null;
        try {
           if(musicAidlInterface!=null)
           time=musicAidlInterface.getMediaplayeTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return time;
    }
    /**
     *
     * function:设置播放时间
     */
    public boolean setSeekTo(int msec) {
        try {
           if(musicAidlInterface!=null)
             return musicAidlInterface.setSeekTo(msec);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     *
     * function:获取所有音乐
     */
    public List<DownloadModel> getAllMusic() {
        try {
            if(musicAidlInterface!=null)
               return musicAidlInterface.getAllMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A fresh empty list rather than null, so callers can iterate it even when disconnected.
        return new ArrayList();
    }
    /**
     *
     * function:获取音乐
     */
    public DownloadModel getPlayMusic() {
        try {
            if(musicAidlInterface!=null)
               return musicAidlInterface.getPlayMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // When disconnected or failing, a new DownloadModel from its no-argument constructor is
        // returned instead of null.
        return new DownloadModel();
    }

    /**
     *
     * function:增大声音
     */
    public int addVoice(){
        try {
            return musicAidlInterface.addVoice();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // -1 is returned only when the remote call throws RemoteException.
        return -1;
    }

    /**
     *
     * function:减小声音
     */
    public int subVoice(){
        try {
            return musicAidlInterface.subVoice();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Serves as the connection check for the list overload of rePlayMusics; true until
     * onServiceConnected has stored the interface.
     */
    public boolean ismusicAidlNull(){
        return musicAidlInterface ==null;
    }
    /**
     * Called from onServiceConnected on each connection, unless onDestory has already run.
     */
    public interface MusicConnectListener{
        void onMusicConComplete();
    }
}
