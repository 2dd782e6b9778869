/*
 * HttpURLConnection backend that enables process-wide keep-alive, turns off the connection's own
 * redirect handling and, when one is set, installs a custom SSL socket factory on HTTPS
 * connections.
 */
package com.eldatec.aars.ajax;

import android.os.Build;

import java.net.HttpURLConnection;
import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class HttpUrlConnectionRequestFactory extends SimpleClientHttpRequestFactory implements AjaxRequestFactory {
    /**
     * Null by default, in which case HTTPS connections keep the platform's socket factory.
     */
    public SSLSocketFactory sslSocketFactory = null;

    public HttpUrlConnectionRequestFactory() {
        setReuseConnection(true);
    }

    /**
     * Keep-alive of HttpURLConnection is a process-wide setting (the "http.keepAlive" property),
     * so this switches connection reuse for every connection the platform opens.
     */
    public void setReuseConnection(boolean reuse) {
        System.setProperty("http.keepAlive", String.valueOf(reuse));
    }

    @Override
    public void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        // On API level 19 and below, a PATCH is sent as a POST carrying X-HTTP-Method-Override:
        // PATCH, so the server must honor that header to treat the request as PATCH.
        if (httpMethod.equals("PATCH") && (Build.VERSION.SDK_INT <= 19)) {
            connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            httpMethod = "POST";
        }
        super.prepareConnection(connection, httpMethod);
        // Set after super, whose own setting would let GET connections follow redirects
        // internally. With this off, each 302 reaches AjaxRestTemplate, which stores its cookies
        // and follows GET redirects itself.
        connection.setInstanceFollowRedirects(false);
        if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
    }
}
