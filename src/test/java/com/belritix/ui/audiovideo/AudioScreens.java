package com.belritix.ui.audiovideo;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the Sonos and multiroom tests share: the player's control, its dialogs, their rows and option lists. */
public final class AudioScreens {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private AudioScreens() {
    }

    /** Taps the player's small widget in the room's device strip; its control opens. */
    public static <T extends SmallWidgetControl> T openControl(final Project project, final String deviceKey, Class<T> type) {
        final ViewGroup strip = project.findViewById(R.id.llEquipement);
        final SmallWidgetDisp[] widget = new SmallWidgetDisp[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View v = strip.getChildAt(i);
                    // The widget is matched by its device key, not by its place in the strip.
                    if (v instanceof SmallWidgetDisp && deviceKey.equals(((SmallWidgetDisp) v).getDevice().getDevice_key())) {
                        widget[0] = (SmallWidgetDisp) v;
                        return true;
                    }
                }
                return false;
            }
        });
        widget[0].performClick();
        // Posted work must run so the fragment's current control is set before it is read.
        ShadowLooper.idleMainLooper();
        SmallWidgetControl control = project.getCurrentFragment().getCurrentSmallWidgetControl();
        // On a mismatch, the message names the control that did open.
        assertTrue(String.valueOf(control), type.isInstance(control));
        return type.cast(control);
    }

    /** The dialog fragment the control opened in its dialog container. */
    static <T extends Fragment> T dialog(final Project project, final Class<T> type) {
        final Fragment[] found = new Fragment[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                found[0] = project.getSupportFragmentManager().findFragmentById(R.id.flDialogContainer);
                return type.isInstance(found[0]) && found[0].getView() != null;
            }
        });
        return type.cast(found[0]);
    }

    /** Waits for the row showing this title, then taps it. */
    static void click(RecyclerView list, String title) {
        // The tap goes to the row's rlContainer, which holds the click listener rather than the
        // item view.
        row(list, R.id.tvTitle, title).itemView.findViewById(R.id.rlContainer).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row whose text view (by id) starts with this text, once the list shows it. */
    static RecyclerView.ViewHolder row(final RecyclerView list, final int textId, final String text) {
        final RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Layout is repeated on each poll, because rows exist and are bound only after a
                // layout.
                layout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                    TextView label = (TextView) holder.itemView.findViewById(textId);
                    if (label != null && label.getText().toString().startsWith(text)) {
                        found[0] = holder;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * Lays the view out now, at its own size once it has one (Robolectric lays out no dialog window,
     * and a list's rows wait for the next frame after a change), so its rows exist and are bound.
     */
    static <T extends View> T layout(T view) {
        // A view with no size yet is laid out at 1024×2048, and an exact spec forces that size.
        int width = view.getWidth() > 0 ? view.getWidth() : 1024;
        int height = view.getHeight() > 0 ? view.getHeight() : 2048;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // The left and top stay where they are; only the size changes.
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + height);
        return view;
    }

    /** The list of the options dialog shown last (the app's dialogs are of both AlertDialog kinds). */
    static ListView options() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the platform and the support AlertDialog are handled.
        return layout(dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView());
    }

    /** Picks the entry of the options dialog shown last that reads this label. */
    static void choose(String label) {
        ListView items = options();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are compared by their string form.
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // The child at index i is taken to be the row at position i, and the position also
                // serves as the id.
                items.performItemClick(items.getChildAt(i), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // If no entry reads the label, the test fails here.
        throw new AssertionError("no option " + label);
    }
}
