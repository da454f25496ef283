/*
 * A singleton volume overlay for the music stream: a vertical seek bar, a value label, plus and
 * minus buttons and a mute button, all kept in step with AudioManager. create() stores the context
 * and parent; the view is inflated lazily on the first show() or getView() and added to the parent
 * hidden. currentVolume mirrors the stream volume and is stepped by volumeUp and volumeDown or set
 * by setVolume, while mute and unmute swap in savedVolume. Listeners post messages to the Handler
 * through sendMessage, and message 3 is posted 3 seconds after each timer reset and removed on
 * hide.
 */
package com.lorretec.live.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretec.live.R;
import com.lorretec.live.util.AppLog;

public class VolumeBarView implements Panel {
    static final String logTag = VolumeBarView.class.getSimpleName();
    private static VolumeBarView instance = null;
    private Context context = null;
    private RelativeLayout volumeContainer = null;// 音量布局 父组件
    private View rootView = null;
    private ImageView noSoundImage = null;
    private TextView volumeText;
    /**
     * Its range is 0..maxVol, set when the view is created.
     */
    VerticalSeekBar volumeSeekBar;
    /**
     * Lower bound that volumeDown keeps.
     */
    private int minVolume = 0;
    /**
     * Read from the stream only in createView; after that only this class's own setters change it.
     */
    private int currentVolume;

    ImageButton soundButton = null;// 静音按钮
    private AudioManager audioManager = null;// 音量管理
    ImageButton volumePlusButton;// 音量加
    ImageButton volumeMinusButton;// 音量减
    /**
     * Stream maximum read once when the view is built; volumeUp never goes past it.
     */
    private int maxVol = 0;// AudioManager 设置最大声音
    /**
     * Seek bar progress taken at mute time and restored by unmute; 0 until the first mute.
     */
    private int savedVolume = 0;

    private RelativeLayout parentLayout = null;

    public static VolumeBarView getInstance() {
        return instance;
    }

    /**
     * 创建 VolumeBarView 单例并保存上下文与父布局引用。
     * 
     * @param context 应用上下文
     * @param parentLayout 父布局，用于添加音量控条视图
     */
    private VolumeBarView(Context context, RelativeLayout parentLayout) {
        this.context = context;
        this.parentLayout = parentLayout;
    }

    /**
     * 创建 VolumeBarView 实例。
     * 
     * @param context 应用上下文
     * @param parentLayout 父布局，用于添加音量控条视图
     */
    public static void create(Context context, RelativeLayout parentLayout) {
        instance = new VolumeBarView(context, parentLayout);
    }

    private View.OnKeyListener keyListener = new VolumeKeyListener(this);// 按键监听

    /**
     * 初始化音量条视图与事件监听器
     */
    private void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.volumebar, null);
        // The key listener sits on the root view, so volume keys reach it only while that view has
        // focus, which show() requests.
        rootView.setOnKeyListener(keyListener);
        // 音量布局
        volumeContainer = (RelativeLayout)rootView.findViewById(R.id.volume_layout);
        soundButton = (ImageButton)volumeContainer.findViewById(R.id.sound_flg);// 静音按钮
        // Each of the three buttons gets its own click listener instance bound to this bar.
        soundButton.setOnClickListener(new VolumeClickListener(this));
        noSoundImage = (ImageView)rootView.findViewById(R.id.no_sound_image);// 静音时大图标
        noSoundImage.setVisibility(View.GONE);
        volumeText = (TextView)volumeContainer.findViewById(R.id.volume_value_tx);// 音量文本提示
        volumeSeekBar = (VerticalSeekBar)volumeContainer.findViewById(R.id.vertical_progressbar);// 音量动态竖向手动拖动进度条
        volumePlusButton = (ImageButton)volumeContainer.findViewById(R.id.volume_plus_btn);// 增加音量按钮
        volumePlusButton.setOnClickListener(new VolumeClickListener(this));
        volumeMinusButton = (ImageButton)volumeContainer.findViewById(R.id.volume_decress_btn);// 减小音量按钮
        volumeMinusButton.setOnClickListener(new VolumeClickListener(this));

        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);// 音量管理
        maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取音量最大值
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前音量

        Log.i(logTag, "mProgress_CurrentValue:" + currentVolume);
        Log.i(logTag, "mProgress_CurrentValue SysMaxVolume:" + maxVol);

        volumeSeekBar.setMax(maxVol);
        volumeText.setText(String.valueOf(currentVolume));
        volumeSeekBar.setProgress(currentVolume);

        // A silent stream at creation shows the mute icon and the large no-sound image.
        if (currentVolume == 0) {
            soundButton.setBackgroundResource(R.drawable.nosound);// 静音
            noSoundImage.setVisibility(View.VISIBLE);
        } else {
            soundButton.setBackgroundResource(R.drawable.sound);// 非静音
        }

        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

        // Added hidden; show() makes it visible.
        rootView.setVisibility(View.GONE);
        parentLayout.addView(rootView);// 父布局加入音量条
    }

    /**
     * 逐步提升系统媒体音量并刷新界面显示
     */
    final void volumeUp() {
        // Stops at maxVol: with a maximum of 15, volume 14 becomes 15 and volume 15 stays.
        if (currentVolume + 1 <= maxVol) {// 最大音量值
            currentVolume++;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            volumeText.setText(String.valueOf(currentVolume));
            volumeSeekBar.setProgress(currentVolume);
            if (currentVolume > 0) {
                soundButton.setBackgroundResource(R.drawable.sound);// 非静音
            } else {
                soundButton.setBackgroundResource(R.drawable.nosound);// 静音
            }
        }
    }

    /**
     * 逐步降低系统媒体音量并刷新界面显示
     */
    final void volumeDown() {
        // Stops at minVolume: volume 1 becomes 0 and shows the mute icon, and volume 0 stays.
        if (currentVolume - 1 >= minVolume) {// 最小音量值 0
            currentVolume--;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            volumeText.setText(String.valueOf(currentVolume));
            volumeSeekBar.setProgress(currentVolume);
            if (currentVolume == 0) {
                soundButton.setBackgroundResource(R.drawable.nosound);// 静音
            } else {
                soundButton.setBackgroundResource(R.drawable.sound);// 非静音
            }
            Log.i(logTag, "volumeLower mProgress_CurrentValue:" + currentVolume);
        }
    }

    public void sendMessage(int i) {
        if (handler != null) {
            // Sent without delay; the handler runs it on its own thread's queue.
            handler.sendMessage(handler.obtainMessage(i));
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new VolumeHandler(this);

    /**
     * 直接设置系统媒体音量值并同步到界面
     * 
     * @param volume 要设置的音量值
     */
    public void setVolume(int volume) {
        // The seek bar is left as it is; only the stream, currentVolume, the label, the icon and
        // the hide timer change.
        Log.i(logTag, "[setVol]  set vol:" + volume);
        // volume is passed to AudioManager unchecked against the 0..maxVol range.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        currentVolume = volume;
        resetHideTimer();
        volumeText.setText(String.valueOf(volume));
        // Only a positive value gets the sound icon; 0 or below shows the mute icon.
        if (volume > 0) {
            soundButton.setBackgroundResource(R.drawable.sound);// 非静音
        } else {
            soundButton.setBackgroundResource(R.drawable.nosound);// 静音
        }
    }

    @Override
    public boolean isShown() {
        // False until the view exists, because volumeContainer is null before createView.
        return volumeContainer != null && volumeContainer.isShown();
    }

    @Override
    public void show() {
        // Nothing happens while LivePlayer reports the logo as shown, so the view may stay
        // uncreated.
        if (!LivePlayer.getInstance().isLogoShown()) {
            if (rootView == null) {
                createView();
            }
            AppLog.logVerbose(logTag, "-show()-" + rootView);
            // The large no-sound image is hidden while the bar shows; hide() brings it back when
            // progress is 0.
            noSoundImage.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
            resetHideTimer();// 重置定时隐藏
            rootView.requestFocus();
        }
    }

    /**
     * 重置隐藏定时器（延用消息队列）
     */
    public void resetHideTimer() {
        if (handler != null) {
            // Removing pending message 3 first makes each call restart the 3-second wait.
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 3 * 1000);
        }
    }

    @Override
    public void hide() {
        if (rootView != null) {
            // Focus is cleared first so that volume keys no longer reach the bar's key listener.
            if (rootView.hasFocus()) {
                rootView.clearFocus();// 父组件失去焦点
            }
        }

        if (rootView != null) {
            // Runs only if the bar is not already gone, so repeated hide() calls do no more work.
            if (rootView.getVisibility() != View.GONE) {
                if (handler != null) {// 隐藏后 清空
                    // Handler事件
                    handler.removeMessages(3);
                }
                // 隐藏音量条
                rootView.setVisibility(View.GONE);
                // Zero progress means silence, so the large no-sound image stays on screen after
                // the bar hides.
                if (volumeSeekBar.getProgress() == 0) {
                    noSoundImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 静音处理，保存当前音量并将系统音量设为 0
     */
    public void mute() {
        // The saved value is the seek bar progress, not currentVolume, and the icon is left
        // unchanged. Progress 7 saves 7 and sets the stream to 0; unmute then restores 7.
        savedVolume = volumeSeekBar.getProgress();
        volumeText.setText(String.valueOf(0));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        volumeSeekBar.setProgress(0);
    }

    /**
     * 取消静音，恢复之前保存的音量
     */
    public void unmute() {
        // Without an earlier mute, savedVolume is 0 and the stream is set to silence.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        volumeText.setText(String.valueOf(savedVolume));
        volumeSeekBar.setProgress(savedVolume);
    }

    public View getView() {
        // Builds the view on demand even while the logo is shown, and returns the inner container
        // rather than the root.
        if (volumeContainer == null)
            createView();
        return volumeContainer;
    }

    public ImageButton getSoundButton() {
        // Null until the view has been created.
        return soundButton;
    }
}
