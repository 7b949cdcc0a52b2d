// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, which no registry here serves):
// the x-axis renderer, holding the transformer the chart draws with.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.utils.Transformer;

public class XAxisRenderer {
    protected final Transformer mTrans;

    public XAxisRenderer(Transformer trans) {
        mTrans = trans;
    }

    public Transformer getTransformer() {
        return mTrans;
    }
}
