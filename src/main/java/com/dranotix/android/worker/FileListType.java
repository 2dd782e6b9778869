package com.dranotix.android.worker;

import com.apps.lifecycle.TypeReference;

import java.util.List;

/**
 * Keeps List<SharedFile> at runtime so JsonCodec can build typed entries.
 */
public class FileListType extends TypeReference<List<SharedFile>> {
}
