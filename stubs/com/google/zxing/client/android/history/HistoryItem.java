/*
 * Stand-in for the zxing scanner application's history entry (that application is not published
 * as a library): a stored result with its kind and image path.
 */
package com.google.zxing.client.android.history;

import com.google.zxing.Result;

public final class HistoryItem {
    private final Result result;
    private final String generated;
    private final String imagePath;

    HistoryItem(Result result, String generated, String imagePath) {
        this.result = result;
        this.generated = generated;
        this.imagePath = imagePath;
    }

    public Result getResult() {
        return result;
    }

    /** The type of a generated entry ("2"); null for a scanned one. */
    public String getType() {
        return generated;
    }

    /** The path of the entry's image, or null. */
    public String getImagePath() {
        return imagePath;
    }
}
