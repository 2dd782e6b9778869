/* Stand-in for Alibaba Sophix hot patch (com.taobao.sophix, not served): names the application class that SophixApplication hands over to. */
package com.taobao.sophix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SophixEntry {
    Class<? extends android.app.Application> value();
}
