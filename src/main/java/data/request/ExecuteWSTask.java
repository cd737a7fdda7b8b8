/*
 * Runs a WSRequest on an AsyncTask background thread and passes its OK and error callbacks on to
 * listeners set on this task. The wrappers read this task's listener fields only when the request
 * calls back, so a listener may be set or replaced any time before the response arrives. A null
 * listener means that outcome is ignored. Nothing is returned to onPostExecute.
 */
package data.request;

import android.os.AsyncTask;

import ws.WSRequest;

public class ExecuteWSTask<E> extends AsyncTask<Void, Void, Void> {
    private final WSRequest<E> wsRequest;

    private WSRequest.OnResponseListener<E> onResponseOKListener;
    private WSRequest.OnResponseListener<E> onResponseErrorListener;

    public ExecuteWSTask(WSRequest<E> fetch) {
        this.wsRequest = fetch;
    }

    public void setOnResponseOKListener(WSRequest.OnResponseListener<E> onResponseOKListener) {
        this.onResponseOKListener = onResponseOKListener;
    }

    public void setOnResponseErrorListener(WSRequest.OnResponseListener<E> onResponseErrorListener) {
        this.onResponseErrorListener = onResponseErrorListener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Fresh wrapper listeners are installed on the request each time the task runs, replacing
        // any listeners the request already held.
        wsRequest.setOnResponseOKListener(new WSRequest.OnResponseListener<E>() {
            public void onResponse(WSRequest<E> request) {
                if(ExecuteWSTask.this.onResponseOKListener != null)
                    ExecuteWSTask.this.onResponseOKListener.onResponse(request);
            }
        });

        wsRequest.setOnResponseErrorListener(new WSRequest.OnResponseListener<E>() {
            public void onResponse(WSRequest<E> request) {
                if(ExecuteWSTask.this.onResponseErrorListener != null)
                    ExecuteWSTask.this.onResponseErrorListener.onResponse(request);
            }
        });

        wsRequest.setFinishOnException(false);
        // Runs on the background thread, and the wrapped listeners are called from this call.
        wsRequest.execute();

        return null;
    }
}
