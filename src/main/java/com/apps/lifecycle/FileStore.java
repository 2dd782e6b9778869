package com.apps.lifecycle;

import java.io.File;
import java.io.IOException;

/**
 * Resolves stored files by directory, name and id, and deletes them.
 */
public interface FileStore {
    File get(String fileDir, String fileName, String fileId) throws IOException;

    void delete(String fileDir, String fileName) throws IOException;
}
