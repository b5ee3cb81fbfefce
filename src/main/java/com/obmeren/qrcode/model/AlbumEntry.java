package com.obmeren.qrcode.model;

import java.util.ArrayList;

/**
 * A folder holding images: its name, its path and its images, newest first.
 */
public class AlbumEntry {
    private final String name;
    private final String path;
    /**
     * getImages returns this list itself. AlbumLoader appends to it in query order, which keeps
     * the newest image first.
     */
    private final ArrayList<CodeFile> images = new ArrayList<CodeFile>();

    public AlbumEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public ArrayList<CodeFile> getImages() {
        return images;
    }
}
