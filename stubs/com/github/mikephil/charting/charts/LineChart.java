// Stand-in for MPAndroidChart's LineChart (com.github.PhilJay:MPAndroidChart, which no registry
// here serves): a view that scales its data sets into the view and draws them as polylines with
// the axes' limit lines. No touch gestures, animation or value labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    protected ViewPortHandler mViewPortHandler;
    protected XAxisRenderer mXAxisRenderer;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Description mDescription;
    protected Legend mLegend;
    protected LineData mData;
    private Paint linePaint;
    private Paint limitPaint;
    private Paint textPaint;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mViewPortHandler = new ViewPortHandler();
        mXAxisRenderer = new XAxisRenderer(new Transformer(mViewPortHandler));
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mDescription = new Description();
        mLegend = new Legend();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        limitPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Recomputes the view port and the value-to-pixel mapping from the current data. */
    public void notifyDataSetChanged() {
        float pad = Utils.convertDpToPixel(8f);
        mViewPortHandler.setContentRect(getPaddingLeft() + pad, getPaddingTop() + pad,
                getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        float[] bounds = mData == null ? null : mData.getBounds();
        if (bounds != null) {
            float yMin = bounds[2];
            float yMax = bounds[3];
            for (LimitLine line : mAxisLeft.getLimitLines()) {
                yMin = Math.min(yMin, line.getLimit());
                yMax = Math.max(yMax, line.getLimit());
            }
            mXAxisRenderer.getTransformer().prepareMatrixValuePx(bounds[0], bounds[1] - bounds[0], yMax - yMin, yMin);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        notifyDataSetChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getBounds() == null) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(Utils.convertDpToPixel(12f));
            canvas.drawText("No chart data available.", getWidth() / 4f, getHeight() / 2f, textPaint);
            return;
        }
        Transformer transformer = mXAxisRenderer.getTransformer();
        if (mXAxis.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, mXAxis, true);
        }
        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, mAxisLeft, false);
        }
        float[] pt = new float[2];
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                pt[0] = e.getX();
                pt[1] = e.getY();
                transformer.pointValuesToPixel(pt);
                if (first) {
                    path.moveTo(pt[0], pt[1]);
                    first = false;
                } else {
                    path.lineTo(pt[0], pt[1]);
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            canvas.drawPath(path, linePaint);
        }
        if (!mXAxis.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, mXAxis, true);
        }
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, mAxisLeft, false);
        }
    }

    private void drawLimitLines(Canvas canvas, AxisBase axis, boolean vertical) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] pt = new float[2];
        for (LimitLine line : axis.getLimitLines()) {
            pt[0] = line.getLimit();
            pt[1] = line.getLimit();
            mXAxisRenderer.getTransformer().pointValuesToPixel(pt);
            limitPaint.setColor(line.getLineColor());
            limitPaint.setStrokeWidth(Utils.convertDpToPixel(line.getLineWidth()));
            textPaint.setColor(line.getTextColor());
            textPaint.setTextSize(Utils.convertDpToPixel(line.getTextSize()));
            String label = line.getLabel() == null ? "" : line.getLabel();
            boolean right = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                    || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
            if (vertical) {
                canvas.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), limitPaint);
                float x = right ? pt[0] + 4f : pt[0] - 4f - textPaint.measureText(label);
                float y = top ? mViewPortHandler.contentTop() + textPaint.getTextSize() : mViewPortHandler.contentBottom() - 4f;
                canvas.drawText(label, x, y, textPaint);
            } else {
                canvas.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], limitPaint);
                float x = right ? mViewPortHandler.contentRight() - textPaint.measureText(label) : mViewPortHandler.contentLeft();
                float y = top ? pt[1] - 4f : pt[1] + textPaint.getTextSize();
                canvas.drawText(label, x, y, textPaint);
            }
        }
    }
}
