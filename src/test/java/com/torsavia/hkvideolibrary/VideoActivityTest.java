/*
 * Checks VideoActivity as videoStart launches it. Each test logs in, starts camera 101, builds the
 * activity from the resulting intent and waits for playback, with ShadowMediaPlayer in place of
 * the stream. Controls are tapped through their views. The results are read from the views, the
 * toasts shown, the media source last played and the LiveControl's live state.
 */
package com.torsavia.hkvideolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavia.cordova.plugin.hk_video.CordovaHostExample;
import com.torsavia.hkvideolibrary.utils.LiveControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    final CordovaHostExample host = new CordovaHostExample();
    /**
     * The data source the most recently prepared player was given, recorded by the media info
     * provider set up below.
     */
    DataSource played;
    Intent intent;
    VideoActivity activity;

    public VideoActivityTest() throws Exception {
    }

    @Before
    public void startFromTheIntentOfVideoStart() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played = source;
            // One hour long with no preparation delay, so prepare returns at once and the stream
            // does not end during a test.
            return new ShadowMediaPlayer.MediaInfo(3600000, 0);
        });
        host.exec("videoLogin", "[{\"macAddr\":\"00:1A:2B:3C:4D:5E\",\"userName\":\"admin\","
                + "\"password\":\"Admin12345\",\"servAddr\":\"localhost:8082\"}]");
        host.exec("videoStart", "[{\"title\":\"Gate_01\",\"cameraId\":\"101\"}]");
        intent = shadowOf(host.activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // settle waits for the worker threads and main-looper tasks, so the playback that setup
        // began has finished starting before each test.
        CordovaHostExample.settle();
    }

    int liveState() {
        return ReflectionHelpers.<LiveControl>getField(activity, "mLiveControl").getLiveState();
    }

    void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        CordovaHostExample.settle();
    }

    int icon(int id) {
        // The resource id the drawable was created from, for comparison with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTitleAndPlaysTheStream() throws Exception {
        assertEquals("Gate_01", text(R.id.title));
        assertEquals(DataSource.toDataSource(intent.getStringExtra("url")), played);
        assertEquals(2, liveState());
        assertTrue(ShadowToast.showedToast("播放成功"));

        String refused = "rtsp://localhost:7302/live/999";
        // setDataSource on this source now throws IOException. LiveControl answers by releasing
        // the player and reporting 10006, which leaves the state at 0.
        ShadowMediaPlayer.addException(DataSource.toDataSource(refused), new IOException("refused"));
        // The intent is changed in place and activity is replaced, so liveState now reads the new
        // screen's control.
        activity = Robolectric.buildActivity(VideoActivity.class, intent.putExtra("url", refused)).setup().get();
        CordovaHostExample.settle();
        assertEquals("RTSP链接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, liveState());
    }

    @Test
    public void stopStopsAndPlayFetchesTheUrlAgain() throws Exception {
        DataSource first = played;
        click(R.id.playAndStop);
        assertEquals(0, liveState());
        assertEquals(R.drawable.play, icon(R.id.playAndStop));
        click(R.id.playAndStop);
        assertEquals(2, liveState());
        assertEquals(R.drawable.stop, icon(R.id.playAndStop));
        assertNotEquals(first, played);
        // Sent to the background and back: the surface goes, and one tap on play restarts.
        activity.surfaceDestroyed(null);
        assertEquals(R.drawable.play, icon(R.id.playAndStop));
        click(R.id.playAndStop);
        assertEquals(2, liveState());
    }

    @Test
    public void soundTurnsOnAndOffOnlyWhilePlaying() throws Exception {
        click(R.id.voice);
        assertEquals("开启音频成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.voice, icon(R.id.voice));
        click(R.id.voice);
        assertEquals("关闭音频", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.mute, icon(R.id.voice));
        click(R.id.playAndStop);
        // While stopped, startAudio reports 10012 and returns false, so the icon is expected to
        // stay mute.
        click(R.id.voice);
        assertTrue(ShadowToast.showedToast("开启音频失败"));
        assertEquals(R.drawable.mute, icon(R.id.voice));
    }

    @Test
    public void clarityChoiceRestartsWithThatStream() throws Exception {
        View dialog = activity.findViewById(R.id.radio_button_dialog);
        click(R.id.clarityChange);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        click(R.id.rbtn_sd);
        assertEquals("标清", text(R.id.clarityChange));
        assertEquals(View.GONE, dialog.getVisibility());
        // dataSource is the private field of DataSource that holds the URL. streamtype=1 is
        // expected here, where the first play used 0.
        assertTrue(ReflectionHelpers.<String>getField(played, "dataSource").contains("/live/101?streamtype=1&"));
        assertEquals(2, liveState());
    }

    @Test
    public void aTapTogglesTheBarsAndBackCloses() throws Exception {
        View top = activity.findViewById(R.id.videoTop);
        View bottom = activity.findViewById(R.id.videoDown);
        click(R.id.hk_surfaceView);
        assertEquals(View.GONE, top.getVisibility());
        click(R.id.hk_surfaceView);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Advances the main looper's clock by 3 s so that tasks posted with that delay run, after
        // which both bars are expected hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        click(R.id.backImg);
        assertTrue(activity.isFinishing());
    }
}
