/*
 * Holds one URL and reports its string form as the resource URI.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.Resource;

import java.net.URL;

public class UrlResource implements Resource {
    public final URL url;

    public UrlResource(URL url) {
        this.url = url;
    }

    @Override
    public String getUri() {
        return this.url.toString();
    }
}
