package com.obmeren.qrcode.util;

import com.obmeren.qrcode.App;

public final class GridUtils {
    /** Columns of the album grid (fragment_album). */
    private static final int COLUMNS = 3;

    private GridUtils() {
    }

    /** Width of one square grid cell: the screen width shared by the columns. */
    public static int getItemWidth() {
        // Integer division drops the remainder, e.g. 1080 gives 360 and 1081 also gives 360.
        return App.getInstance().getScreenWidth() / COLUMNS;
    }
}
