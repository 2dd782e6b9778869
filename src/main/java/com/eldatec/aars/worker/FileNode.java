/*
 * Plain holder for a file-tree entry's path, parent, name, directory flag and type string, exposed
 * through getters and setters. The type starts as "type_folder" until setType changes it, and this
 * holds even when directory is false.
 */
package com.eldatec.aars.worker;

public class FileNode {
    public String path;
    public String parent;
    public boolean directory;
    public String name;
    public String type = "type_folder";

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isDirectory() {
        return directory;
    }
}
