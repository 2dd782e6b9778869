package com.apps.lifecycle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * HTTP transport abstraction. Callers build headers and parameter maps through the new* factories,
 * then pass them to the request methods.
 */
public interface HttpClient {
    /**
     * Header names map to lists, so one name can carry several values.
     */
    interface HttpHeaders2 extends Map<String, List<String>> {
        void add(String name, String value);
        URI getLocation();
    }

    interface HttpResponse {
        String getBody();
        int getStatusCode();
        HttpHeaders2 getHeaders();
        void reportUnauthorized();
    }

    /**
     * Sink for a streamed body in readInto: open first, then write slices buffer[offset,
     * offset+count), then close.
     */
    interface BodyWriter {
        void open(HttpHeaders2 headers, int statusCode, String fileName, Long contentLength) throws FileNotFoundException;
        void write(byte[] buffer, int offset, int count) throws IOException;
        void close() throws IOException;
    }

    interface RequestListener2 {
        void onUnauthorized(String url);
        void onNetworkFailed(String url);
        void onNetworkRestored(String url);
    }

    enum HttpMethod2 {
        GET, POST, HEAD, OPTIONS, PUT, PATCH, DELETE, TRACE
    }

    /**
     * Parameter names map to lists of values of type V, so a name may repeat.
     */
    interface MultiValueParams<V> extends Map<String, List<V>>{
        void add(String name, V value);
    }

    interface FileParams extends Map<String, List<File>>{
        void add(String name, File pair);
    }

    HttpHeaders2 newHeaders();
    FileParams newFileParams();
    <V> MultiValueParams<V> newMultiValueParams(Class<V> valueClass);
    HttpResponse get(String url);
    HttpResponse request(String url, HttpMethod2 method);
    HttpResponse requestWithHeaders(String url, HttpMethod2 method, HttpHeaders2 headers, MultiValueParams<?> params);
    HttpResponse requestWithFiles(String url, HttpMethod2 method, HttpHeaders2 headers,
                                  MultiValueParams<?> params, FileParams files);
    HttpResponse requestWithBody(String url, HttpMethod2 method, HttpHeaders2 headers, String body);
    long readInto(String url, BodyWriter writer);
    void setListener(RequestListener2 listener);
}
