/*
 * Draws a header layout containing a floating action button on top of a RecyclerView's items.
 * onDrawOver inflates the header on the first draw, measures it to the list's width, and measures
 * it again whenever that width changes. On each frame it asks the callback whether to draw, then
 * places the header headerOffset below the first item while adapter position 0 is on screen, or
 * headerOffset below the top otherwise. The header is only painted onto the canvas and never added
 * to the view hierarchy, so it takes no touch input here.
 */
package com.belritix.ui.scenario;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.commonresourceslib.R;

/**
 * Draws a header view over the list while {@link SectionCallback#isVisible()} returns true,
 * placed below the first item while that item is on screen.
 */
public class FabHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private View headerView;
    private FloatingActionButton fab;
    private final int headerOffset;
    private final SectionCallback sectionCallback;

    public FabHeaderItemDecoration(int headerOffset,
                                   @NonNull SectionCallback sectionCallback) {
        this.headerOffset = headerOffset;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        if (headerView == null) {
            headerView = inflateHeaderView(parent);
            fab = (FloatingActionButton) headerView.findViewById(R.id.mFab);
            fixLayoutSize(headerView, parent);
        }

        // A width change, such as after rotation, would otherwise leave the header measured to the
        // old width.
        if (parent.getWidth() != headerView.getWidth())
            fixLayoutSize(headerView, parent);

        if (!sectionCallback.isVisible() || parent.getChildCount() <= 0)
            return;

        View topChild = parent.getChildAt(0);
        int topChildPosition = parent.getChildAdapterPosition(topChild);

        // Example: first item at position 0 with top -20, height 100 and headerOffset 16 gives 100
        // - 20 + 16 = 96.
        int topOffset = topChildPosition == 0 ? (topChild.getHeight() + topChild.getTop() + headerOffset) : headerOffset;

        drawHeader(canvas, topOffset, headerView);
    }

    private void drawHeader(Canvas c, int topOffset, View header) {
        // Save and restore keep the translation from shifting anything drawn after the header.
        c.save();
        // Negative offsets are clamped to 0, so the header is never drawn above the top of the
        // list.
        c.translate(0, Math.max(0, topOffset));
        header.draw(c);
        c.restore();
    }

    private View inflateHeaderView(RecyclerView parent) {
        // Passing the parent with attachToRoot false gives the header layout params of the
        // parent's type without adding it as a child.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenario_task_header_fab, parent, false);
    }

    /**
     * Measures the header view to make sure its size is greater than 0 and will be drawn
     */
    private void fixLayoutSize(View view, ViewGroup parent) {
        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Height is unspecified so the header takes its natural height instead of being stretched
        // to the list.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Laid out at the origin because drawHeader moves the canvas to the header's position.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    public interface SectionCallback {
        boolean isVisible();
    }
}
