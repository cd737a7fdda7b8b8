package com.belritix.designstudiolib.business.history;

import android.graphics.Paint;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.XYPlot;

/**
 * Line formatter drawn by MyLineAndPointRenderer. Besides the vertex dot, each point gets a ring
 * painted with the stroke paint, in the vertex colour.
 */
public class MyLineAndPointFormatter extends LineAndPointFormatter {

    private Paint strokePaint;

    public MyLineAndPointFormatter(Integer lineColor, Integer vertexColor, Integer fillColor, PointLabelFormatter plf) {
        super(lineColor, vertexColor, fillColor, plf);
        if (vertexColor != null) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(vertexColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(PixelUtils.dpToPix(1));
        }
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    @Override
    public Class<? extends SeriesRenderer> getRendererClass() {
        return MyLineAndPointRenderer.class;
    }

    @Override
    public SeriesRenderer getRendererInstance(XYPlot plot) {
        return new MyLineAndPointRenderer(plot);
    }
}
