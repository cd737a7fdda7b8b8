/*
 * Fetches the "what's new" news payload from the update service, either blocking or queued. The
 * request is keyed by application id, version, app type and language. Both paths return early in
 * demo sessions or when any argument is null. Results are wrapped in GetWatsNewRequestResponse,
 * which carries the parsed NewsResponse and a success flag. The queued path reports through the
 * nested RequestCallback, which builds that result straight from the NewsResponse body.
 */
package net.gartania.update.request;

import data.Session;

import java.io.IOException;

import net.ServiceFactory;
import net.gartania.update.model.NewsResponse;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import retrofit2.Call;
import retrofit2.Response;

public class GetWatsNewRequest extends BaseRequest {

    public static GetWatsNewRequestResponse execute(final GetWatsNewArgs args) {
        // Demo sessions and incomplete args give an empty response without any network call.
        if (Session.getInstance().isDemo() || args == null || args.applicationId == null || args.version == null || args.appType == null || args.lang == null) {
            return new GetWatsNewRequestResponse();
        }

        //ps: sync call
        Call<NewsResponse> call = ServiceFactory.getUpdateClient().getWhatsnew(args.applicationId, args.version, args.appType, args.lang);

        GetWatsNewRequestResponse response;
        try {
            Response<NewsResponse> newsResponse = call.execute();
            response = new GetWatsNewRequestResponse();
            // Success needs both a successful HTTP status and a non-null body. On an error status
            // Retrofit's body() is null, so news stays null.
            response.setSuccessful(newsResponse.isSuccessful() && newsResponse.body() != null);
            response.setNews(newsResponse.body());
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException gives an empty response after its stack trace is printed.
            response = new GetWatsNewRequestResponse();
        }

        return response;
    }

    public static void executeAsync(final GetWatsNewArgs args) {
        executeAsync(args, null);
    }

    public static void executeAsync(final GetWatsNewArgs args, final Callback callback) {
        // Demo mode or invalid args return silently, and the callback is not called in that case.
        if (Session.getInstance().isDemo() || args == null || args.applicationId == null || args.version == null || args.appType == null || args.lang == null) {
            return;
        }

        Call<NewsResponse> call = ServiceFactory.getUpdateClient().getWhatsnew(args.applicationId, args.version, args.appType, args.lang);
        // RequestCallback here refers to the nested class below, which hides the one inherited
        // from BaseRequest.
        call.enqueue(new RequestCallback(args, callback));
    }

    public static class GetWatsNewArgs extends RequestArgs {

        public String applicationId;
        public String version;
        public String appType;
        public String lang;

        public GetWatsNewArgs(String applicationId, String version, String appType, String lang) {
            this.applicationId = applicationId;
            this.version = version;
            this.appType = appType;
            this.lang = lang;
        }
    }

    public static class GetWatsNewRequestResponse extends RequestResponse {

        public NewsResponse news;

        public NewsResponse getNews() {
            return news;
        }

        public void setNews(NewsResponse news) {
            this.news = news;
        }
    }

    /**
     * Adapts Retrofit's callback to the app's Callback. It turns the NewsResponse reply into a
     * GetWatsNewRequestResponse, using the same success rule as execute.
     */
    public static class RequestCallback implements retrofit2.Callback<NewsResponse> {

        private RequestArgs args;
        private Callback<RequestArgs, RequestResponse> mCallback;

        public RequestCallback(final RequestArgs args, Callback<RequestArgs, RequestResponse> callback) {
            this.mCallback = callback;
            this.args = args;
        }

        @Override
        public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {
            if (mCallback != null) {
                GetWatsNewRequestResponse result = new GetWatsNewRequestResponse();
                result.setSuccessful(response.isSuccessful() && response.body() != null);
                result.setNews(response.body());
                mCallback.onResponse(args, result);
            }
        }

        @Override
        public void onFailure(Call<NewsResponse> call, Throwable t) {
            t.printStackTrace();
            // Network failures still notify the callback, with an empty response.
            if (mCallback != null) {
                mCallback.onResponse(args, new GetWatsNewRequestResponse());
            }
        }
    }
}
