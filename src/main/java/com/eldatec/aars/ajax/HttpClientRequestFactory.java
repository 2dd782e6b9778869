package com.eldatec.aars.ajax;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * The transport AjaxRestTemplate picks when Apache HttpClient 4.3+ is on the class path.
 */
public class HttpClientRequestFactory extends HttpComponentsClientHttpRequestFactory implements AjaxRequestFactory {
}
