/*
 * RestTemplate that picks its HTTP backend from the classpath, keeps cookies across requests and
 * follows GET 302 redirects itself. Every call is routed through the overridden doExecute, which
 * wraps the caller's callbacks. On the request side it adds stored cookies before running the
 * caller's callback. On the response side it stores cookies, then either repeats the request at
 * the redirect target or hands the response to the caller's extractor.
 */
package com.eldatec.aars.ajax;

import com.apps.lifecycle.ApiImplContext;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.support.HttpAccessor;
import org.springframework.util.ClassUtils;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

public class AjaxRestTemplate extends RestTemplate {
    /**
     * Checked once, at class load, with the class loader of Spring's HttpAccessor. Apache
     * HttpClient 4.3 takes priority over OkHttp, and HttpURLConnection is the fallback.
     */
    public static final boolean hasHttpClient43 = ClassUtils.isPresent("org.apache.http.impl.client.CloseableHttpClient", HttpAccessor.class.getClassLoader());
    public static final boolean hasOkHttp = ClassUtils.isPresent("okhttp3.OkHttpClient", HttpAccessor.class.getClassLoader());
    public final ApiImplContext logger;

    /**
     * Holds the cookies for every request made through this template instance, using
     * CookieManager's default policy.
     */
    public CookieManager cookieManager = new CookieManager();

    public AjaxRestTemplate(ApiImplContext logger) {
        this.logger = logger;
        this.setRequestFactory(createRequestFactory());
    }

    private AjaxRequestFactory createRequestFactory() {
        if (hasHttpClient43) {
            if (logger != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("AJAX USE httpClient43");
                }
            }
            return new HttpClientRequestFactory();
        } else if (hasOkHttp) {
            if (logger != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("AJAX USE okHttp3");
                }
            }
            return new OkHttpRequestFactory();
        } else {
            if (logger != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("AJAX USE HttpURLConnection");
                }
            }
            return new HttpUrlConnectionRequestFactory();
        }
    }


    private Object extractResponse(URI url, HttpMethod method, final RequestCallback requestCallback, final ResponseExtractor responseExtractor, ClientHttpResponse response) throws IOException {
        storeCookies(url, response);
        if (HttpStatus.FOUND.equals(response.getStatusCode()) && HttpMethod.GET.equals(method)) {
            URI location = response.getHeaders().getLocation();
            if (location != null) {
                return doExecute(url.resolve(location), method, requestCallback, responseExtractor);
            }
        }
        return responseExtractor != null ? responseExtractor.extractData(response) : null;
    }

    private void addCookies(URI url, ClientHttpRequest request) {
        try {
            HttpHeaders headers = request.getHeaders();
            // CookieManager returns the matching stored cookies under a Cookie key. They are added
            // before the caller's callback, which can later overwrite the header with its own
            // values.
            Map<String, List<String>> cookies = cookieManager.get(url, headers);
            List<String> _cookies = cookies.get("Cookie");
            if (_cookies != null) {
                for (String _cookie : _cookies) {
                    headers.add("Cookie", _cookie);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void storeCookies(URI url, ClientHttpResponse response) {
        HttpHeaders headers = response.getHeaders();
        try {
            cookieManager.put(url, headers);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void prepareRequest(URI url, RequestCallback requestCallback, ClientHttpRequest request) throws IOException {
        addCookies(url, request);
        if (requestCallback != null) {
            requestCallback.doWithRequest(request);
        }
    }

    @Override
    public <T> T doExecute(URI url, HttpMethod method, final RequestCallback requestCallback, final ResponseExtractor<T> responseExtractor) {
        // Both wrappers capture url and method so that prepareRequest and extractResponse tie
        // cookies and redirects to this exact request.
        return super.doExecute(url, method, request -> prepareRequest(url, requestCallback, request), response -> (T) extractResponse(url, method, requestCallback, responseExtractor, response));
    }

}
