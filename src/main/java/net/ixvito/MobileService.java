/*
 * Declares a Retrofit call named Login that requests DomoBox/Mobile/GetBookmarks with the session
 * key and three list strings as query parameters; lists passed as null are left out.
 */
package net.ixvito;

import net.ServiceFactory;
import net.gartania.mobile.model.MobileSOAPResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MobileService {

    @ServiceFactory.Xml
    @GET("DomoBox/Mobile/GetBookmarks")
    Call<MobileSOAPResponseEnvelope> Login(
            @Query("session_key") String sessionKey,
            @Query("device_list")String deviceList,
            @Query("group_list")String groupList,
            @Query("scenario_list")String scenarioList
    );
}
