/*
 * Keeps one MediaPlayer, a track list and the index being played, and drives them from the AIDL
 * binder that onBind returns. Every track change goes through play, which resets the player and
 * prepares the url asynchronously. The prepared listener then starts playback and broadcasts the
 * track to every registered callback, while the completion listener advances through moveMusic by
 * the play style. The prepared flag guards the calls that need a ready player: time, seek and
 * resume.
 */
package com.xj.musicplaylibs;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xj.downloadlibs.DownloadModel;
import com.xj.downloadlibs.utils.Logg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The music service that MusicPlayManager binds: it plays its list and tells the callbacks of each
 * track that starts.
 */
public class MusicPlayService extends Service {
    /**
     * setPlayStyle stores any int unchecked, and in moveMusic a value other than 0 or 1 behaves
     * like 2.
     */
    private int playStyle = 2; // 0 repeats the track, 1 shuffles, 2 loops the list
    private final List<DownloadModel> musicList = new ArrayList<>();
    /**
     * Stays -1 until the first play; while it is negative, getPlayMusic returns null.
     */
    private int position = -1;
    /**
     * Cleared at the start of each play and set only by the prepared listener, so it is false
     * while a reset player is still preparing.
     */
    private boolean prepared;

    /**
     * Each walk over this list must sit between beginBroadcast and finishBroadcast, as in
     * onPlayMusic.
     */
    private final RemoteCallbackList<MusicAidlCallBack> callBacks = new RemoteCallbackList<>();
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Runs once prepareAsync finishes: it marks the player ready, starts it, then announces
        // musicList.get(position).
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            onPlayMusic();
        });
        // A finished track moves one step with completed true; this is the only path on which
        // repeat mode replays the same index.
        mediaPlayer.setOnCompletionListener(mp -> moveMusic(1, true));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // kill unregisters every callback, so no broadcast goes out after the service is gone.
        callBacks.kill();
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Takes index as given with no range check. The reset is needed before setDataSource because
     * the player may still hold, or be playing, an earlier track.
     */
    private void play(int index) {
        position = index;
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicList.get(index).getUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Logg.d(e.toString());
        }
    }

    /**
     * function:moves step tracks through the list, or as the play mode says
     */
    private void moveMusic(int step, boolean completed) {
        if (musicList.isEmpty()) {
            return;
        }
        // Repeat applies only on completion; next and last with style 0 fall through to the else
        // branch and move by step.
        if (completed && playStyle == 0) {
            play(position);
        } else if (playStyle == 1) {
            // Shuffle ignores step and may pick the current index again.
            play((int) (Math.random() * musicList.size()));
        } else {
            // Adding size keeps the sum non-negative before the modulo. With 3 tracks at index 0,
            // step -1 gives (0 - 1 + 3) % 3 = 2, the last track; at index 2, step 1 gives 0.
            play((position + step + musicList.size()) % musicList.size());
        }
    }

    private void onPlayMusic() {
        int count = callBacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                // A client whose call throws RemoteException is skipped, and the remaining clients
                // are still told.
                callBacks.getBroadcastItem(i).onPlayMusic(musicList.get(position));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callBacks.finishBroadcast();
    }

    private int indexOf(String sourceId) {
        for (int i = 0; i < musicList.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null sourceId matches the first
            // track whose id is null.
            if (TextUtils.equals(sourceId, musicList.get(i).getSourceId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * function:moves STREAM_MUSIC by step within its range and returns the new volume
     */
    private int setVoice(int step) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + step;
        // Clamps to 0..max. With max 15 and volume 15, step 1 gives 16, which stays 15; at 0, step
        // -1 stays 0.
        volume = Math.max(0, Math.min(volume, max));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        return volume;
    }

    private final MusicAidlInterface.Stub binder = new MusicAidlInterface.Stub() {
        @Override
        public void registerCallback(MusicAidlCallBack callBack) {
            callBacks.register(callBack);
        }

        @Override
        public void unregisterCallback(MusicAidlCallBack callBack) {
            callBacks.unregister(callBack);
        }

        @Override
        public void playMusic(DownloadModel musicInfo) {
            // Matches by sourceId, not by object, so a new model with a known id replays the
            // stored entry instead of adding a duplicate.
            int index = indexOf(musicInfo.getSourceId());
            if (index < 0) {
                musicList.add(musicInfo);
                index = musicList.size() - 1;
            }
            play(index);
        }

        @Override
        public boolean isExist(String sourceId) {
            return indexOf(sourceId) >= 0;
        }

        @Override
        public void rePlayMusics(List<DownloadModel> musicInfos, int position) {
            // Replaces the whole list; position is used unchecked, so it must index the new list.
            musicList.clear();
            musicList.addAll(musicInfos);
            play(position);
        }

        @Override
        public void lastMusic() {
            moveMusic(-1, false);
        }

        @Override
        public void onPause() {
            // Acts as a toggle: it pauses while playing and resumes only a prepared player. It
            // does nothing before the first play or while a track is still preparing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else if (prepared) {
                mediaPlayer.start();
            }
        }

        @Override
        public void nextMusic() {
            moveMusic(1, false);
        }

        @Override
        public int changeStatus() {
            // Starting from the default 2, the cycle runs 0, 1, 2 and repeats.
            playStyle = (playStyle + 1) % 3;
            return playStyle;
        }

        @Override
        public void setPlayStyle(int style) {
            playStyle = style;
        }

        @Override
        public boolean getMediaplayerStatus() {
            return mediaPlayer.isPlaying();
        }

        @Override
        public int[] getMediaplayeTime() {
            // Returns {0, 0} until the prepared listener has run; after that the pair is the
            // current position, then the duration, in ms.
            if (!prepared) {
                return new int[]{0, 0};
            }
            return new int[]{mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration()};
        }

        @Override
        public boolean setSeekTo(int msec) {
            // Accepts 0 up to the duration inclusive. With a 1000 ms track, 1000 passes, while
            // 1001 or -1 return false without seeking.
            if (!prepared || msec < 0 || msec > mediaPlayer.getDuration()) {
                return false;
            }
            mediaPlayer.seekTo(msec);
            return true;
        }

        @Override
        public List<DownloadModel> getAllMusic() {
            // Returns a new list, so callers cannot change the service's own list through it.
            return new ArrayList<>(musicList);
        }

        @Override
        public DownloadModel getPlayMusic() {
            return position < 0 ? null : musicList.get(position);
        }

        @Override
        public int addVoice() {
            return setVoice(1);
        }

        @Override
        public int subVoice() {
            return setVoice(-1);
        }
    };
}
