/*
 * Performs HTTP calls through a Spring RestTemplate subclass and reports connectivity changes to
 * registered listeners. setApiImplContext must run first, because it supplies the logger and
 * creates the template that every request uses. A request is built from default headers plus a
 * form, multipart or JSON entity. It then either goes through exchange into a String-bodied
 * ResponseWrapper or, for downloads, streams its body into a BodyWriter. Every success passes
 * through notifyComplete and every failure through handleError; the two share the networkFailed
 * flag, so listeners hear only about changes of network state.
 */
package com.eldatec.aars.ajax;

import android.database.Observable;
import android.util.Log;

import com.apps.lifecycle.ApiException;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.ApiStateException;
import com.apps.lifecycle.AuthException;
import com.apps.lifecycle.ConnectException;
import com.apps.lifecycle.ErrorCodeException;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ParseException2;
import com.apps.lifecycle.ServerException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.UnknownHttpStatusCodeException;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Listeners registered through setListener are kept in the mObservers list inherited from
 * android.database.Observable.
 */
@MenuButtonInfo(api = HttpClient.class)
public class AjaxImpl extends Observable<HttpClient.RequestListener2> implements HttpClient, ApiImplContextSetter {
    public static final Charset ASCII_CHARSET = Charset.forName("us-ascii");
    /**
     * Created by setApiImplContext and null until then, so every request method depends on that
     * call having run.
     */
    public AjaxRestTemplate template;
    public ApiImplContext logger;
    /**
     * Shared by notifyNetworkFailed and notifyComplete: it is set on the first
     * ResourceAccessException and cleared by the next successful request.
     */
    public boolean networkFailed = false;

    /**
     * Downloads url with a GET and browser-like headers, streaming the body into bodyWriter, and
     * returns the Content-Length header value. That value is -1 when the server sends none and 0
     * when the response has no body.
     */
    @Override
    public long readInto(String url, BodyWriter bodyWriter) {
        HttpMethod2 method = HttpMethod2.GET;
        if (logger.isDebugEnabled()) {
            logger.debug(this + " " + method + " : "
                    + url);
        }
        RequestHeaders requestHeaders = new RequestHeaders();
        if (!requestHeaders.containsKey("Origin")) {
            requestHeaders.add("Origin", "https://portal.example");
        }
        if (!requestHeaders.containsKey("Referer")) {
            requestHeaders.add("Referer", "https://portal.example/");
        }
        if (!requestHeaders.containsKey("User-Agent")) {
            requestHeaders.add("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:71.0) Gecko/20100101 Firefox/71.0");
        }
        // Because gzip is requested explicitly here, downloadTo has to unwrap gzip bodies itself
        // by checking Content-Encoding.
        requestHeaders.add("Accept", "application/octet-stream");
        requestHeaders.add("Accept-Language", "zh-CN,zh;q=0.8,zh-TW;q=0.7,zh-HK;q=0.5,en-US;q=0.3,en;q=0.2");
        requestHeaders.add("Accept-Encoding", "gzip");
        // The response lambda cannot reassign a local variable, so this mutable box carries the
        // Location-based URL out to notifyComplete and handleError.
        ValueHolder<String> holder = new ValueHolder<>(url);
        try {
            // build(true) treats the URL as already encoded, so existing percent escapes are kept
            // rather than encoded a second time.
            URI uri = UriComponentsBuilder.fromHttpUrl(url).build(true).toUri();
            // With no form and no files the entity has no body, so writeRequestBody only copies
            // the headers and sets Content-Length to 0.
            HttpEntity<?> entity = buildFormEntity(buildHeaders(requestHeaders), null, null);
            // execute runs through AjaxRestTemplate.doExecute, which adds stored cookies before
            // this request callback and stores response cookies before the extractor sees the
            // response.
            Long length = template.execute(uri, toHttpMethod(method), request -> {
                writeRequestBody(entity, request);
            }, response -> {
                return downloadTo(bodyWriter, holder, response);
            });
            notifyComplete(holder.value);
            return length;
        } catch (Exception e) {
            handleError(holder.value, e);
            // handleError throws on every path, so this statement is never reached; it only ends
            // the catch block without a return value.
            throw null;
        }
    }

    /**
     * Response extractor for readInto: it returns the Content-Length header and, when a writer is
     * given, opens the writer with the headers, raw status, file name and length, then copies the
     * body in 4096-byte chunks.
     */
    private Long downloadTo(BodyWriter bodyWriter, ValueHolder<String> holder, ClientHttpResponse response) throws IOException {
        URI location = response.getHeaders().getLocation();
        // A 302 that carries a Location restarts the whole download at that address through
        // readInto.
        if (HttpStatus.FOUND.equals(response.getStatusCode()) && location != null) {
            return readInto(location.toString(), bodyWriter);
        }
        // Any other response with a non-empty Location replaces the URL that is later reported to
        // listeners.
        if (location != null && !location.toString().isEmpty()) {
            holder.value = location.toString();
        }
        // Example: a 200 without Content-Length gives length -1, hasBody is true and the body is
        // still copied; a 204, a 304 or Content-Length 0 returns 0 without touching the writer.
        if (hasBody(response)) {
            long length = response.getHeaders().getContentLength();
            // With no writer the body is never read, so only the advertised length is returned.
            if (bodyWriter == null) {
                return length;
            }
            String filename = getResponseFileName(response);
            InputStream body = null;
            try {
                bodyWriter.open(new RequestHeaders(response.getHeaders()), response.getRawStatusCode(), filename, length);
                body = response.getBody();
                String first = response.getHeaders().getFirst("Content-Encoding");
                if (first != null && first.equalsIgnoreCase("gzip")) {
                    body = new GZIPInputStream(body);
                }
                int n;
                byte[] buf = new byte[4096];
                while ((n = body.read(buf)) != -1) {
                    bodyWriter.write(buf, 0, n);
                }
                return length;
            } finally {
                // The writer is closed even when open or a read throws, and close errors are
                // dropped so they cannot replace the original exception or the returned length.
                try {
                    bodyWriter.close();
                } catch (IOException e) {
                }
                if (body != null) {
                    try {
                        body.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } else {
            return 0L;
        }
    }

    /**
     * Writes entity onto the outgoing request the way RestTemplate's own entity callback does.
     * Headers are copied, and a body is written by the first registered message converter that can
     * write its class with its content type.
     */
    private void writeRequestBody(HttpEntity entity, ClientHttpRequest request) throws IOException {
        if (!entity.hasBody()) {
            HttpHeaders httpHeaders = request.getHeaders();
            HttpHeaders entityHeaders = entity.getHeaders();
            if (!entityHeaders.isEmpty()) {
                httpHeaders.putAll(entityHeaders);
            }

            // A request without a body and without a known length (-1) gets an explicit
            // Content-Length of 0.
            if (httpHeaders.getContentLength() == -1L) {
                httpHeaders.setContentLength(0L);
            }
        } else {
            Object requestBody = entity.getBody();
            Class requestType = requestBody.getClass();
            HttpHeaders requestHeaders = entity.getHeaders();
            MediaType requestContentType = requestHeaders.getContentType();
            Iterator converters = template.getMessageConverters().iterator();

            // The outer loop runs only once: the first matching converter writes the body and
            // returns, and otherwise the exception below ends the loop.
            while (true) {
                while (converters.hasNext()) {
                    HttpMessageConverter messageConverter = (HttpMessageConverter) converters.next();
                    if (messageConverter.canWrite(requestType, requestContentType)) {
                        if (!requestHeaders.isEmpty()) {
                            request.getHeaders().putAll(requestHeaders);
                        }

                        // This uses Android's own log-tag check, which is independent of the
                        // logger's debug flag.
                        if (Log.isLoggable("AjaxImpl", Log.DEBUG)) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("Writing [").append(requestBody);
                            String separator;
                            if (requestContentType != null) {
                                builder.append("] as \"").append(requestContentType);
                                separator = "\" using [";
                            } else {
                                separator = "] using [";
                            }

                            Log.d("AjaxImpl", builder.append(separator).append(messageConverter).append("]").toString());
                        }

                        messageConverter.write(requestBody, requestContentType, request);
                        return;
                    }
                }

                String message = "Could not write request: no suitable HttpMessageConverter found for request type [" + requestType.getName() + "]";
                if (requestContentType != null) {
                    message = message + " and content type [" + requestContentType + "]";
                }

                throw new RestClientException(message);
            }
        }

    }

    @Override
    public <V> MultiValueParams<V> newMultiValueParams(Class<V> valueClass) {
        return new FormParams<>();
    }

    @Override
    public HttpResponse get(String url) {
        // Sends a bodiless GET carrying only the default Accept headers.
        return requestWithBody(url, HttpMethod2.GET, buildFormEntity(buildHeaders(null), null, null));
    }

    @Override
    public HttpResponse request(String url, HttpMethod2 method) {
        // A null JSON body means no Content-Type is set and the request goes out with
        // Content-Length 0.
        return requestWithBody(url, method, buildJsonEntity(buildHeaders(null), null));
    }

    @Override
    public HttpResponse requestWithHeaders(String url, HttpMethod2 method, HttpHeaders2 headers, MultiValueParams<?> form) {
        return requestWithBody(url, method, buildFormEntity(buildHeaders(headers), form, null));
    }

    @Override
    public HttpResponse requestWithFiles(String url, HttpMethod2 method, HttpHeaders2 headers, MultiValueParams<?> form, FileParams fileParams) {
        // When files are present, the combined body is sent as multipart (see buildFormEntity).
        return requestWithBody(url, method, buildFormEntity(buildHeaders(headers), form, fileParams));
    }


    @Override
    public HttpResponse requestWithBody(String url, HttpMethod2 method, HttpHeaders2 headers, String json) {
        return requestWithBody(url, method, buildJsonEntity(buildHeaders(headers), json));
    }

    /**
     * Shared path for the String-bodied calls: exchange sends entity and reads the body as a
     * String, and this method then settles the reported URL, redirects and errors.
     */
    public HttpResponse requestWithBody(String url, HttpMethod2 method, HttpEntity<?> entity) {
        if (logger.isDebugEnabled()) {
            logger.debug(this + " " + method + " : "
                    + url + " : " + entity);
        }
        try {
            URI uri = UriComponentsBuilder.fromHttpUrl(url).build(true).toUri();
            ResponseEntity<String> response = template.exchange(uri, toHttpMethod(method), entity, String.class);
            if (logger.isDebugEnabled()) {
                logger.debug(this + " " + method + " : "
                        + url + " : " + response);
            }
            // For a non-302 response that has a Location, such as a 201 naming a created resource,
            // that location becomes the URL stored in the ResponseWrapper and passed to listeners.
            if (response.getStatusCode() != HttpStatus.FOUND) {
                URI location = response.getHeaders().getLocation();
                if (location != null && !location.toString().isEmpty()) {
                    url = location.toString();
                }
            }
            // This runs before the redirect below, so a restored network is reported even if the
            // follow-up request fails.
            notifyComplete(url);
            // Only a GET follows a 302 here, and the follow-up is a plain get that keeps none of
            // the original custom headers; other methods return the 302 response itself.
            if (response.getStatusCode() == HttpStatus.FOUND && HttpMethod2.GET.equals(method)) {
                return get(response.getHeaders().getLocation().toString());
            }
            return new ResponseWrapper(url, response);
        } catch (Exception ex) {
            handleError(url, ex);
            throw null;
        }
    }

    @Override
    public FileParams newFileParams() {
        return new FileParamsMap();
    }

    @Override
    public HttpHeaders2 newHeaders() {
        return new RequestHeaders();
    }


    /**
     * @param cd Content-Disposition header value
     */
    public String extractFilename(String cd) {
        // This does not match filename*= because of the asterisk before the equals sign, so a
        // header with only the extended form gives null here.
        return extractParam(cd, "filename=");
    }

    public String extractParam(String cd, String datum) {
        if (cd == null) {
            return null;
        } else {
            // Example: for attachment; filename="a b.txt"; size=3 the text after filename= starts
            // with a quote, so the value up to the next quote, a b.txt, is returned. For an
            // unquoted filename=x.pdf; size=3 the value stops at the semicolon and gives x.pdf.
            int index = cd.indexOf(datum);
            if (index == -1) {
                return null;
            } else {
                String filename;
                if ((filename = cd.substring(index + datum.length())).startsWith("\"")) {
                    int endIndex = filename.indexOf("\"", 1);
                    // A quoted value with no closing quote is returned with its leading quote and
                    // everything after it.
                    if (endIndex != -1) {
                        filename = filename.substring(1, endIndex);
                    }
                } else {
                    int n = filename.indexOf(";");
                    if (n != -1) {
                        filename = filename.substring(0, n);
                    }
                }
                return filename;
            }
        }
    }

    /**
     * Prefers the plain filename= parameter and falls back to the filename*= form only when the
     * plain one is absent or the header is missing.
     */
    public String getResponseFileName(ClientHttpResponse response) {
        String contentDisposition = response.getHeaders().getFirst("content-disposition");
        String fileName = extractFilename(contentDisposition);
        if (fileName == null) {
            fileName = decodeExtendedFilename(contentDisposition);
        }
        return fileName;
    }

    /**
     * Merges form fields and files into one multi-value map. Files are wrapped as
     * FileSystemResource and switch the content type to multipart, overriding the form type when
     * both are given. With neither, the entity body is null; headers must be non-null whenever
     * form or files are non-empty.
     */
    public HttpEntity<?> buildFormEntity(HttpHeaders headers, MultiValueParams<?> form, FileParams fileParams) {
        LinkedMultiValueMap<String, Object> mv = new LinkedMultiValueMap<>();
        if (form != null && !form.isEmpty()) {
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            for (Map.Entry<String, ? extends List<?>> entry : form.entrySet()) {
                if (entry.getValue() != null) {
                    for (Object value : entry.getValue()) {
                        mv.add(entry.getKey(), value);
                    }
                }
            }
        }
        if (fileParams != null && !fileParams.isEmpty()) {
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            for (Map.Entry<String, List<File>> entry : fileParams.entrySet()) {
                if (entry.getValue() != null) {
                    for (File file : entry.getValue()) {
                        mv.add(entry.getKey(), new FileSystemResource(file));
                    }
                }
            }
        }
        return new HttpEntity<>(mv.isEmpty() ? null : mv, headers);
    }

    public HttpEntity<?> buildJsonEntity(HttpHeaders headers, String body) {
        // The hal+json type is applied only to a non-empty body and only when the caller set no
        // Content-Type. An empty string still counts as a body for HttpEntity and is written by a
        // converter.
        if (body != null && !body.isEmpty()) {
            if (headers.getContentType() == null) {
                headers.setContentType(MediaType.valueOf("application/hal+json;charset=UTF-8"));
            }
        }
        return new HttpEntity(body, headers);
    }

    public HttpHeaders defaultHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        headers.setAcceptCharset(Collections.singletonList(Charset.forName("UTF-8")));
        return headers;
    }

    /**
     * Custom values are appended, not substituted: a custom Accept of text/html leaves the request
     * with both application/json and text/html.
     */
    public HttpHeaders buildHeaders(HttpHeaders2 custom) {
        HttpHeaders headers = defaultHeaders();
        if (custom != null && !custom.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : custom.entrySet()) {
                for (String value : entry.getValue()) {
                    headers.add(entry.getKey(), value);
                }
            }
        }
        return headers;
    }

    /**
     * Maps the client's method enum to Spring's; only constants missing from these cases reach the
     * exception.
     */
    public HttpMethod toHttpMethod(HttpMethod2 httpMethod) {
        switch (httpMethod) {
            case HEAD:
                return HttpMethod.HEAD;
            case PUT:
                return HttpMethod.PUT;
            case PATCH:
                return HttpMethod.PATCH;
            case POST:
                return HttpMethod.POST;
            case GET:
                return HttpMethod.GET;
            case TRACE:
                return HttpMethod.TRACE;
            case DELETE:
                return HttpMethod.DELETE;
            case OPTIONS:
                return HttpMethod.OPTIONS;
            default:
                throw new RuntimeException("Unknown HttpMethod: " + httpMethod.toString());
        }
    }

    /**
     * Unlike the other methods, this one tolerates a null logger, and it logs only when debug is
     * enabled.
     */
    public void logError(Exception e) {
        ApiImplContext logger = this.logger;
        if (logger != null && logger.isDebugEnabled()) {
            logger.logError("AjaxImpl", e);
        }
    }

    /**
     * Converts a request failure into the lifecycle exception types and always throws. A 401
     * notifies listeners and raises ParseException2; a 400 logs the body and raises AuthException;
     * other 4xx statuses raise ConnectException, 5xx statuses ServerException, and any remaining
     * status ErrorCodeException.
     */
    public void handleError(String url, Exception ex) {
        if (ex instanceof HttpStatusCodeException) {
            HttpStatusCodeException statusCodeException = (HttpStatusCodeException) ex;
            if (statusCodeException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                notifyUnauthorized(url);
                throw new ParseException2(new StatusError(statusCodeException), statusCodeException);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug(statusCodeException.getResponseBodyAsString());
                }
                if (statusCodeException.getStatusCode() == HttpStatus.BAD_REQUEST) {
                    String body = statusCodeException.getResponseBodyAsString();
                    logError(new RuntimeException(body));
                    throw new AuthException(new StatusError(statusCodeException), statusCodeException);
                } else {
                    logError(ex);
                    if (ex instanceof HttpClientErrorException) {
                        throw new ConnectException(new StatusError(statusCodeException), statusCodeException);
                    } else if (ex instanceof HttpServerErrorException) {
                        throw new ServerException(new StatusError(statusCodeException), statusCodeException);
                    } else {
                        throw new ErrorCodeException(new StatusError(statusCodeException), statusCodeException);
                    }
                }
            }
        } else if (ex instanceof ResourceAccessException) {
            notifyNetworkFailed(url);
            throw new ApiStateException(ex.getMessage(), ex);
        } else {
            logError(ex);
            // UnknownHttpStatusCodeException is not an HttpStatusCodeException, so a non-standard
            // status code arrives in this branch.
            if (ex instanceof UnknownHttpStatusCodeException) {
                UnknownHttpStatusCodeException unknownHttpStatusCodeException = (UnknownHttpStatusCodeException) ex;
                throw new ErrorCodeException(new UnknownStatusError(unknownHttpStatusCodeException), ex);
            } else if (ex instanceof UnknownHostException) {
                throw new ApiStateException(ex.getMessage(), ex);
            } else if (ex instanceof SocketException) {
                throw new ApiStateException(ex.getMessage(), ex);
            } else {
                throw new ApiException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Reads the extended filename* parameter in the form charset'language'value.
     */
    public String decodeExtendedFilename(String cd) {
        // Example: filename*=UTF-8''a%20b.txt gives charset UTF-8, the empty language part is
        // skipped, and a%20b.txt decodes to a b.txt. An unknown charset name leaves charset null,
        // so the text after the language part is returned still percent-encoded. A value with no
        // apostrophe is returned unchanged.
        String filename = extractParam(cd, "filename*=");
        if (filename == null) {
            return null;
        } else {
            int index = filename.indexOf("'");
            if (index != -1) {
                Charset charset = null;
                try {
                    // Charset.forName reports bad or unsupported names with subclasses of
                    // IllegalArgumentException.
                    charset = Charset.forName(filename.substring(0, index));
                } catch (IllegalArgumentException ignored) {
                }
                filename = filename.substring(index + 1);
                index = filename.indexOf("'");
                if (index != -1) {
                    filename = filename.substring(index + 1);
                }
                if (charset != null) {
                    // Percent escapes become bytes and characters outside ASCII become '?'
                    // before the bytes are reinterpreted in the named charset.
                    filename = new String(percentDecode(filename), charset);
                }
            }
            return filename;
        }
    }

    /**
     * Turns each %XX escape into a single byte. A % that is not followed by two hex digits, such
     * as %zz or a trailing %2, is kept as literal characters.
     */
    private static byte[] percentDecode(String value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 2 < value.length()) {
                int hi = Character.digit(value.charAt(i + 1), 16);
                int lo = Character.digit(value.charAt(i + 2), 16);
                if (hi != -1 && lo != -1) {
                    out.write((hi << 4) + lo);
                    i += 2;
                    continue;
                }
            }
            out.write(c < 128 ? c : '?');
        }
        return out.toByteArray();
    }

    /**
     * Spring reports a missing Content-Length as -1, so such a response counts as having a body.
     */
    public boolean hasBody(ClientHttpResponse response) throws IOException {
        HttpStatus status = response.getStatusCode();
        return status != HttpStatus.NO_CONTENT && status != HttpStatus.NOT_MODIFIED && response.getHeaders().getContentLength() != 0L;
    }

    /**
     * Runs after every success, but fires onNetworkRestored only on the first success after a network
     * failure.
     */
    public void notifyComplete(String url) {
        if (!networkFailed) {
            return;
        }
        networkFailed = false;
        // Locks the inherited observer list, the same lock Observable uses when registering and
        // unregistering. Each listener's exception is caught and logged so that the remaining
        // listeners are still called.
        synchronized (mObservers) {
            for (RequestListener2 listener : mObservers) {
                try {
                    listener.onNetworkRestored(url);
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    }

    /**
     * Fires onNetworkFailed only on the change into the failed state. Repeated failures stay silent
     * until a success resets the flag.
     */
    public void notifyNetworkFailed(String url) {
        if (networkFailed) {
            return;
        }
        networkFailed = true;
        synchronized (mObservers) {
            for (RequestListener2 listener : mObservers) {
                try {
                    listener.onNetworkFailed(url);
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    }

    /**
     * Fires onUnauthorized on every call, with no state kept.
     */
    public void notifyUnauthorized(String url) {
        synchronized (mObservers) {
            for (RequestListener2 listener : mObservers) {
                try {
                    listener.onUnauthorized(url);
                } catch (Exception e) {
                    logError(e);
                }
            }
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext logger) {
        this.logger = logger;
        this.logger.getContext();
        this.template = new AjaxRestTemplate(this.logger);
    }

    @Override
    public void setListener(RequestListener2 listener) {
        // Adds the listener to the inherited observer list; Observable rejects a null listener
        // with IllegalArgumentException and an already registered one with IllegalStateException.
        this.registerObserver(listener);
    }

    /**
     * Spring headers that also satisfy the client's HttpHeaders2 type; the second constructor
     * copies every entry of the given headers.
     */
    public static class RequestHeaders extends HttpHeaders implements HttpHeaders2 {

        public RequestHeaders() {
        }

        public RequestHeaders(HttpHeaders h) {
            putAll(h);
        }
    }

    /**
     * Ordered multi-value form map; set replaces all values for the key with the single value,
     * cast unchecked to V.
     */
    public static class FormParams<V> extends LinkedMultiValueMap<String, V> implements MultiValueParams<V> {

        public void set(String key, Object value) {
            super.set(key, (V) value);
        }
    }

    /**
     * add appends to the file list for a name and creates that list on first use; set replaces the
     * list with one holding a single file.
     */
    public static class FileParamsMap extends HashMap<String, List<File>> implements HttpClient.FileParams {


        @Override
        public void add(String name, File file) {
            List<File> files = get(name);
            if (files == null) {
                files = new ArrayList<>();
                put(name, files);
            }
            files.add(file);
        }

        public void set(String name, File file) {
            List<File> files = new ArrayList<>();
            files.add(file);
            put(name, files);
        }
    }

    /**
     * Carries the status exception as the error code of the lifecycle exceptions that handleError
     * throws.
     */
    public static class StatusError implements ErrorCodeException.ErrorCode {
        public final HttpStatusCodeException cause;

        public StatusError(HttpStatusCodeException cause) {
            this.cause = cause;
        }
    }

    public static class UnknownStatusError implements ErrorCodeException.ErrorCode {
        public final UnknownHttpStatusCodeException cause;

        public UnknownStatusError(UnknownHttpStatusCodeException cause) {
            this.cause = cause;
        }
    }

    /**
     * Mutable box that lets the lambdas in readInto pass a value back out.
     */
    public static class ValueHolder<T> {

        public T value;

        public ValueHolder(T value) {
            this.value = value;
        }
    }

    /**
     * An inner class so that reportUnauthorized can reach the enclosing client's listeners. getHeaders returns
     * a fresh copy on each call.
     */
    public class ResponseWrapper implements HttpResponse {
        public final ResponseEntity<String> response;
        public final String url;

        public ResponseWrapper(String url, ResponseEntity<String> response) {
            this.url = url;
            this.response = response;
        }

        @Override
        public int getStatusCode() {
            return response.getStatusCode().value();
        }

        @Override
        public HttpHeaders2 getHeaders() {
            return new RequestHeaders(response.getHeaders());
        }

        @Override
        public String getBody() {
            return response.getBody();
        }

        @Override
        public void reportUnauthorized() {
            notifyUnauthorized(url);
        }
    }

}
