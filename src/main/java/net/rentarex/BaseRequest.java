/*
 * Converts Retrofit responses into RequestResponse results and short-circuits demo-mode requests
 * through one static handler that setHandler installs. A network reply reaches
 * RequestCallback.onResponse, goes through getResponse, which reads the envelope or the XML error
 * body, and is then passed to the caller's Callback. An invalid-session reply first triggers a
 * login with the credentials held in Session, followed by a resend of the call.
 */
package net.rentarex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import data.Session;

import net.gartania.user.request.LoginRequest;
import net.welrolor.SOAPEnvelope;

import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BaseRequest {

    /**
     * Receives the arguments the request was started with, paired with the result built for it.
     */
    public interface Callback<U extends RequestArgs, V extends RequestResponse> {
        void onResponse(U args, V response);
    }

    /**
     * Handler that processes requests in demo mode.
     */
    protected static DemoActionDataHandler handler;
    /**
     * The handler is static and shared by every request. Passing null turns off demo forwarding,
     * and each method here checks for null before using it.
     */
    public  static void setHandler(DemoActionDataHandler value) {
        handler = value;
    }

    /**
     * Handle the demo mode case: forwards the args to the demo handler and returns a
     * successful response. Outside demo mode an empty response is returned.
     * @param args request arguments.
     * @return request response.
     */
    public static RequestResponse handleDemoMessage(RequestArgs args){

        // Null args or a non-demo session both yield a freshly built RequestResponse without
        // touching the handler.
        if (args == null) {
            return new RequestResponse();
        }

        if (!Session.getInstance().isDemo())
        {
            return new RequestResponse();
        }

        // The message is handled directly on the calling thread rather than queued, so the demo
        // handler finishes before success is reported.
        if(handler != null){
            Message m = handler.obtainMessage();
            m.obj = args;
            handler.handleMessage(m);
        }

        RequestResponse result = new RequestResponse();

        result.setSuccessful(true);

        return result;
    }

    /**
     * Handle the demo mode case.
     * @param args request arguments.
     */
    public static void handleDemoMessage(final RequestArgs args, final Callback mCallback) {

        // Unlike the synchronous overload, this one returns nothing, and the callback is never
        // invoked when args are null or demo mode is off.
        if (args == null) {
            return;
        }

        if (!Session.getInstance().isDemo()) {
            return;
        }

        if(handler != null){
            Message m = handler.obtainMessage();
            m.obj = args;
            handler.handleMessage(m);
        }

        // The reply is posted to the main looper 50 ms later, so the callback always runs on the
        // main thread, after the handler has already processed the args above.
        if (mCallback != null) {
            Handler h = new Handler(Looper.getMainLooper());

            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RequestResponse result = new RequestResponse();
                    result.setSuccessful(true);
                    mCallback.onResponse(args, result);
                }
            }, 50);
        }
    }

    public static <T extends SOAPEnvelope> RequestResponse getResponse(Class<T> cls, Response<T> response) {
        return getResponse(cls, RequestResponse.class, response);
    }

    public static <T extends SOAPEnvelope> RequestResponse getResponse(Class<T> envelopeClass,
                                                                          Class<? extends RequestResponse> responseClass,
                                                                          Response<T> response) {
        // The result is built first so that one exists on every path, even when neither body is
        // present or parsing fails.
        RequestResponse result = RequestResponse.build(responseClass);

        // With a body, the envelope decides. For example, HTTP 200 with an envelope reporting
        // failure gives setSuccessful(true && false), which is false, plus the envelope's error
        // code.
        if (response.body() != null) {
            // if body is present parse the response
            response.body().parse(response.isSuccessful(), result);
        } else {
            if (response.errorBody() != null) {
                // if errorBody is present parse the response getting the error code
                try {
                    // Simple XML reads the error body into the same envelope class, and only its
                    // error code is copied. A malformed body throws; the exception is printed and
                    // swallowed, and the result keeps no error code.
                    T envelope = new Persister().<T>read(envelopeClass,
                            response.errorBody().byteStream());
                    result.setErrorCode(envelope.getErrorCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * In demo mode this returns the handler's own response. Without demo mode, args or an
     * installed handler, it returns a freshly built RequestResponse.
     */
    public static RequestResponse processDemoData(RequestArgs args)
    {
        if (args == null) {
            return new RequestResponse();
        }

        if (!Session.getInstance().isDemo()) {
            return new RequestResponse();
        }

        if(handler != null){
            return handler.processDemoData(args);
        } else {
            return new RequestResponse();
        }
    }


    /**
     * Wrapper to the Retrofit Callback to inject the success/failure logic. This class keeps
     * a reference to the {@code RequestArgs} and to the actual {@code Callback} specified for each
     * request, so that they can be called {@code onResponse()} when appropriate
     * @param <T> the type of the {@code SOAPEnvelope} received
     */
    public static class RequestCallback<T extends SOAPEnvelope> implements retrofit2.Callback<T> {

        /**
         * The response class to build for results: RequestResponse itself, unless the second
         * constructor names a subclass.
         */
        private final Class<T> envelopeType;
        private final Class<? extends RequestResponse> responseType;
        private Callback<RequestArgs, RequestResponse> mCallback;
        private RequestArgs args;

        public RequestCallback(Class<T> envelopeType,
                               RequestArgs args,
                               Callback<RequestArgs, RequestResponse> callback) {
            this.envelopeType = envelopeType;
            this.responseType = RequestResponse.class;

            mCallback = callback;
            this.args = args;
        }

        public RequestCallback(Class<T> envelopeType,
                               Class<? extends RequestResponse> responseType,
                               RequestArgs args,
                               Callback<RequestArgs, RequestResponse> callback) {
            this.envelopeType = envelopeType;
            this.responseType = responseType;
            this.mCallback = callback;
            this.args = args;
        }

        @Override
        public void onResponse(final Call<T> c, Response<T> response) {
            final RequestResponse result = getResponse(this.envelopeType, this.responseType, response);
            System.out.println("LD_TAG Request isSuccessful=" + result.isSuccessful
                            + ",  errorCode=" + result.getErrorCode()
            );
            if (!result.isSuccessful) {
                // An invalid session is repaired by logging in again with the site key, user key
                // and password stored in Session. The caller is then answered by the retry, or
                // with this failed result if the login fails.
                if (result.isInvalidSession()) {
                    LoginRequest.executeAsync(new LoginRequest.LoginArgs(
                                    Session.getInstance().getSiteKey(),
                                    Session.getInstance().getUserKey(),
                                    Session.getInstance().getPassword()),
                            new Callback() {
                                @Override
                                public void onResponse(RequestArgs loginArgs, RequestResponse response) {
                                    if (response.isSuccessful && response.getValue() != null) {
                                        System.out.println("LD_TAG LoginRequest is successful sessionKey="
                                                + response.getValue());
                                        // login request succeeded, retrying previous one
                                        Session.getInstance().setSessionKey(response.getValue());
                                        // A Retrofit Call can run only once, so a clone is
                                        // enqueued instead, wrapped in a new RequestCallback that
                                        // carries the same args and callback.
                                        c.clone().enqueue(new RequestCallback<T>(
                                                envelopeType, responseType, RequestCallback.this.args, mCallback));
                                    }
                                    else {
                                        System.out.println("LD_TAG LoginRequest not successful errorCode="
                                                        + response.getErrorCode()
                                        );
                                        if (mCallback != null) {
                                            mCallback.onResponse(RequestCallback.this.args, result);
                                        }
                                    }
                                }
                            }
                    );
                    // Returning here keeps the caller from being answered now; the answer comes
                    // later from the login callback.
                    return;
                }
                else if (result.isAuthorizationByPass()){
                    System.out.println("LD_TAG isAuthorizationByPass "
                                    +  (handler != null)
                    );
                    if(handler != null){
                        Message m = handler.obtainMessage();
                        m.obj = args;
                        handler.handleMessage(m);
                    }
                }
            }
            if (mCallback != null) {
                mCallback.onResponse(args, result);
            }
        }

        /**
         * On a transport failure the caller gets a freshly built response of responseType; this
         * code sets no success flag or error code on it.
         */
        @Override
        public void onFailure(Call<T> call, Throwable t) {
            t.printStackTrace();
            if (mCallback != null) {
                RequestResponse result = RequestResponse.build(responseType);
                mCallback.onResponse(args, result);
            }
        }
    }
}
