package com.eldatec.aars.bugs;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    @Test
    public void uncaughtExceptionIsWrittenToTheDatedCrashFolder() throws Exception {
        // the app's start installed the crash handler (MainApplication.enableReportUncaughtException)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread worker = new Thread("worker");
        try {
            handler.uncaughtException(worker, new IllegalStateException("boom", new ArithmeticException("cause")));
        } catch (RuntimeException rethrown) {
            // a handler further down may rethrow; the log is written first
        }
        File day = new File(new File(Environment.getExternalStorageDirectory(), "crash"),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        File[] logs = day.listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".log"));
        assertNotNull(day.toString(), logs);
        // handlers installed by earlier tests' sandboxes stay in the JVM-wide chain and may log too
        assertTrue(logs.length >= 1);
        String text = new String(Files.readAllBytes(logs[logs.length - 1].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("versionName=1.0"));
        assertTrue(text.contains("IllegalStateException: boom"));
        assertTrue(text.contains("ArithmeticException: cause"));
    }
}
