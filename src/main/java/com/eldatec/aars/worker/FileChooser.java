package com.eldatec.aars.worker;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog that browses folders below a root: ".." goes up (never above the root), a folder
 * opens, and a file (when files are selectable) is handed to the listener, which closes the
 * dialog. With files not selectable, OK hands on the folder shown.
 */
public class FileChooser {

    public interface OnFileSelectedListener {
        void onFileSelected(String path);
    }

    public final Context context;
    public final OnFileSelectedListener listener;
    public File root = new File("/");
    public File current;
    public boolean selectFiles;
    public AlertDialog dialog;

    public FileChooser(Context context, OnFileSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setRootPath(String path) {
        root = new File(path);
    }

    public void setSelectFiles(boolean selectFiles) {
        this.selectFiles = selectFiles;
    }

    public void show() {
        open(current != null ? current : root);
    }

    /** The entries shown for a folder: ".." below the root, then folders, then files, by name. */
    public List<File> entries(File folder) {
        List<File> list = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                if (f.isDirectory() || selectFiles) list.add(f);
            }
        }
        if (!folder.equals(root)) list.add(0, folder.getParentFile());
        return list;
    }

    public void open(File folder) {
        current = folder;
        List<File> list = entries(folder);
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            File f = list.get(i);
            names[i] = f.equals(folder.getParentFile()) && !folder.equals(root) && i == 0 ? ".."
                    : f.isDirectory() ? f.getName() + "/" : f.getName();
        }
        if (dialog != null) dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(folder.getAbsolutePath())
                .setItems(names, (d, which) -> choose(list.get(which)))
                .setNegativeButton(android.R.string.cancel, null);
        if (!selectFiles) {
            builder.setPositiveButton(android.R.string.ok, (d, w) -> listener.onFileSelected(folder.getAbsolutePath()));
        }
        dialog = builder.show();
    }

    public void choose(File file) {
        if (file.isDirectory()) {
            open(file);
        } else {
            dialog.dismiss();
            listener.onFileSelected(file.getAbsolutePath());
        }
    }
}
