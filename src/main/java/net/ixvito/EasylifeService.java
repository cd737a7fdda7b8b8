/*
 * Declares a JSON GET that puts the given identity, URL-encoded, into the portmap path and returns
 * Easylife parameters.
 */
package net.ixvito;

import model.update.Easylife;

import net.ServiceFactory;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface EasylifeService {

    @ServiceFactory.Json
    @GET("LDWS/rs/portmap/{uuid}")
    Call<Easylife> getParams(@Path("uuid") String identity);
}
