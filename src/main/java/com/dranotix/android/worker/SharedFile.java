package com.dranotix.android.worker;

/**
 * One entry of a shared-files listing (GET <site>/files/<type>/...): a file or folder. checked is the
 * row's selection in the list and is not sent by the server.
 */
public class SharedFile {
    public String name;
    public String label;
    public String path;
    public boolean file;
    public String lastModifiedTime;
    public transient boolean checked;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public boolean isFile() {
        return file;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
