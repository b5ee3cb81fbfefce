/*
 * Stand-in for the zxing scanner application's result button listener (that application is not
 * published as a library): a click runs the handler's action at one index.
 */
package com.google.zxing.client.android.result;

import android.view.View;

public final class ResultButtonListener implements View.OnClickListener {
    private final ResultHandler resultHandler;
    private final int index;

    public ResultButtonListener(ResultHandler resultHandler, int index) {
        this.resultHandler = resultHandler;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        resultHandler.handleButtonPress(index);
    }
}
