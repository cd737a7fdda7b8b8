/*
 * Retrofit declarations for editing DomoBox scenarios and their tasks: label, start type, action,
 * offset, order, visibility, creation and deletion. Most calls pass session, site and scenario
 * keys as query strings, and one POST sends a request envelope. Each method only returns a Call,
 * which is sent when the caller executes or enqueues it.
 */
package net.ixvito;

import android.support.annotation.NonNull;

import model.scenario.ScenarioStartTypeEnum;

import net.ServiceFactory;
import net.gartania.scenario.model.AddScenarioLivingActionSOAPRequestEnvelope;
import net.gartania.scenario.model.ScenarioSOAPResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ScenarioService {

    /**
     * NonNull on session_key is only a lint annotation, so a null key is not refused, and Retrofit
     * would then omit the parameter.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/SetLabel")
    Call<ScenarioSOAPResponseEnvelope> setLabel(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("scenario_key")String scenarioKey,
            @Query("label")String label
    );

    /**
     * The start type enum is written into start_type by Retrofit's string conversion, which uses
     * toString by default.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/SetStartType")
    Call<ScenarioSOAPResponseEnvelope> setStartType(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("scenario_key")String scenarioKey,
            @Query("start_type")ScenarioStartTypeEnum startTypeEnum
    );

    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/SetAction")
    Call<ScenarioSOAPResponseEnvelope> setAction(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("scenario_key")String scenarioKey,
            @Query("task_key")String taskKey,
            @Query("action_key")String actionKey
    );

    /**
     * offset is a primitive int and is therefore always present, for example offset=0. String
     * parameters set to null are left out instead.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/SetOffSet")
    Call<ScenarioSOAPResponseEnvelope> setOffset(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("scenario_key")String scenarioKey,
            @Query("task_key")String taskKey,
            @Query("offset")int offset
    );

    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/RemoveTask")
    Call<ScenarioSOAPResponseEnvelope> removeTask(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("scenario_key")String scenarioKey,
            @Query("task_key")String taskKey
    );

    /**
     * Unlike setAction, which names an existing task by task_key, addTask sends only the scenario
     * and action keys together with an offset.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/AddTask")
    Call<ScenarioSOAPResponseEnvelope> addTask(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("scenario_key")String scenarioKey,
            @Query("action_key")String actionKey,
            @Query("offset")int offset
    );

    /**
     * Only the session and scenario keys identify the target here, and the boolean is written as
     * visible=true or visible=false.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/SetVisibility")
    Call<ScenarioSOAPResponseEnvelope> setVisibility(
            @Query("session_key") @NonNull String sessionKey,
            @Query("scenario_key")String scenarioKey,
            @Query("visible")boolean visible
    );

    /**
     * order_view is a primitive int and is always included in the query.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/SetOrder")
    Call<ScenarioSOAPResponseEnvelope> setOrder(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("scenario_key")String scenarioKey,
            @Query("task_key")String taskKey,
            @Query("order_view")int orderView
    );

    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/DeleteScenario")
    Call<ScenarioSOAPResponseEnvelope> deleteScenario(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("scenario_key")String scenarioKey
    );

    /**
     * addScenario also passes user_key, which no other call in this interface sends.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Scenario/AddScenario")
    Call<ScenarioSOAPResponseEnvelope> addScenario(
            @Query("session_key") @NonNull String sessionKey,
            @Query("site_key") String siteKey,
            @Query("user_key") String userKey,
            @Query("label")String label
    );

    /**
     * The only POST in this interface: the static headers go with every call, and the converter of
     * the Retrofit instance serializes the request envelope into the body.
     */
    @ServiceFactory.Xml
    @Headers({
            "Content-Type: text/xml",
            "Accept-Charset: utf-8"
    })
    @POST("DomoBox/Scenario/AddScenarioLivingAction")
    Call<ScenarioSOAPResponseEnvelope> addScenarioLivingAction(
            @Body AddScenarioLivingActionSOAPRequestEnvelope addScenarioLivingActionSOAPRequestEnvelope
    );
}
