/*
 * Declares a JSON GET for what's-new entries. The application id and version fill the path
 * segments, URL-encoded, while appType and lang go in the query and are dropped when null.
 */
package net.ixvito;

import net.ServiceFactory;
import net.gartania.update.model.NewsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UpdateService {

    @ServiceFactory.Json
    @GET("LDWS/rs/whatsnew/{applicationId}/{version}")
    Call<NewsResponse> getWhatsnew(
            @Path("applicationId") String applicationId,
            @Path("version") String version,
            @Query("appType") String appType,
            @Query("lang") String lang
    );

}
