package com.xj.musicplaylibs;

import com.xj.downloadlibs.DownloadModel;
import com.xj.musicplaylibs.MusicAidlCallBack;

/**
 * function:the calls that MusicPlayManager forwards to MusicPlayService
 */
interface MusicAidlInterface {
    void registerCallback(MusicAidlCallBack callBack);
    void unregisterCallback(MusicAidlCallBack callBack);
    void playMusic(in DownloadModel musicInfo);
    boolean isExist(String sourceId);
    void rePlayMusics(in List<DownloadModel> musicInfos, int position);
    void lastMusic();
    void onPause();
    void nextMusic();
    int changeStatus();
    void setPlayStyle(int style);
    boolean getMediaplayerStatus();
    int[] getMediaplayeTime();
    boolean setSeekTo(int msec);
    List<DownloadModel> getAllMusic();
    DownloadModel getPlayMusic();
    int addVoice();
    int subVoice();
}
