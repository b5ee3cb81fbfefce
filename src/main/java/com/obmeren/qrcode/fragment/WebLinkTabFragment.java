package com.obmeren.qrcode.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obmeren.qrcode.R;

/**
 * The "WebLink" tab: the text generator with its label naming a web link.
 */
public class WebLinkTabFragment extends WebLinkQrFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super sets the label to "Text" first, so this call must come before the override.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.wlqc_TextLbl)).setText("Web Link");
    }
}
