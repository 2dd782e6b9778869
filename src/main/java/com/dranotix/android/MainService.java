/*
 * Worker service that shows the launcher icons in its notification, with the signed-in realm as
 * title and the username and token as text.
 */
package com.dranotix.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BackgroundWorkerService;
import android.support.v4.app.NotificationCompat;

public class MainService extends BackgroundWorkerService {
    /**
     * 设置通知栏图标，并在通知栏显示当前账户信息。
     */
    @Override
    public void onConfigureNotification(NotificationCompat.Builder builder) {
        builder.setSmallIcon(R.drawable.ic_launcher_24);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.mipmap.pic_launcher);
        builder.setLargeIcon(bm);
        // Both stay null unless the api context, AuthManager and request all exist, then fall back
        // to empty text.
        String username = null, realm = null;
        ApiImplContext context = getApiContext();
        if (context != null) {
        AuthManager authManager = context.getApi(AuthManager.class);
        if (authManager != null) {

            AuthRequestInfo request = authManager.getRequest();
            if (request != null) {
                realm = request.getRealm();
                // String concatenation writes a null username or token as the text null.
                username = request.getUsername() + " " + request.getToken();
            }
        }
        }
        if (username == null) username = "";
        if (realm == null) realm = "";
        builder.setContentTitle(realm);
        builder.setContentText(username);
    }
}
