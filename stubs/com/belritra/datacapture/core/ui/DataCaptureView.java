// Stand-in for the barcode-scanning SDK com.belritra.datacapture (a renamed outside SDK, only partly
// in the tree, that no registry here serves): a plain stand-in for the camera scanning SDK. Its
// licence check stays in force: no key is valid here, so the context reports an invalid status
// and nothing is recognised.
// The view that shows the context's frames and overlays. When the context's licence is not
// valid it shows the status message instead, as the SDK does.
package com.belritra.datacapture.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belritra.datacapture.core.capture.DataCaptureContext;

public class DataCaptureView extends FrameLayout {
    private DataCaptureContext dataCaptureContext;
    private final TextView statusText;

    protected DataCaptureView(Context context, DataCaptureContext dataCaptureContext) {
        super(context);
        setBackgroundColor(Color.BLACK);
        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        statusText.setGravity(Gravity.CENTER);
        addView(statusText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setDataCaptureContext(dataCaptureContext);
    }

    public static DataCaptureView newInstance(Context context, DataCaptureContext dataCaptureContext) {
        return new DataCaptureView(context, dataCaptureContext);
    }

    public DataCaptureContext getDataCaptureContext() {
        return dataCaptureContext;
    }

    public void setDataCaptureContext(DataCaptureContext dataCaptureContext) {
        this.dataCaptureContext = dataCaptureContext;
        if (dataCaptureContext != null && !dataCaptureContext.getStatus().isValid()) {
            statusText.setText(dataCaptureContext.getStatus().getMessage());
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    public void addOverlay(DataCaptureOverlay overlay) {
        if (overlay instanceof View && ((View) overlay).getParent() == null) {
            addView((View) overlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void removeOverlay(DataCaptureOverlay overlay) {
        if (overlay instanceof View) {
            removeView((View) overlay);
        }
    }
}
