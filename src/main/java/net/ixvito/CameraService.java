/*
 * Declares one Retrofit GET call for the camera object access list, keyed by site and session; a
 * null key leaves its parameter out.
 */
package net.ixvito;

import net.ServiceFactory;
import net.gartania.camera.model.CameraSOAPResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CameraService {

    @ServiceFactory.Xml
    @GET("DomoBox/Camera/GetObjectAccessList")
    Call<CameraSOAPResponseEnvelope> GetObjectAccessList(
            @Query("site_key") String siteKey,
            @Query("session_key") String sessionKey
    );

}
