/*
 * Shows a full-screen landscape live camera stream and lets the user pause, resume, toggle sound
 * and pick one of three stream qualities. On creation it starts playback at once with the URL
 * passed in the intent, running LiveControl on a background thread against the SurfaceView.
 * Playback progress arrives as integer codes through onMessageCallback and is posted to MyHandler,
 * which shows a toast for each known code and hides the spinner for some of them. Resuming and
 * quality changes instead ask UrlMethods for a fresh URL; onUrlCallBack then takes the URL for the
 * chosen quality and posts message 111 to MsgHandler, which calls startLive on the main thread.
 * The static PLAY_STATES and PLAY_VOICE flags hold play and sound state and are shared by every
 * instance of this activity.
 */
package com.torsavia.hkvideolibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.torsavia.hkvideolibrary.data.TempData;
import com.torsavia.hkvideolibrary.ui.RadioButtonDialog;
import com.torsavia.hkvideolibrary.url.UrlMethods;
import com.torsavia.hkvideolibrary.utils.LiveCallBack;
import com.torsavia.hkvideolibrary.utils.LiveControl;
import com.torsavia.hkvideolibrary.utils.UrlCallBack;

public class VideoActivity extends Activity implements LiveCallBack,SurfaceHolder.Callback, UrlCallBack{
    SurfaceView mSurfaceView;
    ProgressBar mProgressBar;
    private VMSNetSDK mVmsNetSDK=null;
    private RtspClient mRtspHandle=null;
    /**
     * Built while the activity is constructed on the main thread, so codes that LiveControl
     * reports are handled on the main looper, whatever thread sends them.
     */
    private Handler mMessageHandler=new MyHandler();
    TextView title,clarityChange;
    private LiveControl mLiveControl;
    LinearLayout videoTop,videoDown;
    ImageView backImg,playAndStop,voice,changeStream;
    /**
     * 1 once startLive has run, 0 after a stop; the play button reads it to choose between
     * resuming and stopping. Because it is static, its value carries over into the next instance
     * of this activity.
     */
    private static int PLAY_STATES=0;
    /**
     * 1 when audio is on, 0 when muted; setVolume changes the volume only when it is 1.
     */
    private static int PLAY_VOICE=0;
    private String locationTitle,locationUrl;
    private int FACTOR = 100;
    private UrlMethods urlMethods;
    private Handler handler;
    private int screenWidth;
    /**
     * Holds 0, 1 or 2, set by the quality radio buttons and passed to getVideoUrl; it starts at 0.
     */
    private int videoType=0;//视屏类型 高清 标清 流畅
    RadioButtonDialog radioButtonDialog;
    RadioGroup typeGroup;
    private MsgHandler msgHandler;
    private float downX, downY;
    TextView tvSound;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native libraries are initialised before initData asks VMSNetSDK and RtspClient for
        // their instances.
        MCRSDK.init();
        RtspClient.initLib();
        MCRSDK.setPrint(1,null);
        VMSNetSDK.getInstance().openLog(true);
        urlMethods = UrlMethods.getIns();
        // This registration is what routes later URL replies into onUrlCallBack.
        urlMethods.setmUrlBack(this);
        msgHandler=new MsgHandler();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Requesting the title feature must happen before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_video);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        screenWidth =metrics.widthPixels;
        // initData runs first because initUI sets the title from locationTitle, and its startLive
        // call needs mLiveControl and locationUrl.
        initData();
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the requested orientation to portrait on teardown, the same reset the back button
        // performs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initData() {
        // Either extra is null when it is absent from the intent; the URL is used as-is for the
        // first playback.
        locationTitle = this.getIntent().getStringExtra("title");
        locationUrl = this.getIntent().getStringExtra("url");
        mLiveControl=new LiveControl();
        // LiveControl reports its progress codes back through onMessageCallback.
        mLiveControl.setLiveCallBack(this);
        mVmsNetSDK=VMSNetSDK.getInstance();
        // handler, which only setVolume uses, is created only when both SDK instances are
        // non-null.
        if (null != mVmsNetSDK) {
            mRtspHandle=RtspClient.getInstance();
            if (null != mRtspHandle) {
                handler =new Handler();
            }
        }
    }

    private void initUI() {
        mSurfaceView=this.findViewById(R.id.hk_surfaceView);
        title = findViewById(R.id.title);
        title.setText(locationTitle);
        videoTop = findViewById(R.id.videoTop);
        videoDown = findViewById(R.id.videoDown);
        playAndStop = findViewById(R.id.playAndStop);
        backImg = findViewById(R.id.backImg);
        voice = findViewById(R.id.voice);
        tvSound = findViewById(R.id.tv_sound);
        changeStream = findViewById(R.id.changeStream);
        clarityChange = findViewById(R.id.clarityChange);
        radioButtonDialog = findViewById(R.id.radio_button_dialog);
        typeGroup = findViewById(R.id.typeGroup);
        mProgressBar = this.findViewById(R.id.liveProgressBar);
        mProgressBar.setVisibility(View.INVISIBLE);
        // The callback is registered before startLive so that surfaceDestroyed can stop the stream
        // if the surface goes away.
        mSurfaceView.getHolder().addCallback(this);
        // The first start uses the intent URL directly; no URL request is made for it.
        startLive();
        //监听事件
        backImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                VideoActivity.this.finish();
            }
        });
        mSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the top bar is showing, a tap hides both bars and the quality panel.
                // Otherwise it shows the two bars and schedules them, along with the panel, to
                // hide again after 3000 ms.
                if(videoTop.getVisibility()==View.VISIBLE){
                    videoTop.setVisibility(View.GONE);
                    videoDown.setVisibility(View.GONE);
                    radioButtonDialog.setVisibility(View.GONE);
                }else{
                    videoTop.setVisibility(View.VISIBLE);
                    videoDown.setVisibility(View.VISIBLE);
                    videoTop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoTop.setVisibility(View.GONE);
                            videoDown.setVisibility(View.GONE);
                            radioButtonDialog.setVisibility(View.GONE);
                        }
                    },3000);
                }

            }
        });
        playAndStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In state 0 the icon switches to stop at once, but PLAY_STATES becomes 1 only
                // when startLive runs after the new URL arrives through onUrlCallBack.
                switch (PLAY_STATES){
                    case 0://开始 直播
                        playAndStop.setImageDrawable(getResources().getDrawable(R.drawable.stop));
                        UrlMethods.getIns().initData(TempData.getIns().getCameraId());//重新获取url重新开始
                        break;
                    case 1:
                        playAndStop.setImageDrawable(getResources().getDrawable(R.drawable.play));
                        // Stopping also resets the sound flag and icon to muted and hides the
                        // spinner, so the next start begins silent, as startLive expects.
                        if (mLiveControl!=null){
                            mLiveControl.stop();
                            PLAY_STATES=0;
                            voice.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.mute));
                            PLAY_VOICE=0;
                            if(mProgressBar!=null)
                                mProgressBar.setVisibility(View.GONE);
                        }

                        break;
                }
            }
        });
        voice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view){
                // Case 0 tries to start audio and moves to 1 only on success; a failure keeps the
                // muted icon and a toast reports it. Nothing happens when mLiveControl is null.
                switch (PLAY_VOICE){
                    case 0:
                        if (mLiveControl!=null){
                            boolean ret=mLiveControl.startAudio();
                            if(!ret){
                                voice.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.mute));
                                PLAY_VOICE=0;
                                Toast.makeText(VideoActivity.this, "开启音频失败", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            voice.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.voice));
                            PLAY_VOICE=1;
                            Toast.makeText(VideoActivity.this,"开启音频成功",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Case 1 stops audio and returns the flag and icon to muted.
                    case 1:
                        if(mLiveControl!=null) {
                            mLiveControl.stopAudio();
                            Toast.makeText(VideoActivity.this,"关闭音频",Toast.LENGTH_SHORT).show();
                            voice.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.mute));
                            PLAY_VOICE=0;
                        }
                        break;
                }
            }
        });
        //切换清晰度
        clarityChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the quality panel; choosing a quality also hides it.
                if(radioButtonDialog.getVisibility()==View.VISIBLE){
                    radioButtonDialog.setVisibility(View.GONE);
                }else{
                    radioButtonDialog.setVisibility(View.VISIBLE);
                }
            }
        });
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice stores videoType and requests a fresh URL for the current camera;
                // playback restarts from onUrlCallBack with the URL for that type. For example,
                // picking the third button sets 2, so getVideoUrl(2) supplies the next stream.
                if (checkedId==R.id.rbtn_hd){//高清 0
                    clarityChange.setText("高清");
                    radioButtonDialog.setVisibility(View.GONE);
                    videoType=0;
                    UrlMethods.getIns().initData(TempData.getIns().getCameraId());
                }else if(checkedId==R.id.rbtn_sd){//标清 1
                    clarityChange.setText("标清");
                    radioButtonDialog.setVisibility(View.GONE);
                    videoType=1;
                    UrlMethods.getIns().initData(TempData.getIns().getCameraId());
                }else if(checkedId==R.id.rbtn_Fluent){//流畅2
                    clarityChange.setText("流畅");
                    radioButtonDialog.setVisibility(View.GONE);
                    videoType=2;
                    UrlMethods.getIns().initData(TempData.getIns().getCameraId());
                }
            }
        });
    }
    /**
     * While PLAY_VOICE is 0 this only shows a muted notice, and this method never hides that
     * notice. Otherwise it moves the music stream volume by one step and hides the label after
     * 1000 ms. For example, 5 with isAdd true becomes 6 and the label reads 音量:6.
     */
    private void setVolume(boolean isAdd) {
        if (PLAY_VOICE==0){
            tvSound.setVisibility(View.VISIBLE);
            tvSound.setText("当前静音");
        }else{
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);     //  音频管理器
            int curretnV = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);             //  调用系统音量返回实际音量
            if (isAdd){    //  如果为true,增加音量
                curretnV += 1;
            } else {
                curretnV -= 1; //    false 减少音量
            }
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curretnV, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);  //    设置音量
            tvSound.setVisibility(View.VISIBLE);
            tvSound.setText("音量:"+curretnV);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvSound.setVisibility(View.GONE);
                }
            },1000);
        }
    }
    /**
     * Runs on the main thread, called from initUI and from MsgHandler. It marks the stream as
     * playing and muted, shows the spinner and schedules the bars to hide after 3000 ms before
     * starting the stream.
     */
    private void startLive(){
        PLAY_STATES=1;//播放
        PLAY_VOICE=0;//默认正在播放时 声音为无声
        playAndStop.setImageDrawable(getResources().getDrawable(R.drawable.stop));
        mProgressBar.setVisibility(View.VISIBLE);
        videoTop.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoTop.setVisibility(View.GONE);
                videoDown.setVisibility(View.GONE);
                radioButtonDialog.setVisibility(View.GONE);
            }
        },3000);
        //异步执行开始直播
        new Thread(){
            @Override
            public void run() {
                super.run();
                //设置播放参数
                mLiveControl.setLiveParams(locationUrl, "", "JY");
                if (2==mLiveControl.getLiveState()){//直播中则先停止
                    mLiveControl.stop();
                }
                // The state is checked again after the stop above, so a restart happens only if it
                // is back to 0; any other state skips startLive.
                if (mLiveControl.getLiveState()==0){//停止状态下开始直播
                    mLiveControl.startLive(mSurfaceView);
                }
            }
        }.start();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping here ties the stream's life to the surface's. Nothing restarts it when a new
        // surface is created, because surfaceCreated is empty.
        if(mLiveControl!=null){
            mLiveControl.stop();
            // The stream is stopped, so play state and icon say so and one tap on play restarts.
            PLAY_STATES=0;
            playAndStop.setImageDrawable(getResources().getDrawable(R.drawable.play));
            voice.setImageDrawable(getResources()
                    .getDrawable(R.drawable.mute));
            PLAY_VOICE=0;
        }
    }

    @Override
    public void onMessageCallback(int arg1) {
        // This only forwards the code; the toast and view work happen in MyHandler on the main
        // thread.
        sendMessageCase(arg1);
    }
    private void sendMessageCase(int arg1){
        if(null!=mMessageHandler){
            // Message.obtain takes a message from the shared pool; only arg1 carries the code.
            Message msg = Message.obtain();
            msg.arg1 = arg1;
            mMessageHandler.sendMessage(msg);
        }
    }
    @SuppressLint("HandlerLeak")
    private final class MyHandler extends Handler {
        public MyHandler() {
        }
        @Override
        public void handleMessage(Message msg) {
            // Codes without a case are ignored. Only 10001, 10002 and 10006 hide the spinner, and
            // 10006 also stops the player.
            switch (msg.arg1) {
                case 10000:
                    Toast.makeText(VideoActivity.this, "启动取流成功", Toast.LENGTH_SHORT).show();
                    break;
                case 10001:
                    Toast.makeText(VideoActivity.this, "开启播放库失败", Toast.LENGTH_SHORT).show();
                    if(null != mProgressBar) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case 10002:
                    Toast.makeText(VideoActivity.this, "播放成功", Toast.LENGTH_SHORT).show();
                    if(null != mProgressBar) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;
                case 10003:
                    Toast.makeText(VideoActivity.this, "停止成功", Toast.LENGTH_SHORT).show();
                    break;
                case 10006:
                    Toast.makeText(VideoActivity.this, "RTSP链接失败", Toast.LENGTH_SHORT).show();
                    if(null != mProgressBar) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    if (null!=mLiveControl){
                        mLiveControl.stop();
                    }
                    break;
                case 10007:
                    Toast.makeText(VideoActivity.this, "获取OSD时间失败", Toast.LENGTH_SHORT).show();
                    break;
                case 10008:
                    Toast.makeText(VideoActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
                    break;
                case 10009:
                    Toast.makeText(VideoActivity.this, "SD卡空间不足", Toast.LENGTH_SHORT).show();
                    break;
                case 10010://非播放状态抓拍
                    Toast.makeText(VideoActivity.this, "非播放状态不能抓拍", Toast.LENGTH_SHORT).show();
                    break;
                case 10011://非播放状态录像
                    Toast.makeText(VideoActivity.this, "非播放状态不能录像", Toast.LENGTH_SHORT).show();
                    break;
                case 10012://非播放状态开启音频
                    Toast.makeText(VideoActivity.this, "非播放状态不能开启音频", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取到Url 开始播放
     */
    @Override
    public void onUrlCallBack(int code) {
        // Only code 200 updates the URL; on any other code, or once this screen is destroyed,
        // nothing restarts, and the previous stream state stays as it is.
        if(code== 200 && !isDestroyed()){
            // videoType selects one of the three URLs, so the quality chosen last is the one that
            // plays.
            locationUrl = UrlMethods.getIns().getVideoUrl(videoType);
            Log.i("locationUrl",locationUrl);
            // Message 111 moves the restart onto the main thread, where startLive touches views.
            msgHandler.sendEmptyMessage(111);
        }
    }
    private final class MsgHandler extends Handler {
        public MsgHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what equal to 111 is acted on; it reruns startLive with the URL just stored.
            switch (msg.what) {
                case 111:
                    startLive();
                    break;
                default:
                    break;
            }
        }
    }
}
