/*
 * Runs the app's launcher activity and a real MusicPlayService inside the test JVM, plays the
 * tracks named in the tracks system property, and prints what the service reports. Robolectric is
 * told to answer bindService for the service's component with the binder of a set-up service. Each
 * track url is also registered with ShadowMediaPlayer so the fake player can prepare it. The main
 * looper must be idled after creating the manager and again after starting playback, because both
 * the connection and the prepared callback are delivered through it.
 */
package com.xj.musicplaylibs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.xj.downloadlibs.DownloadModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Robolectric as its host (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayExample {
    @Test
    public void run() throws Exception {
        // Takes a comma-separated list and uses each entry as both sourceId and url; an empty or
        // absent value ends the run early.
        String tracks = System.getProperty("tracks", "");
        if (tracks.isEmpty()) {
            System.out.println("No tracks named (-Dtracks=a.mp3,b.mp3)");
            return;
        }
        Application application = RuntimeEnvironment.getApplication();
        // Finds the activity the manifest marks as launcher and starts it with that intent, so the
        // run follows the app's real start.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();

        ComponentName name = new ComponentName(activity.getPackageName(), MusicPlayService.class.getName());
        shadowOf(application).setComponentNameAndServiceForBindService(name,
                Robolectric.setupService(MusicPlayService.class).onBind(null));
        List<DownloadModel> list = new ArrayList<>();
        for (String track : tracks.split(",")) {
            // Each track is declared 180000 ms long with a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(180000, 0));
            DownloadModel model = new DownloadModel();
            model.setSourceId(track);
            model.setUrl(track);
            list.add(model);
        }

        MusicPlayManager manager = new MusicPlayManager(activity, activity.getPackageName(),
                new MusicAidlCallBack.Stub() {
                    @Override
                    public void onPlayMusic(DownloadModel musicInfo) {
                        System.out.println("started: " + musicInfo.getUrl());
                    }
                }, () -> System.out.println("connected to " + name.getClassName()));
        // Lets the bind complete so the connected listener runs before any call reaches the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        manager.rePlayMusics(list, 0);
        // Runs the zero-delay prepare, which starts the first track and fires onPlayMusic.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("playing: " + manager.getPlayMusic().getUrl());
        for (DownloadModel model : manager.getAllMusic()) {
            System.out.println("in the list: " + model.getUrl());
        }
        int[] time = manager.getMediaplayeTime();
        System.out.println("plays: " + manager.getMediaplayerStatus() + ", at " + time[0] + " of " + time[1] + " ms");
        // Unbinds the manager from the service.
        manager.onDestory();
    }
}
