/*
 * Retrofit declarations for the DomoBox Action endpoints. Three GET calls carry session, site and
 * action keys as query parameters, and one POST sends a request envelope as its body. Each method
 * only builds a Call, and nothing is sent until the caller executes or enqueues it.
 */
package net.ixvito;

import android.support.annotation.NonNull;

import model.action.ActionTargetTypeEnum;

import net.ServiceFactory;
import net.gartania.action.model.ActionSOAPResponseEnvelope;
import net.gartania.action.model.ExecuteActionUserListSOAPRequestEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ActionService {

    /**
     * NonNull is only a lint hint, so a null session key is not rejected here, and Retrofit drops
     * any query parameter whose value is null.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Action/ExecuteActionUser")
    Call<ActionSOAPResponseEnvelope> executeActionUser(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("user_key") String userKey,
            @Query("action_key") String actionKey
    );

    @ServiceFactory.Xml
    @GET("DomoBox/Action/SetDeviceActionData")
    Call<ActionSOAPResponseEnvelope> setDeviceActionData (
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key")String siteKey,
            @Query("action_key")String actionKey,
            @Query("data")String data
    );

    /**
     * The static headers are added to every call of this method, and the converter of the Retrofit
     * instance serializes the envelope into the body.
     */
    @Headers({
            "Content-Type: text/xml",
            "Accept-Charset: utf-8"
    })
    @ServiceFactory.Xml
    @POST("DomoBox/Action/ExecuteActionUserList")
    Call<ActionSOAPResponseEnvelope> executeActionUserList(
            @Body ExecuteActionUserListSOAPRequestEnvelope body
            );

    /**
     * target_type is turned into text by Retrofit's string conversion of the enum, which uses
     * toString by default.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Action/AddAction")
    Call<ActionSOAPResponseEnvelope> addAction(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key")String siteKey,
            @Query("label")String label,
            @Query("action_clsid")String actionClsid,
            @Query("target_key")String targetKey,
            @Query("prop_clsid")String propClsid,
            @Query("target_type") ActionTargetTypeEnum actionTargetTypeEnum
    );
}
