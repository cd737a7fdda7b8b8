/*
 * Draws one XY series as line segments with optional dots, rings and text labels, mapping each x/y
 * value to canvas pixels from the plot's calculated bounds. A first pass builds and renders paths
 * and remembers each drawable point with its series index. A second pass draws vertices and labels
 * on top of the lines. A null x or y breaks the line so the gap stays open. The formatter must be
 * a MyLineAndPointFormatter, because its stroke paint is read through a cast.
 */
package com.belritix.designstudiolib.business.history;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import java.util.ArrayList;

/**
 * Draws line points for XY plots.
 */
public class MyLineAndPointRenderer extends LineAndPointRenderer<MyLineAndPointFormatter> {

    public MyLineAndPointRenderer(XYPlot plot) {
        super(plot);
    }

    @Override
    protected void drawSeries(Canvas canvas,
                              RectF plotArea,
                              XYSeries series,
                              LineAndPointFormatter formatter) {
        Path path = null;
        PointF lastPoint = null;
        PointF firstPoint = null;

        final Paint linePaint = formatter.getLinePaint();
        // Holds only points with both coordinates, each paired with its series index so labels can
        // still ask the labeler for the right item.
        ArrayList<Pair<PointF, Integer>> vertices = new ArrayList<Pair<PointF, Integer>>(series.size());
        for(int i = 0; i < series.size(); i++) {
            PointF thisPoint;
            Number y = series.getY(i);
            Number x = series.getX(i);
            if(y == null || x == null) {
                thisPoint = null;
            } else {
                thisPoint = ValPixConverter.valToPix(x, y, plotArea, getPlot().getCalculatedMinX(), getPlot().getCalculatedMaxX(), getPlot().getCalculatedMinY(), getPlot().getCalculatedMaxY());
                vertices.add(new Pair<PointF, Integer>(thisPoint, i));
            }

            // With no line paint every point takes the else branch, where lastPoint stays null, so
            // no path is built or rendered.
            if(linePaint != null && thisPoint != null) {
                if (firstPoint == null) {
                    path = new Path();
                    path.moveTo(thisPoint.x, thisPoint.y);
                    firstPoint = thisPoint;
                }
                if (lastPoint != null) {
                    appendToPath(path, thisPoint, lastPoint);
                }
                lastPoint = thisPoint;
            } else {
                // a missing point ends the current segment
                if (lastPoint != null) {
                    // Example: y values 5, null, 7, 8 render a one-point path for index 0 here,
                    // then start a new path at index 2 that gets index 3 appended and is rendered
                    // after the loop.
                    renderPath(canvas, plotArea, path, firstPoint, lastPoint, formatter);
                }
                lastPoint = null;
                firstPoint = null;
            }
        }

        // Renders the last open segment, which no null point has closed.
        if(linePaint != null && firstPoint != null) {
            renderPath(canvas, plotArea, path, firstPoint, lastPoint, formatter);
        }

        final Paint vertexPaint = formatter.getVertexPaint();
        // Throws ClassCastException if the formatter is not a MyLineAndPointFormatter.
        final Paint strokeVertexPaint = ((MyLineAndPointFormatter)formatter).getStrokePaint();
        final PointLabelFormatter plf = formatter.getPointLabelFormatter();
        if(vertexPaint != null || plf != null) {
            for (Pair<PointF, Integer> p : vertices) {
                final PointLabeler pl = formatter.getPointLabeler();
                if (vertexPaint != null) {
                    canvas.drawPoint(p.first.x, p.first.y, vertexPaint);
                }
                // Rings use a fixed 4 pixel radius and, like dots, are drawn only when a vertex
                // paint or a label formatter exists.
                if (strokeVertexPaint != null) {
                    canvas.drawCircle(p.first.x, p.first.y, 4f, strokeVertexPaint);
                }
                if (plf != null && pl != null) {
                    // The label text comes from the labeler using the original series index and is
                    // placed hOffset and vOffset pixels from the point.
                    canvas.drawText(pl.getLabel(series, p.second), p.first.x + plf.hOffset, p.first.y + plf.vOffset, plf.getTextPaint());
                }
            }
        }
    }
}
