package net.ixvito;

import net.ServiceFactory;
import net.gartania.account.model.AccountSOAPResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SiteService {

    /**
     * Takes no parameters and reads into the account envelope type, not a site-specific one.
     */
    @ServiceFactory.Xml
    @GET("DomoBox/Site/GetNameList")
    Call<AccountSOAPResponseEnvelope> listSite();
}
