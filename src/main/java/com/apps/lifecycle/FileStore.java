package com.apps.lifecycle;

import java.io.File;
import java.io.IOException;

/**
 * Resolves stored files by directory, name and id, and copies between locations.
 */
public interface FileStore {
    File get(String fileDir, String fileName, String fileId) throws IOException;

    void copyTo(String from, String to) throws IOException;
}
