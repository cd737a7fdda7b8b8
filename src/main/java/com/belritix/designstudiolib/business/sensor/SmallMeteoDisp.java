/*
 * Shows the current weather for the city named in the widget's parameters. refreshUI reads the
 * city; setCity and observerManagement trigger runMeteo, which queues a weather query on the
 * shared Volley queue. The response callbacks fill itemDescriptor or set isError, then call
 * refreshUI again. Requests go out only while the widget is activated and a city is known, and the
 * fields mActivated, mCity, isError and itemDescriptor are shared by all these paths. Images are
 * loaded with Glide, and clicks open the forecast link or the attribution page in a browser.
 */
package com.belritix.designstudiolib.business.sensor;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.helpers.DimensionHelper;

import holders.ActionPermHolder;
import holders.StateHolder;

import model.sensor.MeteoForecastDescriptor;
import model.sensor.MeteoItemDescriptor;
import model.state.StateDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ws.VolleySingleton;

public class SmallMeteoDisp extends SmallWidgetDisp {
    public static final String TAG = "MeteoSmall";

    private final ImageView ivYahoo;
    private final TextView tvHigh;
    private final TextView tvLow;
    private final View vgHighLowContainer;
    /**
     * City currently queried; while it is null runMeteo sends nothing.
     */
    private String mCity = null;
    /**
     * Mirrors the last flag passed to observerManagement; refreshUI leaves the views untouched
     * while it is false.
     */
    private boolean mActivated = false;
    /**
     * Set by either response callback when the last request failed or could not be parsed; it
     * hides the data even if itemDescriptor still holds an older result.
     */
    private boolean isError = false;
    /**
     * Last parsed result; it is only ever replaced, never cleared, so after a city change the
     * previous data stays until the new response arrives.
     */
    private MeteoItemDescriptor itemDescriptor;

    @Override
    protected boolean initStateValue() {
        return true;
    }

    @Override
    protected void initOneState(StateDescriptor state) {
    }

    @Override
    protected StateHolder getStateHolder() {
        return null;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }

    @Override
    protected void refreshUI() {

        if (!mActivated) {
            return;
        }
        if (hasError()) {
            setNormalMode();
        }

        // Data counts as present only after a successful parse, so an error after an earlier
        // success still counts as no data.
        boolean withData = !isError&&(itemDescriptor != null);
        // The high/low block needs at least the pixel width DimensionHelper returns for 20, and
        // the city label the pixel height it returns for 14.
        boolean displayMaxMin = (getWidth() >= DimensionHelper.convertOneDpToPixel(20, context));
        boolean displayLabel = (getHeight() >= DimensionHelper.convertOneDpToPixel(14, context));

        // Reading the city on each refresh means a changed city in the parameters starts a new
        // query through setCity.
        if ((widgetDescriptor != null) && (widgetDescriptor.getParameters2() != null)) {
            String city = widgetDescriptor.getParameters2().data__city;
            setCity(city);
        }

        String temp = null;
        if (itemDescriptor != null) {
            if (itemDescriptor.temp != null) {
                // For example, temp "21" with unit "°C" gives "21°C".
                temp = itemDescriptor.temp + itemDescriptor.unit;
            }
            if (itemDescriptor.code != null) {
                // The condition code is appended to a fixed image path, so the icon follows the
                // latest parsed condition; Glide caches every loaded image on disk.
                Glide
                        .with(context)
                        .load("http://l.yimg.com/a/i/us/we/52/" + itemDescriptor.code + ".gif")
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(ivWidgetState);
            }
            // Only the first forecast entry is displayed; with no entries the high/low block is
            // hidden whatever the widget size.
            if ((itemDescriptor.forecast != null) && (itemDescriptor.forecast.length > 0)) {
                tvHigh.setText((itemDescriptor.forecast[0].high) + itemDescriptor.forecast[0].unit);
                tvLow.setText((itemDescriptor.forecast[0].low) + itemDescriptor.forecast[0].unit);
            } else {
                displayMaxMin = false;
            }

            // The link is captured in a final local, so each listener opens the link from the
            // refresh that set it; the icon, main label and high/low block all get the same
            // listener, re-set on each refresh that has a link.
            final String link = itemDescriptor.link;
            if (link != null) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent nintent = new Intent(Intent.ACTION_VIEW);
                        nintent.setData(Uri.parse(link));
                        context.startActivity(nintent);
                    }
                };
                ivWidgetState.setOnClickListener(onClickListener);
                tvWidgetMainStateLabel.setOnClickListener(onClickListener);
                vgHighLowContainer.setOnClickListener(onClickListener);
            }
            // The attribution logo always opens the same fixed page and, like the icon, is
            // reloaded on every refresh that has a parsed result.
            ivYahoo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent nintent = new Intent(Intent.ACTION_VIEW);
                    nintent.setData(Uri.parse("https://www.yahoo.com/?ilc=401"));
                    context.startActivity(nintent);
                }
            });
            Glide
                    .with(context)
                    .load("https://poweredby.yahoo.com/white_retina.png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(ivYahoo);
        }

        // The city text is set even when the label is hidden for lack of height.
        if (tvWidgetLabel != null) {
            tvWidgetLabel.setText(mCity);
            tvWidgetLabel.setVisibility(displayLabel ? View.VISIBLE : View.GONE);
        }

        tvWidgetMainStateLabel.setText(temp);

        // Without data the label container and the logo are hidden and the base error mode is
        // shown; otherwise error mode is cleared and the high/low block follows the size check
        // above.
        if (!withData) {
            rlStateLabelContainer.setVisibility(View.GONE);
            ivYahoo.setVisibility(View.GONE);
            setErrorMode();
        } else {
            if (hasError()) {
                setNormalMode();
            }

            ivYahoo.setVisibility(View.VISIBLE);
            vgHighLowContainer.setVisibility(displayMaxMin ? View.VISIBLE : View.GONE);

            // When parsing produced no temperature, the label container keeps whatever visibility
            // it had before.
            if (temp != null) {
                rlStateLabelContainer.setVisibility(View.VISIBLE);
                tvWidgetMainStateLabel.setText(temp);
            }
        }

        super.refreshUI();
    }

    /**
     * The base receives a null device; the weather data comes only from runMeteo.
     */
    public SmallMeteoDisp(final Project project, WidgetDescriptor widgetDescriptor, boolean isPageStatic) {
        super(project, null, widgetDescriptor, isPageStatic);

        // The layout is inflated into this view itself, and the inherited view fields are filled
        // from it. onFinishInflate is then called by hand, as a view built in code gets no such
        // call from inflation.
        LayoutInflater.from(context).inflate(R.layout.widget_deft_meteo_disp, this, true);

        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivYahoo = (ImageView) findViewById(R.id.ivYahoo);

        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvHigh = (TextView) findViewById(R.id.tvHigh);
        tvLow = (TextView) findViewById(R.id.tvLow);
        vgHighLowContainer = findViewById(R.id.vgHighLowContainer);

        onFinishInflate();
    }


    @Override
    public void observerManagement(boolean activity) {
        super.observerManagement(activity);
        // Only a change of the flag re-runs the query: activation sends a request if a city is
        // known, and deactivation calls runMeteo, which then sends nothing.
        if (mActivated != activity) {
            mActivated = activity;
            runMeteo();
        }
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        // An unchanged city is ignored so repeated refreshUI calls don't resend the query; a null
        // city always passes through, but runMeteo then sends nothing.
        if ((city != null) && (city.equals(mCity))) {
            return;
        }
        mCity = city;
        runMeteo();
    }

    /**
     * Synchronized on this widget, so triggers from several threads build and queue their requests
     * one at a time; each call that passes the check queues a new request.
     */
    private synchronized void runMeteo() {
        // The queue is first obtained through the application context and the result is discarded;
        // the request itself is added below through the widget context.
        VolleySingleton.getInstance(context.getApplicationContext()).getRequestQueue();

        if (mActivated && (mCity != null)) {
            // prepare the Request
            JsonObjectRequest request = null;
            // The city is URL-encoded before it goes into the query string, so spaces or quotes in
            // a city name can't break the URL.
            String url = "https://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20(select%20woeid%20from%20geo.places(1)%20where%20text=%22" + Uri.encode(mCity) + "%22)%20and%20u=%22c%22&format=json&env=store://datatables.org/alltableswithkeys";
            request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getJSONObject/getString throw JSONException on a missing key.
                                // That exception is logged, and the widget is shown in error mode.
                                JSONObject query = response.getJSONObject("query");
                                if (query != null) {
                                    JSONObject results = query.getJSONObject("results");
                                    if (results != null) {
                                        JSONObject channel = results.getJSONObject("channel");
                                        if (channel != null) {
                                            // A fresh descriptor is created before the remaining
                                            // keys are read, so a JSONException later leaves a
                                            // partly filled object whose data isError then hides.
                                            itemDescriptor = new MeteoItemDescriptor();
                                            JSONObject units = channel.getJSONObject("units");
                                            if (units != null) {
                                                String temperatureUnit = units.getString("temperature");
                                                if (temperatureUnit != null) {
                                                    itemDescriptor.unit = "°" + temperatureUnit;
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
                                                if ((forecast != null) && (forecast.length() > 0)) {
                                                    // Each forecast entry copies the unit read above;
                                                    // for example, high "25" with unit "°C" is later
                                                    // displayed as "25°C".
                                                    MeteoForecastDescriptor[] arr = new MeteoForecastDescriptor[forecast.length()];
                                                    for (int index = 0; index < forecast.length(); index++) {
                                                        JSONObject forecastItem = forecast.getJSONObject(index);
                                                        if (forecastItem != null) {
                                                            MeteoForecastDescriptor fItem = new MeteoForecastDescriptor();
                                                            fItem.code = forecastItem.getString("code");
                                                            fItem.date = forecastItem.getString("date");
                                                            fItem.high = forecastItem.getString("high");
                                                            fItem.low = forecastItem.getString("low");
                                                            fItem.unit = itemDescriptor.unit;
                                                            arr[index] = fItem;
                                                        }
                                                    }
                                                    itemDescriptor.forecast = arr;
                                                }
                                                // Success clears isError before redrawing, so the
                                                // error mode from an earlier failure is lifted.
                                                isError = false;
                                                refreshUI();
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isError = true;
                                refreshUI();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures are handled like parse failures: logged, flagged
                    // and redrawn.
                    error.printStackTrace();
                    isError = true;
                    refreshUI();
                }
            });
            // Every meteo widget uses this same tag, so their requests can only be matched by tag
            // as a group.
            request.setTag(TAG);
            // execute the request
            VolleySingleton.getInstance(context).addToRequestQueue(request);
        }
    }

}
