/*
 * Android service hook that fetches the UriHandler API on the first start command and starts it
 * through apiImplContext.execute, then stops it the same way on destroy. uriHandler also serves as
 * the started flag: once set, later start commands do nothing, and clearing it on destroy lets a
 * later start fetch and start a handler again. The lifecycle methods are synchronized so these
 * checks and assignments don't interleave.
 */
package com.eldatec.aars.auth;

import android.app.Service;
import android.content.Intent;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ObserverService;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.UriHandler;

@MenuButtonInfo(api = ServiceHook.class)
public class SyncUserService extends ObserverService implements ServiceHook {
    public UriHandler uriHandler = null;

    @Override
    public void setApiImplContext(ApiImplContext context) {
        // onStartCommand reads this field, so it has to be set before the first start command.
        apiImplContext = context;
        if (context.isDebugEnabled()) {
            apiImplContext.debug("SyncUserService loaded");
        }
    }

    @Override
    public synchronized void onCreate(Service service) {
        super.onCreate(service);
    }

    @Override
    public synchronized void onStartCommand(Service service, Intent intent, int flags, int startId) {
        super.onStartCommand(service, intent, flags, startId);
        if (uriHandler == null) {
            if (apiImplContext.isDebugEnabled()) {
                apiImplContext.debug("Sync loaded");
            }
            UriHandler handler = uriHandler = apiImplContext.getApi(UriHandler.class);
            apiImplContext.execute(handler::start);
        }
    }

    @Override
    public synchronized void onDestroy(Service service) {
        if (uriHandler != null) {
            apiImplContext.execute(uriHandler::stop);
            uriHandler = null;
        }
        super.onDestroy(service);
    }
}
