/*
 * Resolves the file behind the "authdata" database, which is main.db inside an authdata folder
 * under the resolver's root directory. On first use it creates that folder and moves any existing
 * data/main.db into it. The static helpers build the matching content uri from the
 * DatabaseResolver base uri.
 */
package com.eldatec.aars.auth;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.FileResolver;
import com.apps.lifecycle.MenuButtonInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

@MenuButtonInfo(api = FileResolver.class,name = AuthDbLocator.AUTHDATA)
public class AuthDbLocator implements FileResolver {
    public final static String AUTHDATA = "authdata";

    @Override
    public File resolveFile(DatabaseResolver resolver, Uri uri, List<String> paths) throws IOException {
        File rootDir = resolver.getRootDir();
        File databaseDir = new File(rootDir,AUTHDATA);
        File authDb = new File(databaseDir,"main.db");
        // Migration runs only while the new file is absent, so an existing authdata/main.db is
        // never replaced.
        if(!authDb.exists()) {
            for(int i=0;i<3;i++) {
                if(!databaseDir.exists()) {
                    // Up to three attempts are made, yielding after each failed mkdirs; a folder
                    // another thread created in the meantime also counts.
                    if(!databaseDir.mkdirs()) Thread.yield();
                }
            }
            if(!databaseDir.exists()) throw new IOException("Can't create directory: "+databaseDir.getPath());
            File mainDb = new File(rootDir,"data"+File.separator+"main.db");
            if(mainDb.exists())
                mainDb.renameTo(authDb);
        }
        return authDb;
    }
    public static Uri getAuthDataUri(ApiImplContext api) {
        return appendAuthDataPath(api.getApi(DatabaseResolver.class).getBaseUri());
    }

    public static Uri appendAuthDataPath(Uri uri) {
        return Uri.withAppendedPath(uri, "authdata");
    }
}
