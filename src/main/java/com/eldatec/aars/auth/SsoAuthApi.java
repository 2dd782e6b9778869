/*
 * Implements AuthStorage against a single sign-on server whose base URL comes from the app's
 * manifest meta-data. Login posts credentials and device identifiers, follows one redirect, parses
 * the JSON user record, then fetches the user's website list and rewrites each URL. websiteLogin
 * does similar work for one website through its login, root and security/me endpoints. A response
 * that starts with an HTML doctype is raised as AuthException. setApiImplContext must run before
 * any method that reads the context, network state or SSO URL.
 */
package com.eldatec.aars.auth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.ApiStateException;
import com.apps.lifecycle.AuthResultInfo;
import com.apps.lifecycle.AuthState;
import com.apps.lifecycle.AuthStorage;
import com.apps.lifecycle.ErrorCode;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.SessionAction;
import com.apps.lifecycle.StringUtils4;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@ApiImpl(api = AuthStorage.class)
public class SsoAuthApi implements AuthStorage, ApiImplContextSetter {
    public final ObjectMapper objectMapper = new ObjectMapper();
    public ApiImplContext apiContext;

    /**
     * Shared by every parse below: empty values are left out when writing, and unknown or ignored
     * JSON properties are skipped when reading, so extra server fields do not break parsing.
     */
    public SsoAuthApi() {
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
    }

    @Override
    public AuthResultInfo websiteLogin(HttpClient client, String url) {
        Map<String, Object> auth = new HashMap<>();
        Uri authUri = Uri.parse(url);
        Uri loginUri = Uri.withAppendedPath(authUri, "login")
                .buildUpon()
                .clearQuery()
                .build();
        String targetLookupKey = authUri.getQueryParameter("targetLookupKey");
        // With a targetLookupKey, the request goes to logout instead, with targetUrl set to the
        // login URL; the logout URL is built on the original URL, so its query is kept.
        if (targetLookupKey != null && !targetLookupKey.isEmpty()) {
            loginUri = authUri.buildUpon().appendEncodedPath("logout")
                    .appendQueryParameter("targetUrl", loginUri.toString())
                    .build();
        }
        String resp = client.get(loginUri.toString()).getBody();
        // Later requests use the base URL with its query removed, so the lookup key is not sent to
        // the root or to security/me.
        authUri = authUri.buildUpon().clearQuery().build();
        // An HTML page here is treated as a failed login, and its body becomes the exception text.
        if (resp.startsWith("<!DOCTYPE html>")) {
            throw new AuthException(resp);
        }
        resp = client.get(Uri.withAppendedPath(authUri, "").toString()).getBody();
        try {
            MapType javaType = objectMapper.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class);
            auth.putAll(objectMapper.<Map<String, Object>>readValue(resp, javaType));
        } catch (Exception e) {
            throw new ApiStateException(e.getMessage(), e);
        }
        resp = client.get(Uri.withAppendedPath(authUri, "security/me").toString()).getBody();
        try {
            MapType javaType = objectMapper.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class);
            auth.putAll(objectMapper.<Map<String, Object>>readValue(resp, javaType));
        } catch (Exception e) {
            throw new ApiStateException(e.getMessage(), e);
        }
        return new AuthResult(SessionAction.LOGIN, AuthState.LOGIN, ErrorCode.SUCCEEDED, auth);
    }

    @Override
    public AuthResultInfo login(HttpClient client, String username, String password) {
        if (!isNetworkAvailable(apiContext.getContext())) {
            throw new ApiStateException("your network unavailable!");
        }
        Uri ssoUri = getSsoUri();
        Map<String, Object> details = requestLoginData(client, ssoUri, username, password);
        //读取网站列表
        Map<String, String> resources = fetchWebsites(client, Uri.withAppendedPath(ssoUri, "security/me/websites").toString());
        Map<String, String> websites = new HashMap<>();
        //将主机名的第一段（或frs）追加为路径段
        for (Map.Entry<String, String> entry : resources.entrySet()) {
            try {
                Uri uri = Uri.parse(entry.getKey());
                if (uri != null) {
                    String host = uri.getHost();
                    if (host != null) {
                        String[] hosts = host.split("\\.");
                        // Example: host portal.local splits into portal and local, so portal is
                        // appended; a single-label host such as localhost gets frs. A URL without
                        // a host is kept unchanged.
                        uri = Uri.withAppendedPath(uri, hosts.length > 1 ? hosts[0] : "frs");
                    }
                    websites.put(uri.toString(), entry.getValue());
                }
            } catch (Exception e) {
                if (apiContext.isDebugEnabled()) {
                    apiContext.logError("AuthSync", e);
                }
            }
        }
        if (apiContext.isDebugEnabled()) {
            apiContext.debug("AuthSync.login details:" + details + " hosts:" + resources +
                    " website:" + websites);
        }
        return new AuthResult(SessionAction.LOGIN, AuthState.LOGIN, ErrorCode.SUCCEEDED, details, websites);
    }

    @Override
    public void heartbeat(HttpClient client) {
        //heartbeat
        String resp = client.get(Uri.withAppendedPath(getSsoUri(), "security/heartbeat").toString()).getBody();
        if (resp != null && resp.startsWith("<!DOCTYPE html>")) {
            throw new AuthException(resp);
        }
    }

    @Override
    public void resetPassword(HttpClient client, String username, String password, String captcha) {
        //重设密码
        if (!isNetworkAvailable(apiContext.getContext())) {
            throw new ApiStateException("your network unavailable!");
        }
        Uri resetUri = Uri.withAppendedPath(getSsoUri(), "password");
        resetUri = Uri.withAppendedPath(resetUri, "reset");
        HttpClient.MultiValueParams params = client.newMultiValueParams(String.class);
        if (!TextUtils.isEmpty(username)) {
            params.add("username", username);
        }
        if (!TextUtils.isEmpty(password)) {
            params.add("password", password);
        }
        if (!TextUtils.isEmpty(captcha)) {
            params.add("captcha", captcha);
        }
        client.requestWithHeaders(resetUri.toString(), HttpClient.HttpMethod2.POST, null, params);
    }

    @Override
    public boolean isSsoUrl(String url) {
        //校验url是否属于单点登录服务器
        Uri uri = Uri.parse(url);
        Uri ssoUri = getSsoUri();
        if (!StringUtils4.isEqual(ssoUri.getScheme(), uri.getScheme())) {
            return false;
        }
        if (!StringUtils4.isEqual(ssoUri.getHost(), uri.getHost())) {
            return false;
        }
        if (ssoUri.getPort() != uri.getPort()) {
            return false;
        }
        String ssoPath = ssoUri.getPath();
        if (ssoPath == null || ssoPath.isEmpty()) {
            return true;
        }
        String path = uri.getPath();
        if (StringUtils4.isEqual(ssoPath, path)) {
            return true;
        }
        if (path == null || path.isEmpty()) {
            return false;
        }
        // The prefix test always uses a trailing slash: with SSO path /sso, the path /sso/login
        // matches but /ssox does not.
        return path.startsWith(ssoPath.endsWith("/") ? ssoPath : ssoPath + "/");
    }

    @Override
    public void websiteHeartbeat(HttpClient client, String url) {
        Uri websiteUri = Uri.parse(url);
        websiteUri = websiteUri.buildUpon().clearQuery().build();
        //heartbeat
        String resp = client.get(Uri.withAppendedPath(websiteUri, "security/heartbeat").toString()).getBody();
        if (resp != null && resp.startsWith("<!DOCTYPE html>")) {
            throw new AuthException(resp);
        }
    }

    @Override
    public boolean logout(HttpClient client) {
        client.get(Uri.withAppendedPath(getSsoUri(), "logout").toString());
        return true;
    }

    /**
     * Reads the single.sign.on.server manifest meta-data and falls back to a built-in default. An
     * empty configured value throws RuntimeException instead of yielding a blank URI.
     */
    public Uri getSsoUri() {
        String server = getMetaData(apiContext.getContext(), "single.sign.on.server",
                "http://sso.example/sso");
        if (server == null || server.isEmpty()) {
            throw new RuntimeException("Single Sign On Uri Is Empty!");
        }
        return Uri.parse(server);
    }

    /**
     * Returns defaultValue when the app has no meta-data bundle, when the key is absent, or when
     * the package cannot be looked up.
     */
    public String getMetaData(Context context, String name, String defaultValue) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData != null ? ai.metaData.getString(name, defaultValue) : defaultValue;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * 提交登录请求并返回登录用户信息
     */
    public Map<String, Object> requestLoginData(HttpClient client, Uri sso, String username, String password) {
        Context context = apiContext.getContext();
        // The type and defaultTargetUrl fields are always sent; credentials are sent only when
        // non-empty.
        HttpClient.MultiValueParams params = client.newMultiValueParams(String.class);
        params.add("type", "android");
        params.add("defaultTargetUrl", "/security/me");
        if (username != null && !username.isEmpty()) {
            params.add("username", username);
        }
        if (password != null && !password.isEmpty()) {
            params.add("password", password);
        }
        // Each device identifier list is sent under its own form key, and only when it has
        // entries.
        List<String> emptyIds = DeviceIds.getEmptyIds(context);
        if (emptyIds != null && !emptyIds.isEmpty()) {
            params.put("icci", emptyIds);
        }
        List<String> reservedIds = DeviceIds.getReservedIds(context);
        if (reservedIds != null && !reservedIds.isEmpty()) {
            params.put("imsi", reservedIds);
        }
        List<String> allDeviceIds = DeviceIds.getAllDeviceIds(context);
        if (allDeviceIds != null && !allDeviceIds.isEmpty()) {
            params.put("imei", allDeviceIds);
        }
        List<String> placeholderIds = DeviceIds.getPlaceholderIds(context);
        if (placeholderIds != null && !placeholderIds.isEmpty()) {
            params.put("meid", placeholderIds);
        }
        List<String> unusedIds = DeviceIds.getUnusedIds(context);
        if (unusedIds != null && !unusedIds.isEmpty()) {
            params.put("udid", unusedIds);
        }
        List<String> wifiMacIds = DeviceIds.getWifiMacAddress(context);
        if (wifiMacIds != null && !wifiMacIds.isEmpty()) {
            params.put("wifi", wifiMacIds);
        }

        Uri loginUri = Uri.withAppendedPath(sso, "login");
        HttpClient.HttpResponse response = client.requestWithHeaders(loginUri.toString(), HttpClient.HttpMethod2.POST, null, params);

        //处理重定向
        if (response.getStatusCode() == 302) {
            //重定向回登录页说明登录失败
            URI location = response.getHeaders().getLocation();
            // Compared by path only, so a redirect to a page with the login path on any host
            // counts as a failure.
            if (StringUtils4.isEqual(location.getPath(), loginUri.getPath())) {
                throw new AuthException();
            }
            Uri securityMeUri = Uri.withAppendedPath(sso, "security/me");
            // A redirect to security/me is rebuilt on the SSO base, so it uses the configured
            // scheme and host; any other target is followed as given. Only one redirect is
            // followed.
            String target = StringUtils4.isEqual(location.getPath(), securityMeUri.getPath()) ?
                    securityMeUri.toString() : location.toString();
            response = client.get(target);
        }
        // A response that was not a 302 is read directly; an HTML body here also means a failed
        // login.
        String resp = response.getBody();
        if (resp.startsWith("<!DOCTYPE html>")) {
            throw new AuthException(resp);
        }
        try {
            // The parsed JSON object becomes the user details; a parse error is wrapped in
            // ApiStateException.
            MapType javaType = objectMapper.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class);
            Map<String, Object> result = objectMapper.readValue(resp, javaType);
            return result;
        } catch (Exception e) {
            throw new ApiStateException(e.getMessage(), e);
        }
    }

    /**
     * Expects a JSON array of objects with url and label keys, and maps each url to its label. A
     * repeated url keeps the last label, and an entry without a url is stored under a null key.
     */
    public Map<String, String> fetchWebsites(HttpClient client, String url) {
        String resp = client.get(url).getBody();
        try {
            CollectionType claList = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, Website.class);
            List<Website> data = objectMapper.readValue(resp, claList);
            Map<String, String> websites = new HashMap<>();
            for (Website webst : data) {
                websites.put(webst.getUrl(), webst.getLabel());
            }
            return websites;
        } catch (Exception e) {
            throw new ApiStateException(e.getMessage(), e);
        }
    }

    /**
     * Posts the original and new passwords to security/me/password, leaving out empty values; the
     * response is not read.
     */
    public void changePassword(HttpClient client, String original, String password) {
        if (!isNetworkAvailable(apiContext.getContext())) {
            throw new ApiStateException("your network unavailable!");
        }
        Uri passwordUri = Uri.withAppendedPath(getSsoUri(), "security");
        passwordUri = Uri.withAppendedPath(passwordUri, "me");
        passwordUri = Uri.withAppendedPath(passwordUri, "password");
        HttpClient.MultiValueParams params = client.newMultiValueParams(String.class);
        if (!TextUtils.isEmpty(original)) {
            params.add("original", original);
        }
        if (!TextUtils.isEmpty(password)) {
            params.add("password", password);
        }
        client.requestWithHeaders(passwordUri.toString(), HttpClient.HttpMethod2.POST, null, params);
    }

    /**
     * Returns false when the connectivity service is missing or there is no active network;
     * otherwise the active network's availability flag decides.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null) {
            return false;
        }
        return info.isAvailable();
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        apiContext = context;
    }

    /**
     * One website entry as parsed from JSON: Jackson fills the map keys, and the getters read url
     * and label.
     */
    public static class Website extends HashMap<String, String> {

        public String getLabel() {
            return get("label");
        }

        public String getUrl() {
            return get("url");
        }
    }

    /**
     * Login result held as a map of the server's JSON plus a fixed auth type, state and error.
     * Each accessor looks up a known key and tolerates missing or oddly typed values.
     */
    public static class AuthResult extends HashMap<String, Object> implements AuthResultInfo {
        public final SessionAction authType;
        public final AuthState state;
        public final ErrorCode error;

        public AuthResult(SessionAction authType, AuthState state, ErrorCode error, Map<String, Object> values) {
            this.authType = authType;
            this.state = state;
            this.error = error;
            this.putAll(values);
        }

        /**
         * The website map is stored under "websites", where getWebsites casts it back. A login JSON
         * key of that name is overwritten.
         */
        public AuthResult(SessionAction authType, AuthState state, ErrorCode error, Map<String, Object> values, Map<String, String> websites) {
            this.authType = authType;
            this.state = state;
            this.error = error;
            this.putAll(values);
            put("websites", websites);
        }

        @Override
        public String getToken() {
            Object username = get("username");
            if (username != null) {
                return username.toString();
            }
            return null;
        }

        @Override
        public UUID getUserId() {
            // Tries signature first, then user. A value that is not a valid UUID is skipped, so
            // null means neither key holds one.
            Object id = get("signature");
            if (id != null) {
                try {
                    return UUID.fromString(id.toString());
                } catch (Throwable ignored) {
                }
            }
            id = get("user");
            if (id != null) {
                try {
                    return UUID.fromString(id.toString());
                } catch (Throwable ignored) {
                }
            }
            return null;

        }

        @Override
        public String getUsername() {
            // When both keys are present, signatory wins over label.
            Object signatory = get("signatory");
            if (signatory != null) {
                return signatory.toString();
            }
            signatory = get("label");
            if (signatory != null) {
                return signatory.toString();
            }
            return null;
        }


        @Override
        public Collection<String> getScopes() {
            List<String> list = new ArrayList<>();
            // A value that is not a collection gives an empty list, and null elements are skipped;
            // other elements are converted with toString.
            Object resources = get("resources");
            if (resources instanceof Collection) {
                for (Object o : (Collection<?>) resources) {
                    if (o == null) continue;
                    list.add(o.toString());
                }
            }
            return list;
        }


        @Override
        public AuthState getState() {
            return state;
        }


        @Override
        public Map<String, String> getWebsites() {
            // Null when the four-argument constructor built this result, unless the JSON itself
            // had a websites key.
            return (Map<String, String>) get("websites");
        }


        @Override
        public Collection<String> getPermissions() {
            List<String> list = new ArrayList<>();
            // Elements may be plain values or objects with an authority key:
            // [{"authority":"A"},"B"] gives [A, B]. Objects without that key are skipped.
            Object auths = get("authorities");
            if (auths instanceof Collection) {
                for (Object o : (Collection<?>) auths) {
                    if (o == null) continue;
                    if (o instanceof Map) {
                        o = ((Map<?, ?>) o).get("authority");
                        if (o == null) continue;
                    }
                    list.add(o.toString());
                }
            }
            return list;
        }

        @Override
        public ErrorCode error() {
            return error;
        }
    }
}
