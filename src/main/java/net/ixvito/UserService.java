/*
 * Declares the user login and logout GET calls. Login passes the site key, user key and password
 * as query parameters, and logout sends the session key under the sessionKey query name.
 */
package net.ixvito;

import net.ServiceFactory;
import net.gartania.user.model.UserSOAPResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UserService {

    @ServiceFactory.Xml
    @GET("DomoBox/User/Login")
    Call<UserSOAPResponseEnvelope> Login(
            @Query("site_key") String siteKey,
            @Query("user_key")String userKey,
            @Query("password")String password
    );

    @ServiceFactory.Xml
    @GET("DomoBox/User/Logout")
    Call<UserSOAPResponseEnvelope> logout(@Query("sessionKey") String sessionKey);

}
