package com.belritix.ui.scenario;

import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Keeps the title of the current section pinned at the top of the list while its header row is
 * scrolled out; the next section's header row pushes it up. The section header rows are items
 * of the list: the decoration adds no space.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    public interface SectionCallback {
        /**
         * True when the item at this position is a section header row.
         */
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }

    private final int headerHeight;
    private final boolean sticky;
    private final SectionCallback sectionCallback;
    private TextView headerView;

    public StickyHeaderItemDecoration(int headerHeight, boolean sticky, SectionCallback sectionCallback) {
        this.headerHeight = headerHeight;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // With sticky off or an empty list, nothing is pinned.
        if (!sticky || parent.getChildCount() == 0) {
            return;
        }

        View topChild = parent.getChildAt(0);
        int topPosition = parent.getChildAdapterPosition(topChild);
        // The top row can have no adapter position while items change; that frame draws no title.
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // A header row still fully shown needs no copy.
        if (sectionCallback.isSection(topPosition) && topChild.getTop() >= 0) {
            return;
        }

        int sectionPosition = topPosition;
        // The section is found by walking back from the top row to the nearest header row. With no
        // header above, no title is drawn.
        while (sectionPosition >= 0 && !sectionCallback.isSection(sectionPosition)) {
            sectionPosition--;
        }
        if (sectionPosition < 0) {
            return;
        }
        CharSequence title = sectionCallback.getSectionHeader(sectionPosition);
        if (TextUtils.isEmpty(title)) {
            return;
        }

        // The next header row, when it reaches the pinned title, pushes it up.
        int offset = 0;
        // The loop starts at 1 because child 0 is the top row already handled.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && sectionCallback.isSection(position)) {
                // For example, with headerHeight 48 and the next header row's top at 30, the
                // offset is -18, so the pinned title ends where that row starts.
                if (child.getTop() < headerHeight) {
                    offset = child.getTop() - headerHeight;
                }
                // Only the first header row below the top one can reach the pinned title.
                break;
            }
        }

        TextView header = getHeaderView(parent);
        header.setText(title);
        // The header view is never attached to a layout, so it must be measured and laid out by
        // hand before it can draw.
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, parent.getWidth(), headerHeight);

        // The save/restore pair keeps the translation from affecting other drawing on this canvas.
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }

    private TextView getHeaderView(RecyclerView parent) {
        // A single TextView is made once and reused on every frame.
        if (headerView == null) {
            headerView = new TextView(parent.getContext());
            headerView.setGravity(Gravity.CENTER_VERTICAL);
            headerView.setTextColor(Color.WHITE);
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            headerView.setBackgroundColor(0xFF263238);
            int padding = headerHeight / 2;
            headerView.setPadding(padding, 0, padding, 0);
        }
        return headerView;
    }
}
