package com.apps.lifecycle;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application every module reaches through {@link ApiImplContext}. On create it loads the
 * modules' registries: each manifest meta-data entry whose value is the name of
 * {@link ApiImplProvider} names a bundle class, and every bundle found is also asked for the
 * providers it registers in turn. Lookups go through all bundles in that order.
 * <p>
 * getApi and getApiByName hand out one shared instance per implementation class; getService
 * creates a new instance each call. Every instance that is an {@link ApiImplContextSetter} gets
 * this context before it is handed out.
 */
public abstract class BaseApplication extends Application implements ApiImplContext, ApiImplContextHolder {
    public static final String TAG = "BaseApplication";
    /** The annotations that give an implementation its name. */
    public static final List<Class<? extends Annotation>> REGISTRY_ANNOTATIONS = Arrays.asList(MenuButtonInfo.class,
            ApiImpl.class, ApiProvider.class, ApiImplementation.class, ButtonInfo.class, ApiBinding.class,
            SchemaBinding.class, ButtonDescriptor.class);

    public volatile List<ApiImplProvider> providers = Collections.emptyList();
    private volatile boolean apiImplsLoaded;
    /** Shared instances by implementation class. */
    public final Map<Class<?>, Object> apis = new HashMap<>();
    /** Implementation names switched on or off by setFlag; names not listed are on. */
    public final Map<String, Boolean> flags = new ConcurrentHashMap<>();
    public final List<ResultCallback> crashReporters = new ArrayList<>();
    public ExecutorService executor;
    public Handler handler;
    public boolean debugEnabled;

    /** The activity that hosts the app's fragments (notifications and login open it). */
    public abstract Class<?> getFragmentActivityClass();

    /** The service that runs the registered background tasks. */
    public abstract Class<? extends Service> getWorkService();

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        executor = Executors.newCachedThreadPool();
        debugEnabled = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        loadApiImpls();
        DaemonService.startServiceCompat(this, getWorkService());
    }

    /**
     * Instantiates every bundle named in the manifest meta-data (in name order) and, breadth
     * first, every ApiImplProvider those bundles register. A class is loaded once. Runs once, at the first
     * lookup when that comes first: Android creates content providers before Application.onCreate.
     */
    public synchronized void loadApiImpls() {
        if (apiImplsLoaded) {
            return;
        }
        Deque<Class<?>> queue = new ArrayDeque<>();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : new TreeSet<>(metaData.keySet())) {
                    if (ApiImplProvider.class.getName().equals(metaData.get(key))) {
                        try {
                            queue.add(Class.forName(key, true, getClassLoader()));
                        } catch (ClassNotFoundException e) {
                            logError("No bundle class " + key, e);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            logError(TAG, e);
        }
        List<ApiImplProvider> loaded = new ArrayList<>();
        Set<Class<?>> seen = new HashSet<>();
        while (!queue.isEmpty()) {
            Class<?> c = queue.poll();
            if (!seen.add(c) || !ApiImplProvider.class.isAssignableFrom(c)) {
                continue;
            }
            try {
                ApiImplProvider provider = (ApiImplProvider) c.getDeclaredConstructor().newInstance();
                loaded.add(provider);
                queue.addAll(provider.getApiImpls(ApiImplProvider.class));
            } catch (Exception e) {
                logError("Cannot load bundle " + c.getName(), e);
            }
        }
        providers = Collections.unmodifiableList(loaded);
        apiImplsLoaded = true; // only now: a lookup from another thread waits for the whole list
        if (debugEnabled) {
            debug("Loaded " + loaded.size() + " api bundles");
        }
    }

    /**
     * Installs (or removes) the handler that hands uncaught exceptions to every registered
     * ResultCallback before the previous handler runs; each callback is told the choice.
     */
    public void enableReportUncaughtException(boolean enable) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
        synchronized (crashReporters) {
            crashReporters.clear();
            for (Class<? extends ResultCallback> c : getApiImpls(ResultCallback.class)) {
                try {
                    crashReporters.add((ResultCallback) getShared(c));
                } catch (Exception e) {
                    logError(TAG, e);
                }
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(enable ? new CrashHandler(previous) : previous);
        for (ResultCallback callback : new ArrayList<>(crashReporters)) {
            try {
                callback.setEnabled(enable);
            } catch (Exception e) {
                logError(TAG, e);
            }
        }
    }

    public class CrashHandler implements Thread.UncaughtExceptionHandler {
        public final Thread.UncaughtExceptionHandler previous;

        public CrashHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            List<ResultCallback> list;
            synchronized (crashReporters) {
                list = new ArrayList<>(crashReporters);
            }
            for (ResultCallback callback : list) {
                try {
                    callback.onError(thread.getName(), error);
                } catch (Throwable ignored) {
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }

    @Override
    public ApiImplContext getApiImplContext() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Class<?> getImplClass() {
        return getFragmentActivityClass();
    }

    /** Clears the flags set by setFlag; the loaded registries and shared instances stay. */
    @Override
    public void reset() {
        flags.clear();
        loadApiImpls();
    }

    @Override
    public void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    @Override
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public void setDebugEnabled(boolean enable) {
        debugEnabled = enable;
    }

    @Override
    public void logTrace(StackTraceElement caller, Object message) {
        Log.v(TAG, (caller != null ? caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getLineNumber() + "): " : "") + message);
    }

    @Override
    public void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    @Override
    public void setFlag(String flag, Boolean value) {
        if (value == null) {
            flags.remove(flag);
        } else {
            flags.put(flag, value);
        }
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    /** Every enabled implementation registered for apiClass, in bundle order, each once. */
    @Override
    public <T> Collection<Class<? extends T>> getApiImpls(Class<T> apiClass) {
        List<Class<? extends T>> result = new ArrayList<>();
        if (!apiImplsLoaded) {
            loadApiImpls();
        }
        for (ApiImplProvider provider : providers) {
            for (Class<? extends T> c : provider.getApiImpls(apiClass)) {
                if (!result.contains(c) && !Boolean.FALSE.equals(flags.get(getImplName(c)))) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    @Override
    public <T> Class<? extends T> findApiImpl(String implName, Class<T> apiClass) {
        for (Class<? extends T> c : getApiImpls(apiClass)) {
            if (getImplName(c).equals(implName)) {
                return c;
            }
        }
        return null;
    }

    /** The shared instance of the first implementation of apiClass, or null when none. */
    @Override
    public <T> T getApi(Class<T> apiClass) {
        for (Class<? extends T> c : getApiImpls(apiClass)) {
            return apiClass.cast(getShared(c));
        }
        return null;
    }

    @Override
    public <T> T getApiByName(String implName, Class<T> apiClass) {
        Class<? extends T> c = findApiImpl(implName, apiClass);
        return c == null ? null : apiClass.cast(getShared(c));
    }

    /** Like getApi, but an implementation that cannot be created also gives null. */
    @Override
    public <T> T getOptionalApi(Class<T> apiClass) {
        try {
            return getApi(apiClass);
        } catch (RuntimeException e) {
            logError(TAG, e);
            return null;
        }
    }

    /**
     * A new instance of type: of its first registered implementation when type is a registered
     * API, else of type itself.
     */
    @Override
    public <T> T getService(Class<T> type) {
        Collection<Class<? extends T>> impls = getApiImpls(type);
        Class<? extends T> c = impls.isEmpty() ? type : impls.iterator().next();
        return type.cast(newInstance(c));
    }

    /** The implementation name: the name given in its registry annotation, else the class name. */
    public static String getImplName(Class<?> c) {
        for (Annotation a : c.getAnnotations()) {
            if (REGISTRY_ANNOTATIONS.contains(a.annotationType())) {
                try {
                    Method name = a.annotationType().getMethod("name");
                    String value = (String) name.invoke(a);
                    if (value != null && !value.isEmpty()) {
                        return value;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return c.getName();
    }

    /**
     * The instance is cached before it gets the context, so implementations that look each other
     * up while being set up receive the same instance instead of recursing.
     */
    public Object getShared(Class<?> c) {
        Object instance;
        synchronized (apis) {
            instance = apis.get(c);
            if (instance != null) {
                return instance;
            }
            instance = create(c);
            apis.put(c, instance);
        }
        inject(instance);
        return instance;
    }

    public Object newInstance(Class<?> c) {
        Object instance = create(c);
        inject(instance);
        return instance;
    }

    private static Object create(Class<?> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new ApiStateException("Cannot create " + c.getName(), e);
        }
    }

    private void inject(Object instance) {
        if (instance instanceof ApiImplContextSetter) {
            ((ApiImplContextSetter) instance).setApiImplContext(this);
        }
    }
}
