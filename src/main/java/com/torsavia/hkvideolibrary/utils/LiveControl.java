package com.torsavia.hkvideolibrary.utils;

import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays a live stream on a SurfaceView through Android's MediaPlayer, muted at start. Every change
 * is reported to the LiveCallBack: 10000 the stream is being fetched, 10002 it plays, 10001 the
 * player can't be opened, 10006 the stream fails (the control then stops), 10003 stopped, and
 * 10012 when audio is asked for while nothing plays. The live state is 0 when stopped, 1 while
 * starting and 2 while playing.
 */
public class LiveControl {

    private LiveCallBack mLiveCallBack;
    private String url;
    private MediaPlayer player;
    private volatile int liveState = 0;

    public void setLiveCallBack(LiveCallBack liveCallBack) {
        this.mLiveCallBack = liveCallBack;
    }

    /**
     * name and password are the device's login; MediaPlayer has no use for them, since the URL
     * carries the platform's play token.
     */
    public void setLiveParams(String url, String name, String password) {
        this.url = url;
    }

    public int getLiveState() {
        return liveState;
    }

    /**
     * Blocks while the stream is fetched, so call it off the main thread.
     */
    public void startLive(SurfaceView surfaceView) {
        liveState = 1;
        report(10000);
        try {
            player = new MediaPlayer();
            player.setDisplay(surfaceView.getHolder());
        } catch (RuntimeException e) {
            release();
            report(10001);
            return;
        }
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                report(10006);
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.setVolume(0f, 0f);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            release();
            report(10006);
            return;
        }
        liveState = 2;
        report(10002);
    }

    public void stop() {
        if (liveState != 0) {
            release();
            report(10003);
        }
    }

    public boolean startAudio() {
        if (liveState != 2) {
            report(10012);
            return false;
        }
        player.setVolume(1f, 1f);
        return true;
    }

    public void stopAudio() {
        if (liveState == 2) {
            player.setVolume(0f, 0f);
        }
    }

    private void release() {
        liveState = 0;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void report(int code) {
        if (mLiveCallBack != null) {
            mLiveCallBack.onMessageCallback(code);
        }
    }
}
