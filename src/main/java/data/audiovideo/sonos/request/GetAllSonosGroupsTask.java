/*
 * Fetches all group entries on a background thread, groups them by coordinator key, and hands the
 * map to an optional listener on the UI thread. While grouping, it asks DeviceData for playback
 * states of each coordinator (title, artist, album, playing, cover, input connected). It also asks
 * for states of each member device (input name, mute, volume, sleep timer). Set the listener
 * before execution. When the request yields null results, the listener gets an empty map, not
 * null.
 */
package data.audiovideo.sonos.request;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import data.device.DeviceData;

import java.util.ArrayList;

import model.audiovideo.sonos.SonosGroup;
import model.state.DeviceStateEnum;

public class GetAllSonosGroupsTask extends AsyncTask<Void, Void, ArrayMap<String, ArrayList<SonosGroup>>>
{
	private OnGetAllSonosGroupsResponseListener listener;

	public void setOnGetAllSonosGroupsResponseListener(OnGetAllSonosGroupsResponseListener listener)
	{
		this.listener = listener;
	}

	public interface OnGetAllSonosGroupsResponseListener
	{
		void onResponse(ArrayMap<String, ArrayList<SonosGroup>> list);
	}

	@Override
	protected ArrayMap<String, ArrayList<SonosGroup>> doInBackground(Void... params)
	{
		WSSonosGetAllGroupsRequest request = new WSSonosGetAllGroupsRequest();
		request.execute();
		ArrayMap<String, ArrayList<SonosGroup>> result = new ArrayMap<>();
		ArrayList<SonosGroup> results = request.getResults();
		// A null result list skips the loop, so the empty map built above is returned.
		if(results != null)
		{
			for(SonosGroup sonosGroup : results)
			{
				// An entry missing either its device key or its coordinator key is dropped,
				// because both the map key and the state lookups need them.
				if(TextUtils.isEmpty(sonosGroup.getDeviceKey()) == false && TextUtils.isEmpty(sonosGroup.getCoordinatorKey()) == false)
				{
					// Example with (device, coordinator) pairs (A,A), (B,A), (C,C): the result is
					// {A:[A-entry, B-entry], C:[C-entry]}. Each list keeps the order of the reply.
					if(!result.containsKey(sonosGroup.getCoordinatorKey()))
						result.put(sonosGroup.getCoordinatorKey(), new ArrayList<SonosGroup>());

					result.get(sonosGroup.getCoordinatorKey()).add(sonosGroup);
					// Coordinator states are requested once per member, so a group of three
					// members repeats the same six coordinator lookups three times. The last four
					// lookups use the member's own device key.
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getCoordinatorKey(), DeviceStateEnum.STATE_TITLE.toString(), 0);
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getCoordinatorKey(), DeviceStateEnum.STATE_ARTIST.toString(), 0);
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getCoordinatorKey(), DeviceStateEnum.ALBUM.toString(), 0);
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getCoordinatorKey(), DeviceStateEnum.STATE_ISPLAYING.toString(), 0);
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getCoordinatorKey(), DeviceStateEnum.STATE_COVERLINK.toString(), 0);
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getCoordinatorKey(), DeviceStateEnum.INPUTCONNECTED.toString(), 0);
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getDeviceKey(), DeviceStateEnum.SONOS_INPUTNAME.toString(), 0);
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getDeviceKey(), DeviceStateEnum.STATE_MUTE.toString(), 0);
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getDeviceKey(), DeviceStateEnum.STATE_VOLUME.toString(), 0);
					DeviceData.getInstance().getState("DEVICE", sonosGroup.getDeviceKey(), DeviceStateEnum.SLEEPTIMER.toString(), 0);
				}
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(ArrayMap<String, ArrayList<SonosGroup>> result)
	{
		if(listener != null)
			listener.onResponse(result);
	}
}
