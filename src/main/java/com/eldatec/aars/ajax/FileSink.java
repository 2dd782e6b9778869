/*
 * Writes an HTTP response body to a file, keeping the open FileOutputStream in a holder shared
 * with the caller so that the caller can close it if the transfer stops early. open creates the
 * stream, write appends to it, and close closes it and clears the holder. write relies on open
 * having run first.
 */
package com.eldatec.aars.ajax;

import com.apps.lifecycle.Holder;
import com.apps.lifecycle.HttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSink implements HttpClient.BodyWriter {
    public final Holder holder;

    public FileSink(Holder holder, File file) {
        this.holder = holder;
        this.file = file;
    }

    @Override
    public void open(HttpClient.HttpHeaders2 headers, int statusCode, String fileName, Long contentLength) throws FileNotFoundException {
        // FileOutputStream(File) truncates any existing content of the file.
        this.holder.set(new FileOutputStream(this.file));
    }

    @Override
    public void close() throws IOException {
        FileOutputStream outputStream = (FileOutputStream) this.holder.get();
        if (outputStream != null) {
            outputStream.close();
            this.holder.set(null);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        ((FileOutputStream) this.holder.get()).write(buffer, offset, count);
    }

    public final File file;
}
