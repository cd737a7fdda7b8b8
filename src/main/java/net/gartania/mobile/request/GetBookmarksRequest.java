/*
 * Sends a bookmarks query to the mobile service and turns the SOAP envelope into a response object
 * that carries the device list. execute runs the call on the calling thread, while executeAsync
 * enqueues it and passes the result to a RequestCallback. Both apply the same guard: a session key
 * is required, and at least one of the device, group or scenario lists must be set.
 */
package net.gartania.mobile.request;

import java.io.IOException;

import net.ServiceFactory;
import net.gartania.mobile.model.DeviceListSOAPResponseData;
import net.gartania.mobile.model.MobileSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;
import net.ixvito.MobileService;

import retrofit2.Call;
import retrofit2.Response;

public class GetBookmarksRequest extends BaseRequest {
	public static class BookmarksArgs extends RequestArgs {
		public String session_key;
		public String device_list;
		public String group_list;
		public String scenario_list;

		public BookmarksArgs(String sessionKey, String deviceList, String groupList, String scenarioList) {
			session_key = sessionKey;
			device_list = deviceList;
			group_list = groupList;
			scenario_list = scenarioList;
		}
	}

	/**
	 * Response type whose data field is filled from the envelope body after the generic response
	 * handling.
	 */
	public static class GetBookmarksRequestResponse extends RequestResponse {
		public DeviceListSOAPResponseData data;

		public DeviceListSOAPResponseData getDataDevices() {
			return data;
		}

		public void setDataDevices(DeviceListSOAPResponseData devices) {
			this.data = devices;
		}
	}

	public static GetBookmarksRequestResponse execute(BookmarksArgs request) {
		return execute(ServiceFactory.getMobileClient(), request);
	}

	public static GetBookmarksRequestResponse execute(MobileService service, BookmarksArgs request) {
		// With no service, no request, no session key, or all three lists null, an empty response
		// is returned and no network call is made.
		if ((service == null) || (request == null) || (request.session_key == null) || ((request.device_list == null) & (request.group_list == null) & (request.scenario_list == null))) {
			return new GetBookmarksRequestResponse();
		}

		Call<MobileSOAPResponseEnvelope> call = service.Login(request.session_key, request.device_list, request.group_list, request.scenario_list);
		GetBookmarksRequestResponse data;

		try {
			Response<MobileSOAPResponseEnvelope> response = call.execute();

			// The cast assumes getResponse returns an instance of the class passed as its second
			// argument.
			data = (GetBookmarksRequestResponse) getResponse(MobileSOAPResponseEnvelope.class, GetBookmarksRequestResponse.class, response);

			// Retrofit gives a null body for a non-2xx reply, so in that case the device list
			// stays null.
			if (response.body() != null) {
				data.setDataDevices(response.body().getBody().getDeviceList());
			}
		} catch (IOException e) {
			e.printStackTrace();
			data = new GetBookmarksRequestResponse();
		}

		return data;
	}

	public static void executeAsync(BookmarksArgs request) {
		// Fires the request with no callback.
		executeAsync(request, null);
	}

	public static void executeAsync(BookmarksArgs request, Callback callback) {
		// Unlike execute, an invalid request is dropped silently here and the callback is never
		// called.
		if ((request == null) || (request.session_key == null) || ((request.device_list == null) & (request.group_list == null) & (request.scenario_list == null))) {
			return;
		}

		// enqueue returns at once; RequestCallback gets the envelope class, the original arguments
		// and the callback, which may be null.
		ServiceFactory.getMobileClient().Login(request.session_key, request.device_list, request.group_list, request.scenario_list)
				.enqueue(new RequestCallback<>(MobileSOAPResponseEnvelope.class, request, callback));
	}

}
