/*
 * Records microphone audio into uniquely named AMR files inside a given directory, through one
 * shared instance. startRecording creates the directory if needed, builds a new MediaRecorder for
 * a fresh file, remembers the file's path and fires the start listener once recording runs.
 * stopRecording ends the recording, and deleteRecording also removes the file. The recording flag
 * guards the calls that need a live recorder.
 */
package com.apps.lifecycle;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioRecorder {
    public static AudioRecorder instance;
    public boolean recording = false;
    public MediaRecorder recorder;
    public String directory;// 保存音频
    public String currentFilePath;
    public RecordStartListener startListener;

    /**
     * Creates the shared instance with double-checked locking; once it exists, later calls return
     * it and their directory argument has no effect.
     */
    public static AudioRecorder getInstance(String directory) {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder(directory);
                }
            }
        }
        return instance;
    }

    public AudioRecorder(String directory) {
        this.directory = directory;
    }

    private String newFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    /**
     * Maps the recorder's peak amplitude onto the range 1..max. For max 7 and amplitude 16384,
     * 7*16384/32768+1 gives 4. Returns 1 when not recording or when the call throws.
     */
    public int getVolumeLevel(int max) {
        if (recording) {
            try {
                return max * recorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Stops first so the recorder no longer writes to the file, then deletes the file and forgets
     * its path; no file is touched when no path is set.
     */
    public void deleteRecording() {
        stopRecording();
        if (currentFilePath != null) {
            File file = new File(currentFilePath);
            file.delete();
            currentFilePath = null;
        }
    }

    public void setStartListener(RecordStartListener startListener) {
        this.startListener = startListener;
    }

    public String getFilePath() {
        return currentFilePath;
    }

    public void startRecording() {
        try {
            // Cleared first so a failed start leaves the flag false, and stopRecording will then
            // not touch a recorder that never started.
            recording = false;
            //开始录音
            File dirFile = new File(directory);
            if (!dirFile.exists()) {
                dirFile.mkdirs();    //创建文件夹
            }
            String fileName = newFileName();
            File file = new File(dirFile, fileName);
            currentFilePath = file.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds, and the listener runs only in that case.
            recording = true;
            if (startListener != null) {
                startListener.onRecordStart();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (recording) {
            recording = false;
            recorder.stop();
            recorder.release();
        }
        // Cleared even when not recording, so a recorder that failed to start is dropped too.
        recorder = null;
    }

    public interface RecordStartListener {
        void onRecordStart();
    }
}
