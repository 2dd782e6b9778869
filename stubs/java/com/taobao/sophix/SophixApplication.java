/*
 * Stand-in for Alibaba Sophix hot patch (com.taobao.sophix, not served). Like the library, the
 * application named in the manifest is only a stub: once it is created, the class named by the
 * @SophixEntry annotation on one of its nested classes is instantiated, attached to the same base
 * context and put in the stub's place (package, main thread and base context all hand out the
 * entry application from then on), and its onCreate runs. No patch is ever loaded.
 */
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SophixApplication extends Application {
    private Application entry;

    @Override
    public void onCreate() {
        super.onCreate();
        Class<? extends Application> entryClass = findEntryClass(getClass());
        if (entryClass == null) {
            return;
        }
        try {
            entry = entryClass.newInstance();
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(entry, getBaseContext());
            replaceApplication(getBaseContext(), entry);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the entry application " + entryClass.getName(), e);
        }
        entry.onCreate();
    }

    static Class<? extends Application> findEntryClass(Class<?> stubClass) {
        for (Class<?> c = stubClass; c != null && c != SophixApplication.class; c = c.getSuperclass()) {
            for (Class<?> nested : c.getDeclaredClasses()) {
                SophixEntry annotation = nested.getAnnotation(SophixEntry.class);
                if (annotation != null) {
                    return annotation.value();
                }
            }
        }
        return null;
    }

    private void replaceApplication(Context base, Application app) throws Exception {
        setField(base, "mOuterContext", app);
        Object loadedApk = getField(base, "mPackageInfo");
        if (loadedApk != null && getField(loadedApk, "mApplication") == this) {
            setField(loadedApk, "mApplication", app);
        }
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        if (thread != null) {
            if (getField(thread, "mInitialApplication") == this) {
                setField(thread, "mInitialApplication", app);
            }
            @SuppressWarnings("unchecked")
            List<Application> all = (List<Application>) getField(thread, "mAllApplications");
            if (all != null) {
                int index = all.indexOf(this);
                if (index >= 0) {
                    all.set(index, app);
                } else {
                    all.add(app);
                }
            }
        }
    }

    private static Field findField(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    private static Object getField(Object target, String name) throws IllegalAccessException {
        Field f = findField(target, name);
        return f == null ? null : f.get(target);
    }

    private static void setField(Object target, String name, Object value) throws IllegalAccessException {
        Field f = findField(target, name);
        if (f != null) {
            f.set(target, value);
        }
    }
}
