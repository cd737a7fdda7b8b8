package com.belritix.designstudiolib.helpers.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belritix.model.page.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Shows every static page of its adapter at once, stacked in the project's order. A static page
 * that comes before the current page in that order is drawn in this view, which the layout places
 * under the room pager; one that comes after it is moved to the front container, placed over the
 * room pager. A static page that is not visible shows only while it is the current hidden page.
 */
public class StaticViewPager extends FrameLayout {

    /**
     * One static page held by the pager: its position in the adapter and its key. The adapter's
     * getItemPosition receives this object.
     */
    public static class ItemInfo {
        public int position;
        public String page_key;
        Object object;
    }

    private StaticFragmentStatePagerAdapter adapter;
    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private RelativeLayout frontContainer;
    private int currentOrder;
    private String currentHiddenPage;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    /**
     * Fragment views arrive after their transaction; each one is placed once it is attached.
     */
    private final Runnable arrangeRunnable = new Runnable() {
        @Override
        public void run() {
            arrange();
        }
    };

    public StaticViewPager(Context context) {
        this(context, null);
    }

    public StaticViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                post(arrangeRunnable);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    public void setFrontContainer(RelativeLayout frontContainer) {
        this.frontContainer = frontContainer;
    }

    public void setAdapter(StaticFragmentStatePagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (ItemInfo info : items) {
                destroyItem(info);
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    /**
     * Sets the order of the page shown under the static pages.
     *
     * @param order   the current page's order in the project
     * @param pageKey the current page's key (the adapter picks the static pages that apply to it)
     */
    public void setCurrentOrder(int order, String pageKey) {
        currentOrder = order;
        arrange();
    }

    /**
     * Shows the hidden static page with this key, or none for null.
     */
    public void setCurrentHiddenPage(String pageKey) {
        currentHiddenPage = pageKey;
        arrange();
    }

    /**
     * The static overlays in the front container follow this view's visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (frontContainer != null) {
            frontContainer.setVisibility(visibility);
        }
    }

    /**
     * Brings the items in line with the adapter: pages gone are destroyed, moved ones take their
     * new position and new ones are instantiated.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        adapter.startUpdate(this);
        for (Iterator<ItemInfo> iterator = items.iterator(); iterator.hasNext(); ) {
            ItemInfo info = iterator.next();
            int newPosition = adapter.getItemPosition(info);
            if (newPosition == PagerAdapter.POSITION_NONE) {
                iterator.remove();
                destroyItem(info);
            } else if (newPosition != PagerAdapter.POSITION_UNCHANGED) {
                info.position = newPosition;
            }
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            boolean found = false;
            for (ItemInfo info : items) {
                found |= info.position == position;
            }
            if (!found) {
                ItemInfo info = new ItemInfo();
                info.position = position;
                info.page_key = adapter.getPageObject(position).getPageKey();
                info.object = adapter.instantiateItem(this, position);
                items.add(info);
            }
        }
        adapter.finishUpdate(this);
        arrange();
    }

    /**
     * A view moved to the front container comes back here first, so that its fragment's removal
     * takes it away.
     */
    private void destroyItem(ItemInfo info) {
        View view = ((Fragment) info.object).getView();
        if (view != null && view.getParent() != null && view.getParent() != this) {
            ((ViewGroup) view.getParent()).removeView(view);
            addView(view);
        }
        adapter.destroyItem(this, info.position, info.object);
    }

    /**
     * Puts each static page's view behind or in front of the room pages, lower orders first, and
     * shows or hides it.
     */
    private void arrange() {
        if (adapter == null) {
            return;
        }
        ArrayList<ItemInfo> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo first, ItemInfo second) {
                return adapter.getPageObject(first.position).getOrderView() - adapter.getPageObject(second.position).getOrderView();
            }
        });
        for (ItemInfo info : sorted) {
            View view = ((Fragment) info.object).getView();
            if (view == null || view.getParent() == null) {
                continue;
            }
            Page page = adapter.getPageObject(info.position);
            ViewGroup target = page.getOrderView() > currentOrder && frontContainer != null ? frontContainer : this;
            if (view.getParent() != target) {
                ((ViewGroup) view.getParent()).removeView(view);
                target.addView(view);
            }
            view.bringToFront();
            view.setVisibility(page.isVisible() || page.getPageKey().equalsIgnoreCase(currentHiddenPage) ? VISIBLE : GONE);
        }
    }
}
