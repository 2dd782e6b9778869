/*
 * Maps a user's data location to a per-user database file under the resolver's root directory. The
 * layout is userdata, then the username token, the website label and the website user id. The
 * static helpers build the matching URI or directory, and toLookupKey turns a website URL into a
 * single label segment. resolveFile consumes the first three path segments and returns user.db
 * inside that directory, creating the directory and moving a legacy file in on first use.
 */
package com.eldatec.aars.auth;

import android.net.Uri;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.FileResolver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@ApiImpl(api = FileResolver.class, name = "userdata")
public class UserDataStore implements FileResolver {

    // Joins scheme, host, path segments and targetLookupKey with "."
    public static String toLookupKey(String host) {
        if (host == null) {
            throw new IllegalArgumentException();
        }
        Uri uri = Uri.parse(host);
        List<String> segments = new ArrayList<>();
        host = uri.getScheme();
        if (host != null && !host.isEmpty()) segments.add(host);
        host = uri.getHost();
        if (host != null && !host.isEmpty()) segments.add(host);
        segments.addAll(uri.getPathSegments());
        host = uri.getQueryParameter("targetLookupKey");
        if (host != null && !host.isEmpty()) segments.add(host);
        Iterator<?> it = segments.iterator();
        if (it == null) {
            return null;
        }
        if (!it.hasNext()) {
            return "";
        }
        Object element = it.next();
        if (!it.hasNext()) {
            return element != null ? element.toString() : "";
        }
        StringBuilder buffer = new StringBuilder(256);
        if (element != null) {
            buffer.append(element.toString());
        }
        while (it.hasNext()) {
            if ("." != null) {
                buffer.append(".");
            }
            element = it.next();
            if (element != null) {
                buffer.append(element.toString());
            }
        }
        return buffer.toString();
    }


    /**
     * Produces parent/userdata/token/label/signature. Each part must be non-empty or
     * IllegalArgumentException is thrown; a null part throws NullPointerException from isEmpty.
     */
    public static Uri buildUserUri(Uri parentURI, String token, String label, String signature) {
        if (token.isEmpty()) {
            throw new IllegalArgumentException("username is empty!");
        }
        if (label.isEmpty()) {
            throw new IllegalArgumentException("website is empty!");
        }
        if (signature.isEmpty()) {
            throw new IllegalArgumentException("website user id is empty!");
        }
        Uri baseUri = Uri.withAppendedPath(parentURI, "userdata");
        Uri userUri = Uri.withAppendedPath(baseUri, token);
        Uri storageUri = Uri.withAppendedPath(userUri, label);
        return Uri.withAppendedPath(storageUri, signature);
    }

    public static Uri buildUserUriById(Uri baseUri, String username, String website, UUID websiteUserId) {
        // The website URL becomes its lookup key, so two websites with the same key share a data
        // location; websiteUserId must be non-null.
        return buildUserUri(baseUri, username, UserDataStore.toLookupKey(website), websiteUserId.toString());
    }

    /**
     * Builds the same layout on disk, with the same checks on its three parts.
     */
    public static File ensureUserDir(File baseDir, String token, String label, String signature) throws IOException {
        if (token.isEmpty()) {
            throw new IllegalArgumentException("username is empty!");
        }
        if (label.isEmpty()) {
            throw new IllegalArgumentException("website is empty!");
        }
        if (signature.isEmpty()) {
            throw new IllegalArgumentException("website user id is empty!");
        }
        File dataDir = new File(baseDir, "userdata");
        File userDir = new File(dataDir, token);
        File websiteDir = new File(userDir, label);
        File userIdDir = new File(websiteDir, signature);
        if (!userIdDir.exists()) {
            // mkdirs can return false when another caller creates the directory at the same
            // moment. So up to three attempts are made, yielding between them, and the loop stops
            // as soon as the directory exists.
            for (int i = 0; !userIdDir.exists() && i < 3
                    && !userIdDir.mkdirs(); ++i) {
                Thread.yield();
            }
            if (!userIdDir.exists()) {
                throw new IOException("Can't create directory: " + userIdDir.getPath());
            }
            // Runs only when the directory was just created, so a legacy
            // baseDir/data/token/label/signature.db file is moved in as user.db once, and an
            // existing directory is never migrated again.
            File oldDir = new File(baseDir, "data");
            oldDir = new File(oldDir, token);
            oldDir = new File(oldDir, label);
            oldDir = new File(oldDir, signature + ".db");
            if (oldDir.exists()) {
                oldDir.renameTo(new File(userIdDir, "user.db"));
            }
        }
        return userIdDir;
    }

    @Override
    public File resolveFile(DatabaseResolver resolver, Uri uri, List<String> segments) throws IOException {
        // Fewer than three segments cannot name a user, so the URI is rejected with IOException.
        if (segments.size() < 3) {
            throw new IOException(uri.toString() + " is not a user uri!");
        }
        // remove(0) consumes segments from the caller's list and leaves any beyond the third in
        // place. Example: [u, key, id] resolves to root/userdata/u/key/id/user.db.
        String token = segments.remove(0);
        String label = segments.remove(0);
        String signature = segments.remove(0);
        File userDir = UserDataStore.ensureUserDir(resolver.getRootDir(), token, label, signature);
        return new File(userDir, "user.db");
    }
}
