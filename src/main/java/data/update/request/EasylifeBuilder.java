/*
 * Builds a Retrofit proxy for EasylifeService, backed by a new OkHttpClient and using Gson to
 * convert response bodies. Each call creates a fresh client and proxy, and returns null when
 * constructing the OkHttpClient throws.
 */
package data.update.request;

import net.ixvito.EasylifeService;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EasylifeBuilder {
    public static EasylifeService getComplexClient() {
        OkHttpClient okHttpClient = null;
        try {
            okHttpClient = new OkHttpClient();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (okHttpClient == null)
            return null;

        // The base URL ends with a slash because Retrofit requires that for resolving relative
        // endpoint paths.
        Retrofit retrofit = new Retrofit.Builder().client(okHttpClient).baseUrl("https://update.domotics.example:9443/").addConverterFactory(GsonConverterFactory.create()).build();

        return retrofit.create(EasylifeService.class);
    }
}
