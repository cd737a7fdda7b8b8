/*
 * Fetches a site's camera access list for a session, either blocking through execute or queued
 * through executeAsync. Both check args first and, in demo mode, take demo data instead of calling
 * the service. Otherwise the blocking path runs the call, converts the envelope with getResponse
 * and copies the camera list out of the parsed body.
 */
package net.gartania.camera.request;

import data.Session;

import java.io.IOException;
import java.util.List;

import net.ServiceFactory;
import net.gartania.camera.model.CameraSOAPReponseData;
import net.gartania.camera.model.CameraSOAPResponseEnvelope;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;
import net.ixvito.CameraService;

import retrofit2.Call;
import retrofit2.Response;

public class GetObjectAccessListRequest extends BaseRequest {

    public static class CamerasArgs extends RequestArgs {
        public String session_key;
        public String site_key;

        /**
         * Order is session key then site key, the reverse of the service call's parameters.
         */
        public CamerasArgs(String session_key, String site_key) {
            this.session_key = session_key;
            this.site_key = site_key;
        }
    }

    public static class GetCamerasRequestResponse extends RequestResponse {

        public List<CameraSOAPReponseData> data;

        public List<CameraSOAPReponseData> getCameraList() {
            return data;
        }

        public void setCameraList(List<CameraSOAPReponseData> data) {
            this.data = data;
        }
    }

    /**
     * Uses the client from ServiceFactory; CameraViewModel runs this on an io thread because the
     * call blocks.
     */
    public static GetCamerasRequestResponse execute(CamerasArgs args) {
        return execute(ServiceFactory.getCameraClient(), args);
    }

    public static GetCamerasRequestResponse execute(CameraService service, CamerasArgs args) {
        // A null service, args or key returns an empty response whose camera list is null, with no
        // request made.
        if(service != null && args != null && args.session_key != null && args.site_key != null) {
            if(Session.getInstance().isDemo()) {
                return (GetCamerasRequestResponse) processDemoData(args);
            } else {
                GetCamerasRequestResponse result = null;
                // The service takes the site key first and the session key second.
                Call<CameraSOAPResponseEnvelope> call = service.GetObjectAccessList(args.site_key, args.session_key);
                try {
                    Response<CameraSOAPResponseEnvelope> response = call.execute();
                    // The cast relies on getResponse building an instance of the class passed as
                    // its second argument.
                    result = (GetCamerasRequestResponse) getResponse(CameraSOAPResponseEnvelope.class, GetCamerasRequestResponse.class, response);
                    // The list is taken from the envelope only when the HTTP response has a parsed
                    // body holding a response element. Otherwise it stays as getResponse built it.
                    if(response.body() != null && response.body().getBody() != null && response.body().getBody().getResponse() != null) {
                        result.setCameraList(response.body().getBody().getResponse().getData());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A network failure is printed and replaced by an empty response, so callers
                    // get a null list rather than an exception.
                    result = new GetCamerasRequestResponse();
                }
                return result;
            }
        } else {
            return new GetCamerasRequestResponse();
        }
    }

    public static void executeAsync(CamerasArgs args) {
        executeAsync(args, null);
    }

    /**
     * Invalid args do nothing at all, and callback is never called. callback may be null.
     */
    public static void executeAsync(CamerasArgs args, BaseRequest.Callback callback) {
        if(args != null && args.session_key != null && args.site_key != null) {
            if (Session.getInstance().isDemo()) {
                handleDemoMessage(args, callback);
            } else {
                // Same argument order as the blocking call; the reply is handed to a
                // RequestCallback built with the envelope class, the args and the callback.
                ServiceFactory.getCameraClient().GetObjectAccessList(args.site_key, args.session_key).enqueue(new BaseRequest.RequestCallback<>(CameraSOAPResponseEnvelope.class, args, callback));
            }
        }
    }

}
