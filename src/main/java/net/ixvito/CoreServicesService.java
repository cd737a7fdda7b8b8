/*
 * Retrofit declarations for DomoBox CoreServices: a version check, two action executions, a
 * version query and a session keep-alive. Each method returns a Call that is sent only when it is
 * executed or enqueued.
 */
package net.ixvito;

import android.support.annotation.NonNull;

import net.ServiceFactory;
import net.gartania.coreservices.model.CoreServicesSOAPResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CoreServicesService {

    /**
     * version and server_version are primitive ints, so they are always sent, 0 included, unlike
     * String values, which Retrofit omits when null.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/CoreServices/CheckIPhoneVersion")
    Call<CoreServicesSOAPResponseEnvelope> checkVersion(
            @Query("app_id") String appId,
            @Query("version") int version,
            @Query("server_version") int serverVersion);

    @ServiceFactory.Xml
    @GET("DomoBox/CoreServices/ExecuteOneAction")
    Call<CoreServicesSOAPResponseEnvelope> executeOneAction(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("user_key") String userKey,
            @Query("target_key") String targetKey,
            @Query("prop_clsid") String propClsid,
            @Query("action_clsid") String actionClsid,
            @Query("prop_numr") int propNnumr,
            @Query("descriptor") String descriptor
    );

    /**
     * Uses the same query set as executeOneAction plus a password parameter, which goes in the URL
     * query string like every other value here.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/CoreServices/ExecuteOneActionPass")
    Call<CoreServicesSOAPResponseEnvelope> executeOneActionPass(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("user_key") String userKey,
            @Query("target_key") String targetKey,
            @Query("prop_clsid") String propClsid,
            @Query("action_clsid") String actionClsid,
            @Query("prop_numr") int propNnumr,
            @Query("descriptor") String descriptor,
            @Query("password") String password
    );


    /**
     * Takes no parameters, so the request URL is the path alone.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/CoreServices/GetVersion")
    Call<CoreServicesSOAPResponseEnvelope> getVersion();


    /**
     * Carries only the session key; a null key sends the request with no session_key parameter at
     * all.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/CoreServices/KeepAlive")
    Call<CoreServicesSOAPResponseEnvelope> keepAlive(@Query("session_key") String sessionKey);
}
