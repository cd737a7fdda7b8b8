/*
 * Drives the living room player's control through its own screens and checks each effect twice:
 * once in the box's model tables, queried by PLAYER through state and queue, and once in what the
 * control or its views show. setUp logs in, builds Project and opens the player's control, which
 * every test then reaches through view, dialog and the row helpers. The box answers while the test
 * thread runs on, so each check after a tap goes through waitFor, which polls a condition rather
 * than asserting at once. pause lets real time pass where only elapsed time matters.
 */
package com.belritix.ui.audiovideo;

import static com.belritix.ui.audiovideo.AudioScreens.choose;
import static com.belritix.ui.audiovideo.AudioScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import apptest.AppTest;
import apptest.BoxTest;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.audiovideo.SmallSonosPhoneControl;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Sonos player of the living room, opened from the room's device strip as a user opens it:
 * its control drives the player (transport and seek), its explorer browses, searches and plays the
 * library and the favourites, its queue dialog plays, removes, moves, saves and clears tracks, and
 * its groups dialog groups players and picks the one controlled; each request is checked in the
 * box's model and each answer on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.NamedNetworks.class)
public class SonosTest extends BoxTest {

    /**
     * Device key of the player under test; every model query here (state, queue, favourites, saved
     * playlist) filters on it, and setUp opens its control.
     */
    private static final String PLAYER = "DEVC_13";

    /**
     * The control opened in setUp; tests read the player as the app sees it (playing flag,
     * duration, position, coordinator) from it, beside the model's values.
     */
    private SmallSonosPhoneControl control;

    @Before
    public void setUp() throws Exception {
        // The login comes before the activity is built, so Project starts already logged in to the
        // box.
        AppTest.logIn(box, "SITE_1", "USER_1", "1234");
        controller = Robolectric.buildActivity(Project.class).setup();
        // AudioScreens.openControl opens PLAYER's control inside the activity and returns it typed
        // as SmallSonosPhoneControl.
        control = AudioScreens.openControl(controller.get(), PLAYER, SmallSonosPhoneControl.class);
    }

    @Test
    public void transportPlaysSkipsAndSeeksAndShowsWhatThePlayerPlays() {
        final TextView song = view(R.id.tvSong);
        // Before any tap, the control shows the track the model starts on.
        assertEquals("Morning tune", song.getText().toString());

        // The wait needs both the model's ISPLAYING state at "1" and the control's own flag, so
        // the change has also come back to the app.
        view(R.id.ibPlay).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "1".equals(state("CLSID-STATE-ISPLAYING")) && control.getIsPlaying();
            }
        });

        // Next moves the model to track 2; the wait also needs the title and the 242 s duration
        // that the app reads back.
        view(R.id.ibNext).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "2".equals(state("CLSID-STATE-CURRENTTRACKNUMBER")) && "Evening tune".equals(song.getText().toString())
                        && control.getTrackDuration() == 242;
            }
        });

        // a tap half way along the track bar moves the track there
        SeekBar bar = view(R.id.seekBar1);
        // A tap at the bar's middle sets its progress as a percentage; expected turns it into
        // seconds of the 242 s track, e.g. progress 50 gives 242 * 50 / 100 = 121.
        touch(bar, bar.getWidth() / 2f);
        final int expected = 242 * bar.getProgress() / 100;
        // Proves that the tap moved the bar inside the track and not to either end, where the seek
        // would prove nothing.
        assertTrue(expected > 0 && expected < 242);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The model holds the position as text, so expected is compared as its decimal
                // string.
                return String.valueOf(expected).equals(state("CLSID-STATE-TRACKTIMEPOSITION"));
            }
        });

        // while it plays, the same button pauses it
        view(R.id.ibPlay).performClick();
        // The play button toggles: the second click must bring both the model and the control back
        // to not playing.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "0".equals(state("CLSID-STATE-ISPLAYING")) && !control.getIsPlaying();
            }
        });
    }

    @Test
    public void explorerBrowsesAndSearchesTheLibraryAndPlaysOrQueuesWhatIsChosen() {
        // Opens the explorer dialog and takes its list; each click below taps the row with that
        // label, one level deeper each time.
        view(R.id.ibExplore).performClick();
        Fragment explorer = dialog(SonosExplorerDialog.class);
        RecyclerView list = (RecyclerView) explorer.getView().findViewById(R.id.rvPlaylist);

        // Albums > Daybreak > Evening tune > Play now
        click(list, "Albums");
        click(list, "Daybreak");
        // the player's state changes while the user browses: the explorer stays where it is
        box.model.setState(PLAYER, "CLSID-STATE-TRACKTIMEPOSITION", "0", "30");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Waits until the control has position 30, so the update has reached the app while
                // the explorer is open.
                return control.getTrackTimePosition() == 30;
            }
        });
        // A second of real time lets any redraw caused by the update run before the next click,
        // which then checks that the album's tracks are still listed.
        pause(1000);
        click(list, "Evening tune");
        // choose picks the option with this label from the menu the row opens.
        choose("Play now");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "Evening tune".equals(state("CLSID-STATE-TITLE")) && "1".equals(state("CLSID-STATE-ISPLAYING"));
            }
        });
        // The queue lists media keys in the model's order; the played track appears a second time
        // instead of replacing the entry already there.
        assertEquals("M1,M2,M2", queue());

        // the search, by track title, finds the kitchen song; it goes to the end of the queue
        explorer.getView().findViewById(R.id.ivSearch).performClick();
        // Runs the main looper so the search field shown by the click is laid out before it is
        // used.
        ShadowLooper.idleMainLooper();
        EditText search = (EditText) explorer.getView().findViewById(R.id.tvSearch);
        assertTrue(search.requestFocus());
        // Robolectric's activity reports only the focus set on its shadow; a device reports the field typed in
        shadowOf(controller.get()).setCurrentFocus(search);
        search.setText("kitchen");
        // The search key's editor action runs the search on the text set just before it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        click(list, "Kitchen song");
        choose("Add to the queue");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Add to the queue appends at the end: the kitchen track's key follows the three
                // keys already there.
                return "M1,M2,M2,M4".equals(queue());
            }
        });
    }

    @Test
    public void favouritesPlayARadioAndAreRemovedAndAdded() {
        view(R.id.ibExplore).performClick();
        Fragment explorer = dialog(SonosExplorerDialog.class);
        RecyclerView list = (RecyclerView) explorer.getView().findViewById(R.id.rvPlaylist);

        // Switches the explorer's list to the favourites; the same RecyclerView now shows them.
        explorer.getView().findViewById(R.id.ibFavorites).performClick();
        // the radio station plays at once, outside the queue
        click(list, "City radio");
        choose("Play now");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // A radio is told apart by the model's TRACKTYPE state, since it does not go
                // through the queue.
                return "City radio".equals(state("CLSID-STATE-TITLE")) && "RADIO".equals(state("CLSID-STATE-TRACKTYPE"));
            }
        });

        click(list, "Evening tune");
        choose("Remove from favorites");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Removal is checked in the model's BoxFavorite table: no row may be left for this
                // player and M2.
                return box.model.t.first("BoxFavorite", "DeviceKey", PLAYER, "MediaKey", "M2") == null;
            }
        });

        // Back in the library, the Tracks level lists the kitchen song so it can be made a
        // favourite.
        explorer.getView().findViewById(R.id.ibLibrary).performClick();
        click(list, "Tracks");
        click(list, "Kitchen song");
        choose("Add to favorites");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return box.model.t.first("BoxFavorite", "DeviceKey", PLAYER, "MediaKey", "M4") != null;
            }
        });
    }

    @Test
    public void queuePlaysMovesRemovesSavesAndClearsTracks() {
        // Adds a third queue entry at position 3 before the dialog opens, so the dialog lists the
        // kitchen track to tap.
        box.model.t.add("BoxQueue", standin.box.Soap.map("DeviceKey", PLAYER, "Position", "3", "MediaKey", "M4"));
        view(R.id.ibPlaylist).performClick();
        final Fragment playlist = dialog(SonosPlaylistDialog.class);
        final RecyclerView list = (RecyclerView) playlist.getView().findViewById(R.id.rvPlaylist);

        click(list, "Kitchen song");
        // the box plays it, and the app has its new track (whose play state comes last), as the
        // app's update redraws the queue's rows
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Track number 3 matches the position given to the entry added at the start of the
                // test.
                return "Kitchen song".equals(state("CLSID-STATE-TITLE")) && "3".equals(state("CLSID-STATE-CURRENTTRACKNUMBER"))
                        && control.getIsPlaying();
            }
        });

        // in edit mode a row's cross removes it, and a row dragged elsewhere moves it
        playlist.getView().findViewById(R.id.ivEdit).performClick();
        // The removed entry was first, so the playing kitchen track moves from number 3 to number
        // 2.
        row(list, "Morning tune").itemView.findViewById(R.id.ivRemove).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "M2,M4".equals(queue()) && "2".equals(state("CLSID-STATE-CURRENTTRACKNUMBER"));
            }
        });
        // Robolectric cannot drive the drag gesture; on a device the drag manager ends it with this call
        WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), SonosPlaylistDraggableItemAdapter.class).onMoveItem(0, 1);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "M4,M2".equals(queue()) && "1".equals(state("CLSID-STATE-CURRENTTRACKNUMBER"));
            }
        });

        playlist.getView().findViewById(R.id.ivAdd).performClick();
        // The add button opens a name prompt, which is the dialog shown last.
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.etResponse)).setText(" Dinner ");
        // The name is typed with spaces around it, and the wait looks it up as Dinner, so the
        // spaces must be trimmed before saving.
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Map<String, String> saved = box.model.t.first("BoxPlaylist", "Name", "Dinner");
                // The saved playlist keeps the queue's order as a comma list of media keys, along
                // with the player it came from.
                return saved != null && "M4,M2".equals(saved.get("MediaKeys")) && PLAYER.equals(saved.get("DeviceKey"));
            }
        });

        playlist.getView().findViewById(R.id.ivClear).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Clearing must empty both the model's queue and the dialog's adapter.
                return queue().isEmpty() && list.getAdapter().getItemCount() == 0;
            }
        });
    }

    @Test
    public void theQueueShownAsADialogListsItsTracksBelowItsHeader() {
        // Shows the queue dialog directly through newInstance instead of through the control's
        // button.
        final SonosPlaylistDialog playlist = SonosPlaylistDialog.newInstance(PLAYER);
        playlist.show(controller.get().getSupportFragmentManager(), "playlist");

        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The view can still be null while the dialog is being created, so it is checked
                // before the list is read.
                return playlist.getView() != null
                        && ((RecyclerView) playlist.getView().findViewById(R.id.rvPlaylist)).getAdapter().getItemCount() == 2;
            }
        });
        assertTrue(playlist.getDialog().isShowing());
        // the list, capped to the screen, stays below the header and its buttons
        View header = playlist.getView().findViewById(R.id.vgHeaderContainer);
        // The header's bottom equal to the list's top means the list starts right under the header
        // without overlapping it.
        assertEquals(header.getBottom(), playlist.getView().findViewById(R.id.rvPlaylist).getTop());
    }

    @Test
    public void theQueueListsItsTracksAgainWhenItsScreenComesBackFromTheBackStack() {
        view(R.id.ibPlaylist).performClick();
        final Fragment playlist = dialog(SonosPlaylistDialog.class);
        // Used for both waits; it reads the fragment's current view on each call, so after the
        // fragment is attached again it checks the new view.
        BooleanSupplier listsTheQueue = new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((RecyclerView) playlist.getView().findViewById(R.id.rvPlaylist)).getAdapter().getItemCount() == 2;
            }
        };
        waitFor(listsTheQueue);

        // another screen takes its place, then back returns to it with a new view
        controller.get().getSupportFragmentManager().beginTransaction().detach(playlist).addToBackStack(null).commit();
        // Idling runs the committed transaction before the pop, so that the back stack entry
        // exists when popped.
        ShadowLooper.idleMainLooper();
        controller.get().getSupportFragmentManager().popBackStackImmediate();
        waitFor(listsTheQueue);
    }

    @Test
    public void savingTheQueueWithoutANameIsRefusedAndSendsNothing() {
        view(R.id.ibPlaylist).performClick();
        Fragment playlist = dialog(SonosPlaylistDialog.class);
        // Counts the playlists first; the final check compares against this number.
        int playlists = box.model.t.all("BoxPlaylist").size();

        playlist.getView().findViewById(R.id.ivAdd).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.etResponse)).setText("   ");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The prompt closes even though nothing is saved.
        assertTrue(!save.isShowing());
        // Half a second of real time gives any request sent to the box time to arrive, so a late
        // save would change the count.
        pause(500);
        assertEquals(playlists, box.model.t.all("BoxPlaylist").size());
    }

    @Test
    public void groupsJoinPlayersAndChooseTheGroupControlled() {
        view(R.id.ibGroups).performClick();
        Fragment groups = dialog(SonosGroupsDialog.class);
        RecyclerView list = (RecyclerView) groups.getView().findViewById(R.id.rvPlaylist);

        // the living room's group takes the bedroom speaker in
        rowByGroup(list, "Living room speaker").itemView.findViewById(R.id.bEditGroup).performClick();
        // choose ticks the bedroom speaker in the group editor, and the positive button applies
        // it.
        choose("Bedroom speaker");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The bedroom's zone row names PLAYER as its coordinator, and the list shows a
                // single row for the group.
                return PLAYER.equals(box.model.t.first("BoxSonosZone", "DeviceKey", "DEVC_19").get("CoordinatorKey"))
                        && list.getAdapter().getItemCount() == 1;
            }
        });
        // The group label lists the coordinator first, then the member, one per line.
        assertEquals("Living room speaker\nBedroom speaker",
                ((TextView) rowByGroup(list, "Living room speaker").itemView.findViewById(R.id.tvGroupLabel)).getText().toString());

        // the bedroom leaves again and plays alone; touching its row makes it the one controlled
        rowByGroup(list, "Living room speaker").itemView.findViewById(R.id.bEditGroup).performClick();
        // Editing the group again with this choice must leave the bedroom as its own coordinator
        // and the list with two rows.
        choose("Living room speaker");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "DEVC_19".equals(box.model.t.first("BoxSonosZone", "DeviceKey", "DEVC_19").get("CoordinatorKey"))
                        && list.getAdapter().getItemCount() == 2;
            }
        });
        // Touching the bedroom's row switches the control over to that zone.
        rowByGroup(list, "Bedroom speaker").itemView.findViewById(R.id.vBackItem).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both the key and the coordinator object must follow the touch, and the object's
                // device key must match the key.
                return "DEVC_19".equals(control.getCoordinatorKey()) && control.getCoordinator() != null
                        && "DEVC_19".equals(control.getCoordinator().getDevice_key());
            }
        });
    }

    // ---- helpers

    private void waitFor(BooleanSupplier condition) {
        // Every wait in this class goes through AppTest.waitFor.
        AppTest.waitFor(condition);
    }

    /** Lets this much real time pass (the app's threads and the box run meanwhile). */
    private static void pause(long millis) {
        // until is fixed once, so the condition becomes true only after that much wall-clock time;
        // pause(1000) returns about a second later.
        final long until = System.currentTimeMillis() + millis;
        AppTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() >= until;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Searches the whole activity, so the control's views are found wherever they sit; the
        // unchecked cast fails only when the caller asks for the wrong type.
        return (T) controller.get().findViewById(id);
    }

    private String state(String stateClsid) {
        // Reads the Valeur field of the DEMOFeedback row for this player and state; first gives
        // null when no row matches (as the favourite checks rely on), so the row must exist.
        return box.model.t.first("DEMOFeedback", "DeviceKey", PLAYER, "StateClsid", stateClsid).get("Valeur");
    }

    private String queue() {
        StringBuilder keys = new StringBuilder();
        // Joins the media keys of this player's queue rows with commas, in the order that where
        // returns them; an empty queue gives an empty string.
        for (Map<String, String> q : box.model.t.where("BoxQueue", "DeviceKey", PLAYER)) {
            keys.append(keys.length() > 0 ? "," : "").append(q.get("MediaKey"));
        }
        return keys.toString();
    }

    private <T extends Fragment> T dialog(Class<T> type) {
        return AudioScreens.dialog(controller.get(), type);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, String title) {
        // Finds the row whose tvTitle shows this title.
        return AudioScreens.row(list, R.id.tvTitle, title);
    }

    private static RecyclerView.ViewHolder rowByGroup(RecyclerView list, String label) {
        // Same search as row, but matching the group label shown by the groups dialog.
        return AudioScreens.row(list, R.id.tvGroupLabel, label);
    }

    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Both events sit at mid-height of the view, so only x chooses the spot; up comes 50 ms
        // after down, which makes a single tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // Both events are recycled once the view has handled them.
        down.recycle();
        up.recycle();
    }
}
