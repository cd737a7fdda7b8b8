/*
 * Holds a universal remote's current song, artist and zone text, each in a list of at most one
 * entry. The constructor gives the base class these three state kinds. stateManagement runs the
 * base logic first and returns early when there are no states or when the change is light.
 * Otherwise it empties all three lists and refills each one from the first value of its state.
 */
package holders.universal;

import holders.StateHolder;

import java.util.ArrayList;
import java.util.List;

import model.device.IObjectWithState;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class RemoteUniversalStateHolder extends StateHolder {

    //region Members
    public ArrayList<String> listSongs = new ArrayList<>();
    public ArrayList<String> listArtists = new ArrayList<>();
    public ArrayList<String> listRooms = new ArrayList<>();
    //endregion

    //region Class management
    public RemoteUniversalStateHolder() {
        // Hands the three state kinds this holder reads to the StateHolder constructor.
        super(new DeviceStateEnum[] { DeviceStateEnum.STATE_SONG, DeviceStateEnum.STATE_UNI_ARTIST, DeviceStateEnum.STATE_ZONE });
    }
    //endregion

    //region Public methods
    @Override
    public void stateManagement(IObjectWithState deviceObject, List<DeviceStateEnum> myStatesFilter, boolean lightChange) {
        super.stateManagement(deviceObject, myStatesFilter, lightChange);
        if (deviceObject == null || deviceObject.getStates() == null) {
            return;
        }

        // If it is just a light change, don't change anything
        if (lightChange) {
            // On a light change the lists keep their previous contents untouched.
            return;
        }

        // Clearing first means a state absent from this update leaves its list empty rather than
        // holding a stale entry.
        listSongs.clear();
        listArtists.clear();
        listRooms.clear();
        IStateDescriptor state;
        // Update – Getter State Song
        state = deviceObject.getState(myStatesFilter, DeviceStateEnum.STATE_SONG.toString());
        if (state != null && state.getValue(0) != null) {
            listSongs.clear();
            // Only value index 0 is read, so each list holds at most one string.
            listSongs.add(state.getValue(0).getValue());
        }
        // Update – Getter State Artist (Uniremote)
        state = deviceObject.getState(myStatesFilter, DeviceStateEnum.STATE_UNI_ARTIST.toString());
        if (state != null && state.getValue(0) != null) {
            listArtists.clear();
            listArtists.add(state.getValue(0).getValue());
        }
        // Update – Getter State Room
        state = deviceObject.getState(myStatesFilter, DeviceStateEnum.STATE_ZONE.toString());
        if (state != null && state.getValue(0) != null) {
            listRooms.clear();
            listRooms.add(state.getValue(0).getValue());
        }
    }
    //endregion
}
