/*
 * Drives the kitchen's multiroom player control, DEVC_14, through its explorer, queue and groups
 * dialogs, and checks each result in the box model and on screen. setUp logs in, starts Project,
 * selects page 1 and picks the audio category by its icon. It then opens the player's control and
 * keeps it in the control field, which the tests read for the play state and the coordinator. The
 * tests reach rows and option entries through AudioScreens. They poll the model tables for the
 * outcome: DEMOFeedback for the player's states, and BoxQueue, BoxFavorite, BoxPlaylist and
 * BoxGroup for the rest. Every request is followed by a waitFor, because the box answers on later
 * looper turns.
 */
package com.belritix.ui.audiovideo;

import static com.belritix.ui.audiovideo.AudioScreens.choose;
import static com.belritix.ui.audiovideo.AudioScreens.click;
import static com.belritix.ui.audiovideo.AudioScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.audiovideo.SmallMultiroomPhoneControl;
import com.belritix.designstudiolib.business.device.DeviceCategory;
import com.belritix.ui.audiovideo.multiroom.ExplorerDialog;
import com.belritix.ui.audiovideo.multiroom.GroupsDialog;
import com.belritix.ui.audiovideo.multiroom.PlaylistDialog;
import com.belritix.ui.audiovideo.multiroom.PlaylistDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import core.LocaleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import model.audiovideo.multiroom.MediaDescriptor;
import model.device.DeviceCategoryEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.box.Soap;

/**
 * The kitchen's multiroom player, opened from the kitchen page's audio devices as a user opens
 * it: its play button plays and pauses, its explorer plays from the sources (library, inputs,
 * radio), keeps the favourites and renames and deletes the playlists, its queue dialog plays,
 * removes, saves and clears the queue, and its groups dialog groups players and picks the group
 * controlled; each request is checked in the box's model and each answer on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class MultiroomTest extends BoxTest {

    /**
     * PLAYER is the device key used in every model lookup on the player's rows.
     */
    private static final String PLAYER = "DEVC_14";

    private SmallMultiroomPhoneControl control;

    @Before
    public void setUp() throws Exception {
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
        controller = Robolectric.buildActivity(Project.class).setup();
        final Project project = controller.get();
        final ViewPager pager = project.findViewById(R.id.pager);
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // More than one page is needed for index 1 to exist.
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
            }
        });
        // a swipe to the kitchen's page ends with it selected; Robolectric draws no frame, so it is selected without the settle animation
        pager.setCurrentItem(1, false);
        // the kitchen holds more than six devices: its category bar shows the audio ones
        final ViewGroup categories = project.findViewById(R.id.llLeftRoom);
        // The category buttons are recognised by the resource id of their drawable, compared with
        // the audio category's image resource.
        final int audio = DeviceCategory.create(DeviceCategoryEnum.AUDIOVIDEO).getImageResourceId();
        final View[] category = new View[1];
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (int i = 0; i < categories.getChildCount(); i++) {
                    ImageButton icon = categories.getChildAt(i).findViewById(R.id.ivCategory);
                    // An icon without a drawable would fail here, so the poll relies on each
                    // category having one.
                    if (shadowOf(icon.getDrawable()).getCreatedFromResId() == audio) {
                        category[0] = categories.getChildAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        category[0].performClick();
        // The control only lists the kitchen's audio devices after the category click, which is
        // why openControl runs last.
        control = AudioScreens.openControl(project, PLAYER, SmallMultiroomPhoneControl.class);
    }

    @Test
    public void sourcesPlayALibraryTrackAndAnInput() {
        // Play plays what the player holds; a second tap pauses it
        final ImageButton play = controller.get().findViewById(R.id.ibPlay);
        // tap sends a down and an up through the window root at the button's centre, rather than
        // calling performClick on the button.
        tap(play);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both must agree: the box's ISPLAYING feedback and the control's own flag.
                return "1".equals(state("CLSID-STATE-ISPLAYING")) && control.getIsPlaying();
            }
        });
        tap(play);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The pause is checked in the box and by the button's drawable going back to
                // sonos_selector_play.
                return "0".equals(state("CLSID-STATE-ISPLAYING")) && shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.sonos_selector_play;
            }
        });

        RecyclerView list = explorer();
        // The clicks go from the sources to the library, then to the album Daybreak, then to its
        // track. The track's options dialog then offers "Play now".
        click(list, "Library");
        click(list, "Daybreak");
        click(list, "Morning tune");
        choose("Play now");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // queue joins the player's BoxQueue keys in the order the model returns them, so
                // "M1,M4" is the played track followed by the entry already held.
                return "Morning tune".equals(state("CLSID-STATE-TITLE")) && "M1,M4".equals(queue());
            }
        });
        // a song played next goes after the one playing, which plays on
        click(list, "Evening tune");
        // The option's text is looked up through its localized label, not written out.
        choose(label("ADD-TYPE-PLAY-NEXT"));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // M2 lands between M1, which is playing, and M4.
                return "M1,M2,M4".equals(queue());
            }
        });
        assertEquals("Morning tune", state("CLSID-STATE-TITLE"));

        // back to the sources; an input plays at a tap
        dialogView(ExplorerDialog.class).findViewById(R.id.ivExplorerBack).performClick();
        // Two back taps are needed, from the album's tracks to the library and then to the
        // sources.
        dialogView(ExplorerDialog.class).findViewById(R.id.ivExplorerBack).performClick();
        click(list, "Inputs");
        click(list, "Line in");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "Line in".equals(state("CLSID-STATE-TITLE"));
            }
        });
    }

    @Test
    public void aRadioStationPlaysAtATap() {
        RecyclerView list = explorer();
        click(list, "Radio");
        click(list, "City radio");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "City radio".equals(state("CLSID-STATE-TITLE")) && "1".equals(state("CLSID-STATE-ISPLAYING"));
            }
        });
        assertEquals("M4", queue());
    }

    @Test
    public void favouritesAreRemovedAndAdded() {
        RecyclerView list = explorer();
        click(list, "Favorites");
        // a favourite's menu offers to remove it, not to add it
        longClick(list, "City radio");
        assertFalse(offered().contains(label("SONOS-ADD-FAVORITE")));
        choose(label("SONOS-DELETE-FAVORITE"));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The favourite removed is the one with media key M3. The wait ends when the row
                // for that player and media is gone.
                return box.model.t.first("BoxFavorite", "DeviceKey", PLAYER, "MediaKey", "M3") == null;
            }
        });

        dialogView(ExplorerDialog.class).findViewById(R.id.ivExplorerBack).performClick();
        click(list, "Library");
        click(list, "Recipes");
        longClick(list, "Kitchen song");
        // The song is not a favourite, so its menu offers adding and not deleting.
        assertFalse(offered().contains(label("SONOS-DELETE-FAVORITE")));
        choose(label("SONOS-ADD-FAVORITE"));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return box.model.t.first("BoxFavorite", "DeviceKey", PLAYER, "MediaKey", "M4") != null;
            }
        });
    }

    @Test
    public void aMediaWhoseIdHoldsAnAmpersandIsAddedToFavourites() {
        // The media key holds an '&'. The row is added before the explorer opens so that the
        // library lists it under Recipes.
        box.model.t.add("BoxMedia", Soap.map("MediaKey", "M6&7", "Type", "SONG", "Title", "Salt and pepper", "Artist", "Cooks", "Album", "Recipes", "Duration", "150"));
        RecyclerView list = explorer();
        click(list, "Library");
        click(list, "Recipes");
        longClick(list, "Salt and pepper");
        choose(label("SONOS-ADD-FAVORITE"));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The favourite row must carry the key with its '&' unchanged, "M6&7".
                return box.model.t.first("BoxFavorite", "DeviceKey", PLAYER, "MediaKey", "M6&7") != null;
            }
        });
    }

    @Test
    public void playlistsAreRenamedAndDeleted() {
        RecyclerView list = explorer();
        click(list, "Playlists");
        longClick(list, "Cooking");
        choose(label("SONOS-RENAME-LIST"));
        // The rename prompt is a support AlertDialog, and its field starts with the current name.
        android.support.v7.app.AlertDialog rename = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.etResponse);
        assertEquals("Cooking", name.getText().toString());
        // The trailing space is dropped, since the box is expected to store "Dinner".
        name.setText("Dinner ");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "Dinner".equals(box.model.t.first("BoxPlaylist", "PlaylistKey", "PL_1").get("Name"));
            }
        });

        longClick(list, "Cooking");
        choose(label("SONOS-DELETE-LIST"));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Deleting removes the PL_1 row from BoxPlaylist altogether.
                return box.model.t.first("BoxPlaylist", "PlaylistKey", "PL_1") == null;
            }
        });
    }

    @Test
    public void queuePlaysRemovesSavesAndClears() {
        // These two rows add M1 and M2 at positions 2 and 3 to the player's queue, behind what it
        // already holds.
        box.model.t.add("BoxQueue", Soap.map("DeviceKey", PLAYER, "Position", "2", "MediaKey", "M1"));
        box.model.t.add("BoxQueue", Soap.map("DeviceKey", PLAYER, "Position", "3", "MediaKey", "M2"));
        controller.get().findViewById(R.id.ibPlaylist).performClick();
        final RecyclerView list = dialogView(PlaylistDialog.class).findViewById(R.id.rvPlaylist);
        // The adapter set on the list wraps the draggable one. findWrappedAdapter reaches the
        // inner adapter so its items can be read.
        final PlaylistDraggableItemAdapter queue = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), PlaylistDraggableItemAdapter.class);

        click(list, "Evening tune");
        // the box plays it, and the app has its new track (whose play state comes last), as the
        // app's update redraws the queue's rows
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "Evening tune".equals(state("CLSID-STATE-TITLE")) && control.getIsPlaying();
            }
        });

        // in edit mode a row's cross removes it
        dialogView(PlaylistDialog.class).findViewById(R.id.ivEdit).performClick();
        // The remove cross is used after ivEdit has put the dialog in edit mode. The row is found
        // by its title prefix.
        row(list, R.id.tvTitle, "Kitchen song").itemView.findViewById(R.id.ivRemove).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // the queue comes back from the box, its media numbered anew
                return "M1,M2".equals(queue()) && queue.getItemCount() == 2 && ((MediaDescriptor) queue.getItem(1)).getQueueId() == 2;
            }
        });

        dialogView(PlaylistDialog.class).findViewById(R.id.ivAdd).performClick();
        // The save prompt is a platform AlertDialog, unlike the support one used for renaming.
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.etResponse)).setText("Evening");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Map<String, String> saved = box.model.t.first("BoxPlaylist", "Name", "Evening");
                // The saved playlist keeps the queue's keys as a comma-joined MediaKeys value.
                return saved != null && "M1,M2".equals(saved.get("MediaKeys"));
            }
        });

        dialogView(PlaylistDialog.class).findViewById(R.id.ivClear).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The clear must show on both sides: no BoxQueue rows for the player, and an empty
                // adapter.
                return queue().isEmpty() && queue.getItemCount() == 0;
            }
        });
    }

    @Test
    public void groupsTakeAPlayerInAndChooseTheGroupControlled() {
        controller.get().findViewById(R.id.ibGroups).performClick();
        // The groups dialog reuses the rvPlaylist id for its list.
        final RecyclerView list = dialogView(GroupsDialog.class).findViewById(R.id.rvPlaylist);
        // it opens over the control (the window's action view), not beneath it
        assertSame(list, controller.get().getWindow().getDecorView().findViewWithTag("action").findViewById(R.id.rvPlaylist));

        // The link button on the Kitchen audio row opens an options list of players, from which
        // Bedroom speaker is chosen.
        row(list, R.id.tvGroupLabel, "Kitchen audio").itemView.findViewById(R.id.ibLinkGroup).performClick();
        choose("Bedroom speaker");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Members lists the coordinator DEVC_14 first, then the joined DEVC_19.
                return "DEVC_14,DEVC_19".equals(box.model.t.first("BoxGroup", "CoordinatorKey", PLAYER).get("Members"));
            }
        });
        // The row is matched on the full two-line label, so the wait lasts until the row has been
        // redrawn with the new member.
        final TextView kitchen = (TextView) row(list, R.id.tvGroupLabel, "Kitchen audio\nBedroom speaker").itemView.findViewById(R.id.tvGroupLabel);
        assertEquals("Kitchen audio\nBedroom speaker", kitchen.getText().toString());

        // Tapping the row's background view makes that group the one controlled.
        row(list, R.id.tvGroupLabel, "Living room speaker").itemView.findViewById(R.id.vBackItem).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The coordinator key and the coordinator device are both checked, because the
                // control holds them separately.
                return "DEVC_13".equals(control.getCoordinatorKey()) && control.getCoordinator() != null
                        && "DEVC_13".equals(control.getCoordinator().getDevice_key());
            }
        });
    }

    // ---- helpers

    private void waitFor(BooleanSupplier condition) {
        AppTest.waitFor(condition);
    }

    /** Opens the explorer: it shows the player's sources. */
    private RecyclerView explorer() {
        controller.get().findViewById(R.id.ibExplore).performClick();
        return dialogView(ExplorerDialog.class).findViewById(R.id.rvExplorer);
    }

    /** A finger put down and lifted on the view, through the window's root. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The events go to the decor view, so the coordinates are taken in window space from
        // getLocationInWindow.
        View window = controller.get().getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Running the main looper lets the click handler that the up event triggered run before
        // the next check.
        ShadowLooper.idleMainLooper();
    }

    private View dialogView(Class<? extends android.support.v4.app.Fragment> type) {
        // AudioScreens.dialog polls the dialog container until a fragment of this type has a view.
        return AudioScreens.dialog(controller.get(), type).getView();
    }

    private static void longClick(RecyclerView list, String title) {
        // A long click on the row's container opens that item's options dialog.
        row(list, R.id.tvTitle, title).itemView.findViewById(R.id.rlContainer).performLongClick();
    }

    /** The entries of the options dialog shown last. */
    private static List<Object> offered() {
        ListView items = AudioScreens.options();
        List<Object> entries = new ArrayList<>();
        // The entries are read from the adapter rather than the laid-out children, so entries
        // outside the visible rows are counted too.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            entries.add(items.getAdapter().getItem(i));
        }
        return entries;
    }

    private static String label(String clsid) {
        // The clsid is wrapped as a label key, so "ADD-TYPE-PLAY-NEXT" is looked up as
        // "{CLSID-LBL-ADD-TYPE-PLAY-NEXT}".
        return LocaleManager.getLocalizedString("{CLSID-LBL-" + clsid + "}");
    }

    private String state(String stateClsid) {
        // The feedback row for this player and state must exist, since get is called on it
        // directly.
        return box.model.t.first("DEMOFeedback", "DeviceKey", PLAYER, "StateClsid", stateClsid).get("Valeur");
    }

    private String queue() {
        StringBuilder keys = new StringBuilder();
        for (Map<String, String> q : box.model.t.where("BoxQueue", "DeviceKey", PLAYER)) {
            // A comma goes before every key but the first. For example, rows M1 then M2 give
            // "M1,M2", and no rows give "".
            keys.append(keys.length() > 0 ? "," : "").append(q.get("MediaKey"));
        }
        return keys.toString();
    }
}
