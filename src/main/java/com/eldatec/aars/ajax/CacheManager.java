/*
 * Serves files from a cache directory, downloading a missing file from its URL into the resolved
 * path. The directory and the download client are cached lazily in two holders, each locked on
 * itself. The first lookup fetches AuthManager and registers an observer, after which login and
 * logout results swap both holders between the auth manager's storage and client and the defaults.
 * setApiImplContext must run before any lookup, since getAuthManager and the fallbacks read
 * implContext.
 */
package com.eldatec.aars.ajax;

import android.net.Uri;
import android.os.Environment;

import com.apps.lifecycle.ApiException;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.FileStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.StringUtils4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

@MenuButtonInfo(api = FileStore.class)
public class CacheManager implements FileStore, ApiImplContextSetter {
    /**
     * Null until getHttpClient resolves it or an auth change sets it.
     */
    public final Holder<HttpClient> clientHolder = new Holder<>();
    /**
     * Set on login, cleared on logout, and filled again lazily by getCacheDir.
     */
    public final Holder<File> dirHolder = new Holder<>();
    /**
     * Set by the first getAuthManager call, which also registers the auth observer.
     */
    public AuthManager storageApi;
    public ApiImplContext implContext;

    /**
     * Only the state is checked, so a logout counts whatever its error code.
     */
    public boolean isLogout(String website, 
                               AuthState authState, ErrorCode errorCode) {
        return authState == AuthState.LOGOUT;
    }

    public boolean isLoginSuccess(UUID signature, String label, String username, 
                                     AuthState authState, ErrorCode errorCode) {
        // Login counts only with a success code, a non-empty username and a non-null signature; label is not
        // checked.
        return authState == AuthState.LOGIN && errorCode == ErrorCode.SUCCEEDED && username != null && !username.isEmpty() && signature != null;
    }

    /**
     * FileSink opens the stream into holder when the response begins, so the finally block can
     * close a stream left open by a failed transfer. On ApiException the partial file is deleted
     * and the exception rethrown.
     */
    public void downloadTo(String url, File file) {
        HttpClient httpClient = getHttpClient();
        final Holder holder = new Holder<>();
        new Holder<>();
        try {
            httpClient.readInto(url, new FileSink(holder, file));
        } catch (ApiException rd) {
            // Without this, a later get would find the partial file and return it as cached.
            file.delete();
            throw rd;
        } finally {
            try {
                FileOutputStream outputStream = (FileOutputStream) holder.get();
                if (outputStream != null) {
                    outputStream.close();
                    holder.set(null);
                }
            } catch (IOException unused) {
            }
        }
    }

    // Switches the cache directory and client to the logged-in user's, or back to the defaults on logout.
    private void onAuthChanged(UUID signature, String label, String username, String password, String website, Boolean remember, AuthState authState, ErrorCode errorCode) {
        // On login the directory comes from the auth manager's database location and the client
        // from its config.
        if (isLoginSuccess(signature, label, username, authState, errorCode)) {
            File file = resolveStorageDir(storageApi);
            synchronized (dirHolder) {
                dirHolder.set(file);
            }
            synchronized (clientHolder) {
                clientHolder.set(storageApi.getConfig());
            }
        } else if (isLogout(website, authState, errorCode)) {
            synchronized (dirHolder) {
                dirHolder.set(null);
            }
            synchronized (clientHolder) {
                clientHolder.set(implContext.getService(HttpClient.class));
            }
        }
    }

    @Override 
    public void setApiImplContext(final ApiImplContext apiImplContext) {
        this.implContext = apiImplContext;
    }

    /**
     * Synchronized so that concurrent first calls fetch the manager and register the observer only
     * once.
     */
    public synchronized AuthManager getAuthManager() {
        AuthManager authManager = this.storageApi;
        if (authManager != null) {
            return authManager;
        }
        final CacheManager cacheManager = this;
        this.storageApi = this.implContext.getApi(AuthManager.class);
        this.storageApi.registerObserver(new AuthManager.AuthObserver() {
            @Override 
            public void onResult(UUID signature, String label, String username, String password, String website, Boolean remember, AuthState authState, ErrorCode errorCode) {
                cacheManager.onAuthChanged(signature, label, username, password, website, remember, authState, errorCode);
            }
        });
        return this.storageApi;
    }

    /**
     * Reads the holder under its lock, resolves outside it (auth manager storage, else the
     * external directory), then stores the result only if no other thread or auth change filled
     * the holder meanwhile, in which case the stored value is returned.
     */
    public File getCacheDir() {
        File file;
        synchronized (dirHolder) {
            file = dirHolder.get();
        }
        if (file == null) {
            AuthManager authManager = getAuthManager();
            if (authManager != null) {
                file = resolveStorageDir(authManager);
            }
            if (file == null) {
                file = getExternalDir();
            }
            synchronized (dirHolder) {
                File stored = dirHolder.get();
                if (stored == null) {
                    dirHolder.set(file);
                } else {
                    file = stored;
                }
            }
        }
        return file;
    }

    /**
     * Same pattern as getCacheDir: the auth manager's config first, then the context's HttpClient
     * service; a value stored concurrently wins.
     */
    public HttpClient getHttpClient() {
        HttpClient httpClient;
        synchronized (clientHolder) {
            httpClient = clientHolder.get();
        }
        if (httpClient == null) {
            httpClient = getAuthManager() != null ? storageApi.getConfig() : null;
            if (httpClient == null) {
                httpClient = implContext.getService(HttpClient.class);
            }
            synchronized (clientHolder) {
                HttpClient stored = clientHolder.get();
                if (stored == null) {
                    clientHolder.set(httpClient);
                } else {
                    httpClient = stored;
                }
            }
        }
        return httpClient;
    }

    /**
     * Appends fileDir, then fileName, skipping null or empty parts: ("img", "a.png") gives
     * cache/img/a.png, and (null, null) gives the cache directory itself. Missing parents are
     * created; if they still don't exist, IOException is thrown.
     */
    public File resolveFile(String fileDir, String fileName) throws IOException {
        File cacheDir = getCacheDir();
        if (fileDir != null && !fileDir.isEmpty()) {
            cacheDir = new File(cacheDir, fileDir);
        }
        if (fileName != null && !fileName.isEmpty()) {
            cacheDir = new File(cacheDir, fileName);
        }
        File parentFile = cacheDir.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
            if (!parentFile.exists()) {
                throw new IOException(StringUtils4.newBuilder("Can't Create file direction: ").append(parentFile.getPath()).toString());
            }
        }
        return cacheDir;
    }

    /**
     * Reads the redirect URI from storageApi and returns the resolver's file for it, or the
     * resolver's root directory when there is none. Returns null without a resolver or on
     * IOException, which is logged only in debug mode.
     */
    public File resolveStorageDir(AuthManager authManager) {
        DatabaseResolver databaseResolver = implContext.getApi(DatabaseResolver.class);
        if (databaseResolver != null) {
            Uri redirectUri = storageApi.getRedirectUri();
            try {
                return redirectUri != null ? databaseResolver.getFile(redirectUri) : databaseResolver.getRootDir();
            } catch (IOException e) {
                if (implContext.isDebugEnabled()) {
                    implContext.logError("AjaxCacheManager", e);
                }
            }
        }
        return null;
    }

    public File getExternalDir() {
        return new File(Environment.getExternalStorageDirectory(), ".com.dranotix");
    }

    /**
     * A file is deleted. For a directory only its direct children are deleted, so non-empty
     * subdirectories and the directory itself remain.
     */
    @Override 
    public void delete(String fileDir, String fileName) throws IOException {
        File resolveFile = resolveFile(fileDir, fileName);
        if (!resolveFile.exists()) {
            return;
        }
        if (resolveFile.isFile()) {
            resolveFile.delete();
        }
        if (resolveFile.isDirectory()) {
            String[] list = resolveFile.list();
            if (list != null) {
                for (String child : list) {
                    new File(resolveFile, child).delete();
                }
            }
        }
    }

    /**
     * An existing file is returned without any freshness check; otherwise it is downloaded first.
     */
    @Override 
    public File get(String fileDir, String fileName, String url) throws IOException {
        File resolveFile = resolveFile(fileDir, fileName);
        if (resolveFile.exists()) {
            return resolveFile;
        }
        downloadTo(url, resolveFile);
        return resolveFile;
    }
}
