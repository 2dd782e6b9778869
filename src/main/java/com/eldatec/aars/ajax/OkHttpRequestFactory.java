/*
 * OkHttp backend whose destroy also releases the client held in the client field.
 */
package com.eldatec.aars.ajax;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;

public class OkHttpRequestFactory extends OkHttp3ClientHttpRequestFactory implements AjaxRequestFactory {
    public OkHttpClient client;

    @Override
    public void destroy() throws IOException {
        super.destroy();
        // The response cache is closed and the dispatcher's thread pool shut down only when a
        // client has been assigned.
        if (client != null) {
            if (client.cache() != null) {
                client.cache().close();
            }
            client.dispatcher().executorService().shutdown();
        }
    }
}
