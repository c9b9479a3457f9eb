/*
 * Drives MusicPlayManager against a real MusicPlayService bound in the same process, collecting
 * the sourceId of every track the service announces in started. Before each test the service's
 * component is mapped to its binder, and every data source gets a 1000 ms length with no prepare
 * delay. Idling the main looper is what delivers the connection and finishes preparing; idling
 * past 1000 ms also completes a track. Every test but the last two idles once before its first
 * call so the manager is connected, while those two act before the connection arrives.
 */
package com.xj.musicplaylibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.dalveria.allpeopleloke.majia.BaseActivity;
import com.xj.downloadlibs.DownloadModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayManagerTest {
    private final Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    private final List<String> started = new ArrayList<>();
    private final MusicAidlCallBack callBack = new MusicAidlCallBack.Stub() {
        @Override
        public void onPlayMusic(DownloadModel musicInfo) {
            started.add(musicInfo.getSourceId());
        }
    };
    private final DownloadModel a = track("a"), b = track("b"), c = track("c");
    private boolean connected;
    private MusicPlayManager manager;

    @Before
    public void bindTheService() {
        ComponentName name = new ComponentName(activity.getPackageName(), MusicPlayService.class.getName());
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(name,
                Robolectric.setupService(MusicPlayService.class).onBind(null));
        // Gives every data source 1000 ms and a preparation delay of 0, so a track starts on the
        // next idle and ends 1000 ms later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The lambda records the connection so tests can check when it arrives.
        manager = new MusicPlayManager(activity, activity.getPackageName(), callBack, () -> connected = true);
    }

    private static DownloadModel track(String id) {
        DownloadModel model = new DownloadModel();
        model.setSourceId(id);
        model.setUrl(id);
        return model;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void connectsAndReleases() {
        idle(0);
        assertTrue(connected);
        manager.onDestory();
        // The exact connection object that the manager holds must be among the unbound ones.
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(manager.serviceConnection));
        manager.StopService(activity);
        assertEquals(MusicPlayService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // After the unbind, calls no longer reach the service, so no track is announced.
        manager.playMusic(a);
        idle(0);
        assertTrue(started.isEmpty());
    }

    @Test
    public void playsTracksAndTellsTheCallback() {
        idle(0);
        manager.playMusic(a);
        idle(0);
        // Index 1 picks b from the new list.
        manager.rePlayMusics(Arrays.asList(a, b), 1);
        idle(0);
        // The single-track form leaves only c in the list, which the size of 1 below confirms.
        manager.rePlayMusics(c);
        idle(0);
        assertEquals(Arrays.asList("a", "b", "c"), started);
        assertEquals(1, manager.getAllMusic().size());
    }

    @Test
    public void skipsThroughTheListAndWrapsAtItsEnds() {
        idle(0);
        // With no idle between these two calls, the reset from nextMusic drops the prepare of a,
        // so b is the first track announced. Two lastMusic calls then go 1 to 0 to 2, and
        // nextMusic wraps 2 to 0. After 1000 ms, a completes and the loop moves on to b.
        manager.rePlayMusics(Arrays.asList(a, b, c), 0);
        manager.nextMusic();
        idle(0);
        manager.lastMusic();
        manager.lastMusic();
        idle(0);
        manager.nextMusic();
        idle(1001);
        assertEquals(Arrays.asList("b", "c", "a", "b"), started);
    }

    @Test
    public void repeatModeRepeatsOnCompletionButNextMoves() {
        idle(0);
        // From the default style 2, the cycle goes to 0 and then to 1.
        assertEquals(0, manager.changeStatus());
        assertEquals(1, manager.changeStatus());
        manager.setPlayStyle(0);
        manager.rePlayMusics(Arrays.asList(a, b), 0);
        // a ends at 1000 ms and repeat mode prepares it again, so it is announced twice.
        idle(1001);
        // Repeat is on, but next still moves to b because only completion repeats.
        manager.nextMusic();
        idle(0);
        assertEquals(Arrays.asList("a", "a", "b"), started);
    }

    @Test
    public void pauseStopsAndResumes() {
        idle(0);
        manager.playMusic(a);
        idle(0);
        // The first call pauses the playing track; the second resumes it, since the player stays
        // prepared.
        manager.onPause();
        assertFalse(manager.getMediaplayerStatus());
        manager.onPause();
        assertTrue(manager.getMediaplayerStatus());
    }

    @Test
    public void timeAndSeekStayWithinTheTrack() {
        idle(0);
        // Before any track is prepared, the service reports zeros and refuses every seek, even one
        // to 0.
        assertArrayEquals(new int[]{0, 0}, manager.getMediaplayeTime());
        assertFalse(manager.setSeekTo(0));
        manager.playMusic(a);
        idle(300);
        // The shadow clock has advanced 300 ms into the 1000 ms track.
        assertArrayEquals(new int[]{300, 1000}, manager.getMediaplayeTime());
        assertTrue(manager.setSeekTo(500));
        idle(0);
        assertEquals(500, manager.getMediaplayeTime()[0]);
        // 1001 lies past the 1000 ms duration.
        assertFalse(manager.setSeekTo(1001));
    }

    @Test
    public void answersFromTheList() {
        idle(0);
        assertNull(manager.getPlayMusic());
        manager.rePlayMusics(Arrays.asList(a, b), 0);
        // A fresh model with id b is matched by sourceId, so index 1 plays and the list stays at
        // two.
        manager.playMusic(track("b"));
        assertEquals(2, manager.getAllMusic().size());
        // No idle is needed here, because the index is set when play is called, before preparing
        // ends.
        assertEquals("b", manager.getPlayMusic().getSourceId());
        assertTrue(manager.isExist("a"));
        assertFalse(manager.isExist("c"));
    }

    @Test
    public void voiceMovesOneStepWithinItsRange() {
        idle(0);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // This must return 0 whether the volume began at 0 or at 1; the next step up then reads 1.
        assertEquals(0, manager.subVoice());
        assertEquals(1, manager.addVoice());
        // 15 is taken as the stream's maximum here, so the step up is clamped back to 15.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        assertEquals(15, manager.addVoice());
    }

    @Test
    public void answersDefaultsBeforeTheConnection() {
        // Nothing is connected yet, so these are the manager's own answers: style 2, no time
        // array, an empty list and a model without a sourceId.
        assertEquals(2, manager.changeStatus());
        assertNull(manager.getMediaplayeTime());
        assertTrue(manager.getAllMusic().isEmpty());
        assertNull(manager.getPlayMusic().getSourceId());
    }

    @Test
    public void destroyBeforeALateConnectionIgnoresIt() {
        // Destroying before any idle means the pending connection is delivered after onDestory, so
        // connected stays false and later calls start nothing.
        manager.onDestory();
        idle(0);
        assertFalse(manager.ismusicAidlNull());
        assertFalse(connected);
        manager.playMusic(a);
        idle(0);
        assertTrue(started.isEmpty());
    }
}
