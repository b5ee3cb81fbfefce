package com.obmeren.qrcode.model;

import java.io.Serializable;

/**
 * One image file of an album; its Uri is the plain file path.
 */
public class CodeFile implements Serializable {
    private final String path;

    public CodeFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return path;
    }
}
