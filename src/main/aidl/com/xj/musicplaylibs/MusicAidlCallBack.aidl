package com.xj.musicplaylibs;

import com.xj.downloadlibs.DownloadModel;

/**
 * function:the service calls it with each track that starts playing
 */
interface MusicAidlCallBack {
    void onPlayMusic(in DownloadModel musicInfo);
}
