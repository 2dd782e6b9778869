/*
 * Handles reported errors by forwarding each one to TCAgent and writing a plain-text crash report
 * to a per-day folder on external storage. The report holds the application version, every Build
 * field and the full chain of stack traces. setEnabled is the separate switch that starts TCAgent
 * with uncaught-exception reporting.
 */
package com.eldatec.aars.bugs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.ResultCallback;
import com.apps.lifecycle.StringUtils4;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <b>功能：</b> 错误日志处理 <br>
 */
@MenuButtonInfo(api = ResultCallback.class)
public class CrashReporter implements ResultCallback, ApiImplContextSetter {
    /**
     * Set by setApiImplContext; onError and setEnabled both read it, so that call must come first.
     */
    public Context context;

    @Override
    public void onError(String message, Throwable e) {
        // Any failure in the analytics call is swallowed, so the local report is still built and
        // written.
        try {
            TCAgent.onError(null, e);
        } catch (Throwable e1) {
        }
        e.printStackTrace();
        Throwable ex = e;
        Context context = this.context;
        HashMap<String, String> infos = new HashMap<>();
        try {
            // A failure here, including a context that was never set, is only printed, and the
            // report then lacks the two version keys.
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing version name is written as the literal text null.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String s = "";
        // Each field declared on Build is copied by name. For static fields the object passed to
        // Field.get is ignored, and a field that can't be read is printed and skipped.
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                String key = field.getName();
                String value = field.get(s).toString();
                infos.put(key, value);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        StringBuffer sb = new StringBuffer();
        // HashMap gives no fixed order, so the key=value lines appear in arbitrary order, each
        // ending with CRLF.
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\r\n");
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Prints the trace of e, then the trace of each cause in turn, until getCause returns
        // null.
        do {
            ex.printStackTrace(printWriter);
            ex = ex.getCause();
        } while (ex != null);
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
        String time = formatter.format(new Date());
        // The name carries the time down to milliseconds, so two reports on the same day collide
        // only if they fall in the same millisecond.
        String fileName = StringUtils4.concat("crash-", time, ".log");
        // Without mounted external storage nothing is written, and the error is only printed and
        // sent to TCAgent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory(), "crash");
                formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Reports are grouped under crash/<yyyy-MM-dd>/ below the storage root. The mkdirs
                // result is not checked, so a failed creation surfaces as an exception from the
                // stream constructor, which the catch below prints.
                File mkdir = new File(dir, formatter.format(new Date()));
                if (!mkdir.exists()) {
                    mkdir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(new File(mkdir, fileName));
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only enabling starts TCAgent, with its own logging off and uncaught-exception
        // reporting on.
        if (enabled) {
            TCAgent.LOG_ON = false;
            TCAgent.init(context.getApplicationContext());
            TCAgent.setReportUncaughtExceptions(true);
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        context = apiImplContext.getContext();
    }
}
