/*
 * Marker type for the request factories AjaxRestTemplate chooses between.
 */
package com.eldatec.aars.ajax;

import org.springframework.http.client.ClientHttpRequestFactory;

public interface AjaxRequestFactory extends ClientHttpRequestFactory {
}
