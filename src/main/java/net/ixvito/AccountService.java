/*
 * Declares a Retrofit GET call that fetches the translation export for one language, chosen by the
 * lang_clsid query value.
 */
package net.ixvito;

import net.ServiceFactory;
import net.gartania.account.model.AccountSOAPResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AccountService {

    @ServiceFactory.Xml
    @GET("DomoBox/Account/ExportTranslationXML")
    Call<AccountSOAPResponseEnvelope> listTranslation(@Query("lang_clsid") String langClsid);
}
