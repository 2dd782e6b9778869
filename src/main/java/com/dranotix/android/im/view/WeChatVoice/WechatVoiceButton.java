/*
 * Implements a press-and-hold voice recording button. A long click starts the shared
 * AudioRecorder, whose start callback posts message 4 to the handler; the handler then shows the
 * dialog, sets recording and starts a timer thread. That thread adds 0.1 to recordTime every 100
 * ms and posts message 5 to refresh the volume display. onTouchEvent switches between state 1
 * (idle), 2 (recording with the finger on the button) and 3 (finger moved away). On release it
 * either discards the take or stops the recorder and passes recordTime and the file path to the
 * AudioFinishListener, then calls reset() so the next press starts from state 1.
 */
package com.dranotix.android.im.view.WeChatVoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.eldatec.aars.chatmedia.StorageDirs;
import com.apps.lifecycle.AudioRecorder;
import com.apps.lifecycle.RecorderDialog;
import com.dranotix.android.im.R;

/**
 * 仿微信语言按钮
 */
public class WechatVoiceButton extends Button implements AudioRecorder.RecordStartListener {

    /**
     * Holds 1 for idle, 2 for pressed or recording and 3 for release-to-cancel, as applied by
     * setState.
     */
    public int state = 1;
    /**
     * Volatile because the timer thread loops on it; clearing it in reset() ends that thread.
     */
    public volatile boolean recording = false;
    /**
     * Set only by the long-click listener, so on release it tells a hold apart from a plain tap.
     */
    public boolean longPressed = false;
    public RecorderDialog recorder;
    public AudioRecorder controller;

    /**
     * Seconds recorded so far, written by the timer thread and read on release.
     */
    public volatile float recordTime;

    /**
     * 提供录音监听器
     */
    public interface AudioFinishListener {
        /**
         * 录音完成，返回录音时间和文件存放位置
         *
         * @param recordTime 录音时间
         * @param filePath   文件存放位置
         */
        void onRecordFinished(float recordTime, String filePath);

    }

    public WechatVoiceButton(Context context) {
        this(context, null);
    }

    public WechatVoiceButton(Context context, AttributeSet attr) {
        super(context, attr);

        /*
         * 初始化三个对象
         */
        recorder = new RecorderDialog(context);
        // This button registers itself as the start listener, so the recorder's start callback
        // arrives in onRecordStart.
        controller = AudioRecorder.getInstance(StorageDirs.getAudioDir(context));
        controller.setStartListener(this);

        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 长按
                longPressed = true;
                controller.startRecording();
                // Returning false leaves the long press unconsumed, so the framework still treats
                // the release as a click.
                return false;
            }
        });
    }

    /**
     * 根据坐标判断是否还在区域内
     *
     * @param x：触摸点x坐标
     * @param y：触摸点y坐标
     */
    private boolean isOutOfRange(int x, int y) {

        // Horizontally, anything outside 0 to the width counts as out.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        // Vertically there are 70 pixels of slack: with a height of 100, y = -50 or 160 still
        // counts as inside, while -71 or 171 is out.
        if (y < -70 || y > getHeight() + 70) {
            return true;
        }
        return false;
    }

    private void reset() {

        recording = false;
        longPressed = false;
        setState(1);
        recordTime = 0;
    }

    /**
     * Stores the state and always reapplies the background and text, even when the state is
     * unchanged, so repeated move events keep the look current; values other than 1 to 3 are
     * stored but change nothing visible.
     */
    private void setState(int state) {

        if (this.state != state) {
            this.state = state;
        }
        switch (state) {
        case 1:
            setBackgroundResource(R.drawable.button_recorder_normal);
            setText(R.string.recorder_button_normal);
            break;
        case 2:
            setBackgroundResource(R.drawable.button_recorder_recording);
            setText(R.string.recorder_button_recording);
            // On ACTION_DOWN recording is still false, so only the button changes; the dialog
            // appears later through message 4.
            if (recording) {
                recorder.showRecording();
            }
            break;
        case 3:
            setBackgroundResource(R.drawable.button_recorder_recording);
            setText(R.string.recorder_button_want_cancel);
            recorder.showCancel();
            break;
        }
    }

    /**
     * Passed to getVolumeLevel on every volume tick.
     */
    private int SCALE = 7;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 4:
                /*
                 * 接收到录音开始事件，开始记录时间
                 */
                if (!longPressed) {
                    break;
                }
                recorder.show();
                recording = true;
                // A new thread is started for each recording; it exits once recording becomes
                // false.
                new Thread(timerTask).start();
                break;

            case 5:
                /*
                 * 显示音量变化
                 */
                if (recording) {
                    int n = controller.getVolumeLevel(SCALE);
                    recorder.setVolume(n);
                }
                break;
            case 6:
                /*
                 * 关闭弹框
                 */
                recorder.dismiss();
                break;
            default:
                break;
            }
        }
    };

    public Runnable timerTask = new Runnable() {

        @Override
        public void run() {

            // Each pass sleeps about 100 ms and then adds 0.1, so the 0.6 threshold in
            // onTouchEvent needs about six ticks.
            while (recording) {
                try {
                    Thread.sleep(100);
                    recordTime += 0.1f;
                    /*
                     * 发送事件要求刷新声音指示
                     */
                    handler.sendEmptyMessage(5);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop continues for as long as recording
                    // stays true.
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onRecordStart() {
        // 收到录音开始事件
        handler.sendEmptyMessage(4);
    }

    /**
     * May be null; the finish path checks it before calling.
     */
    public AudioFinishListener listener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A press only changes the look; recording begins only when the long click fires.
            setState(2);
            break;
        case MotionEvent.ACTION_MOVE:
            // Move events are ignored until the start event has set recording.
            if (recording) {
                if (isOutOfRange(x, y)) {
                    setState(3);
                } else {
                    setState(2);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            /*
             * 判断是否一开始就长按。
             * 不是一开始就长按，则任何响应都不处理
             */
            if (!longPressed) {
                // A tap without a long press is reset and passed to Button so normal click
                // handling still runs.
                reset();
                return super.onTouchEvent(event);
            }
            // The take is discarded if the start event never arrived or it lasted under 0.6 s; for
            // example, a release at 0.4 s shows the too-short view.
            if (!recording || recordTime < 0.6f) {
                /*
                 * 录音时间太短,弹框，并且稍后取消弹框，删除该录制
                 */
                recorder.showTooShort();
                // The too-short view stays up for 1300 ms, then message 6 dismisses it.
                handler.sendEmptyMessageDelayed(6, 1300);
                controller.deleteRecording();
            } else if (state == 2) {
                /*
                 * 继续录音，并且手指仍在按钮范围内，录音结束，并将录音信息发送出去
                 */
                recorder.dismiss();
                // The recorder is stopped before getFilePath is read for the listener.
                controller.stopRecording();

                // 录音完成
                if (listener != null) {
                    listener.onRecordFinished(recordTime, controller.getFilePath());
                }
            } else if (state == 3) {
                /*
                 * 继续录音，手指滑动到按钮范围外，停止录音，删除录制文件
                 */
                controller.deleteRecording();
                // 隐藏弹框
                recorder.dismiss();
            }
            // reset() clears recording, so the timer thread ends after its current sleep.
            reset();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture discards the take only if a long press had begun.
            if (longPressed) {
                controller.deleteRecording();
                recorder.dismiss();
            }
            reset();
            break;
        }
        // Every path except the tap release reaches here, so Button still sees every event.
        return super.onTouchEvent(event);
    }

    /**
     * 设置回调监听器
     *
     * @param listener：语音录制监听器
     */
    public void setOnAudioFinishRecordListener(AudioFinishListener listener) {
        this.listener = listener;
    }

}
