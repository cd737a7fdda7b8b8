/*
 * Shows a weather widget for a city and fills it from a remote weather query. The city comes from
 * the widget descriptor during refreshUI, and observerManagement switches activation on or off;
 * whenever either changes, runMeteo sends one request, but only while the view is activated and a
 * city is set. The JSON response is parsed into itemDescriptor, which refreshUI then draws as a
 * temperature label, a condition icon and a forecast list in a RecyclerView. Tapping the icon, the
 * label or a list row opens the forecast link from the response in a browser.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.adapter.MeteoListAdapter;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.helpers.DimensionHelper;

import holders.ActionPermHolder;

import model.sensor.MeteoForecastDescriptor;
import model.sensor.MeteoItemDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ws.VolleySingleton;

public class MeteoView extends WidgetComplexRelativeView {

    public static final String TAG = "MeteoLarge";
    private final TextView tvWidgetLabel;
    private final ImageView ivWidgetState;
    private final TextView tvWidgetMainStateLabel;

    private final ImageView ivYahoo;

    /**
     * City used in the weather query. While it is null, runMeteo sends no request.
     */
    private String mCity = null;
    /**
     * Last flag passed to observerManagement. Requests go out only while it is true.
     */
    private boolean mActivated = false;

    private boolean isError = false;
    /**
     * Latest parsed response. It is null until the first parse and is read by refreshUI and by the
     * list click listener.
     */
    private MeteoItemDescriptor itemDescriptor;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MeteoListAdapter mAdapter;

    public MeteoView(DeviceDescriptor shortDeviceDescriptor, Context context, WidgetDescriptor widgetDescriptor, float dimension, boolean isEditMode) {
        super(context, shortDeviceDescriptor, widgetDescriptor, dimension, isEditMode);
        LayoutInflater.from(context).inflate(R.layout.widget_meteo, this, true);
        tvWidgetLabel = (TextView) findViewById(R.id.tvWidgetLabel);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        ivYahoo = (ImageView) findViewById(R.id.ivYahoo);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new MeteoListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // itemDescriptor is read when the row is tapped, so the newest response's link is used.
        // Every row opens the same link, and nothing happens while there is no link yet.
        mAdapter.setOnItemClickListener(new MeteoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                String link =  itemDescriptor == null ? null : itemDescriptor.link;

                if (link != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(link));
                    context.startActivity(browserIntent);
                }
            }
        });

        // Falls back to the grey card drawable when there is no descriptor, or when the border
        // width and the background alpha are both zero.
        if (widgetDescriptor == null || (widgetDescriptor.getBorderWidth() == 0 && widgetDescriptor.getBackgroundAlpha() == 0)) {
            //No background and no border
            int resDrawable = R.drawable.widget_deft_background_grey_card;
            setBackgroundResource(resDrawable);
        }

        // Called by hand once the layout has been inflated into this view, so the superclass's
        // finished-inflation handling runs after the child views above exist.
        onFinishInflate();
    }

    public void executeAction(ExecuteOneActionRequest.ExecuteOneActionArgs action) {
        // actions are not available for this view
    }

    public ActionPermHolder getActionPermHolder() {
        // actions are not available for this view
        return null;
    }

    /**
     * Refresh le rendu de la vue
     */
    public void refreshUI() {
        // While detached, nothing is drawn. A response that arrives in that state is only stored
        // in itemDescriptor until a later refreshUI runs.
        if (!isAttachedToWindow) return;

        String temp = null;

        // Both sizes are compared with dp values converted by DimensionHelper: 200 dp of width and
        // 140 dp of height.
        boolean isWidePortrait = getWidth() >= DimensionHelper.convertOneDpToPixel(200f, context);
        boolean isHighIcon = getHeight() >= DimensionHelper.convertOneDpToPixel(140f, context);

        // setCity ignores an unchanged city, so the refreshUI that onResponse triggers does not
        // start another request.
        if (widgetDescriptor != null && widgetDescriptor.getParameters2() != null) {
            //Renseigne la ville du widget
            setCity(widgetDescriptor.getParameters2().data__city);
        }

        if (itemDescriptor != null) {

            // Joins the value with the unit. For example, temp "21" with unit "°C" gives the label
            // "21°C"; with no temp, the label is cleared below.
            temp = itemDescriptor.temp == null ? null : itemDescriptor.temp + itemDescriptor.unit;

            //Récupérer la regle d'affichage des icônes
            if (itemDescriptor.code != null) {

                // The icon URL is built from the condition code. DiskCacheStrategy.ALL caches both
                // the fetched image and its resized form on disk.
                Glide
                        .with(context)
                        .load("http://l.yimg.com/a/i/us/we/52/" + itemDescriptor.code + ".gif")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(ivWidgetState);
            }

            //Remplir la liste des éléments
            mAdapter.setItems(itemDescriptor.forecast, !isWidePortrait);

            // The link is captured as it stands at this refresh. When it is null, no listener is
            // set and listeners from an earlier refresh stay in place.
            final String link = itemDescriptor.link;

            if (link != null) {
                OnClickListener onClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(link));
                        context.startActivity(browserIntent);
                    }
                };
                ivWidgetState.setOnClickListener(onClickListener);
                tvWidgetMainStateLabel.setOnClickListener(onClickListener);
            }

            // The ivYahoo click target and image are set up only once weather data exists.
            ivYahoo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://www.yahoo.com/?ilc=401"));
                    context.startActivity(browserIntent);
                }
            });

            Glide.with(context)
                    .load("https://poweredby.yahoo.com/white_retina.png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(ivYahoo);
        }

        // Shows the city name only when the widget is at least 140 dp high; otherwise the label is
        // GONE.
        if (tvWidgetLabel != null) {
            tvWidgetLabel.setText(mCity);
            tvWidgetLabel.setVisibility(isHighIcon ? VISIBLE : GONE);
        }

        // A null temp, before any data or when the response had no temp, clears the label.
        tvWidgetMainStateLabel.setText(temp);
    }

    /**
     * Active ou défactive le listener sur le device du widget
     */
    public void observerManagement(boolean activate) {
        // Acting only when the flag changes keeps repeated calls from re-sending the request. On
        // deactivation runMeteo is still called, but it sends nothing because mActivated is now
        // false.
        super.observerManagement(activate);
        if (mActivated != activate) {
            mActivated = activate;
            runMeteo();
        }
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        // A null city always passes this check, but runMeteo then sends nothing because mCity is
        // null.
        if (city == null || !city.equals(mCity)) {
            mCity = city;
            runMeteo();
        }
    }

    /**
     * Sends at most one request per call, and only when the view is activated and a city is known.
     * Without both, the call does nothing.
     */
    private synchronized void runMeteo() {

        // Get a RequestQueue
        VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();

        if (mActivated && mCity != null) {

            // The city is passed through Uri.encode so that spaces or quotes in the name do not
            // break the query string. JSON output is requested.
            String uri =
                    "https://query.yahooapis.com/v1/public/yql" +
                            "?q=select%20*%20from%20weather.forecast%20where%20woeid" +
                            "%20in%20(select%20woeid%20from%20geo.places(1)%20where%20text=%22" + Uri.encode(mCity) + "%22)" +
                            "%20and%20u=%22c%22" +
                            "&format=json" +
                            "&env=store://datatables.org/alltableswithkeys";

            // A GET request with no body. Volley delivers both listeners on the main thread, so
            // they can touch the views directly.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, uri, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // org.json's getJSONObject, getString and getJSONArray throw
                                // JSONException when a key is missing, so a missing key ends in
                                // the catch below rather than at these null checks.
                                JSONObject query = response.getJSONObject("query");
                                if (query == null) return;
                                JSONObject results = query.getJSONObject("results");
                                if (results == null) return;
                                JSONObject channel = results.getJSONObject("channel");
                                if (channel == null) return;

                                // itemDescriptor is replaced before the remaining keys are read.
                                // If a later key throws, the partly filled descriptor stays and
                                // will be shown by the next refreshUI.
                                itemDescriptor = new MeteoItemDescriptor();

                                JSONObject units = channel.getJSONObject("units");
                                if (units != null) {
                                    String temperature = units.getString("temperature");
                                    if (temperature != null) {
                                        // The unit is stored with a degree sign in front, for
                                        // example "C" becomes "°C". The forecast entries below
                                        // copy it.
                                        itemDescriptor.unit = "°" + temperature;
                                    }
                                }

                                JSONObject item = channel.getJSONObject("item");
                                if (item != null) {
                                    itemDescriptor.link = item.getString("link");

                                    JSONObject condition = item.getJSONObject("condition");
                                    if (condition != null) {
                                        itemDescriptor.code = condition.getString("code");
                                        itemDescriptor.temp = condition.getString("temp");
                                    }

                                    JSONArray forecast = item.getJSONArray("forecast");
                                    if (forecast != null && forecast.length() > 0) {
                                        // The array is sized to the JSON array. Each entry gets
                                        // code, date, high, low and the shared unit, so the
                                        // adapter can format each day without the parent
                                        // descriptor.
                                        MeteoForecastDescriptor[] fDescArr = new MeteoForecastDescriptor[forecast.length()];
                                        for (int i = 0; i < forecast.length(); i++) {
                                            JSONObject fDescJSON = forecast.getJSONObject(i);
                                            if (fDescJSON != null) {
                                                MeteoForecastDescriptor fDesc = new MeteoForecastDescriptor();
                                                fDesc.code = fDescJSON.getString("code");
                                                fDesc.date = fDescJSON.getString("date");
                                                fDesc.high = fDescJSON.getString("high");
                                                fDesc.low  = fDescJSON.getString("low");
                                                fDesc.unit = itemDescriptor.unit;
                                                fDescArr[i] = fDesc;
                                            }
                                        }
                                        itemDescriptor.forecast = fDescArr;
                                    }

                                    // Redraws only after the whole response has been parsed
                                    // without an exception.
                                    refreshUI();
                                }

                            } catch (JSONException e) {
                                // A parse failure is only logged, and no redraw follows.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // On a network or HTTP error, isError is set and the view is redrawn
                            // from whatever itemDescriptor already holds.
                            isError = true;
                            refreshUI();
                        }
                    }
            );

            // Add the request to the RequestQueue.
            request.setTag(TAG);
            // Tagged with TAG so the queue can cancel these requests together with cancelAll(TAG).
            VolleySingleton.getInstance(context).addToRequestQueue(request);
        }
    }
}
