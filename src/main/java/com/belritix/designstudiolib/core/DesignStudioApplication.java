/*
 * Application class that, on creation, registers a demo value provider and loads the visual theme.
 * The provider answers DemoDataBaseProvider lookups from the DEMOFeedbackDAL tables, the same
 * tables the demo action handler writes, so values read in demo mode reflect simulated actions.
 * The theme is read as JSON from a raw resource with Moshi and then applied through Theme.make.
 */
package com.belritix.designstudiolib.core;

import com.belritix.core.CommonApplication;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.db.dao.demo.DEMOFeedbackDAL;
import com.belritix.theme.HexaColorAdapter;
import com.belritix.theme.model.Theme;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import data.DemoDataBaseProvider;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import model.state.ValueDescriptor;

import net.beldelix.TrustManagerBuilder;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DesignStudioApplication extends CommonApplication
{

    public DesignStudioApplication() {
        super();

        HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        TrustManager[] trustAllCerts = new TrustManager[] {TrustManagerBuilder.buildTrustManager()};

        SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("TLS");
                sc.init(null, trustAllCerts, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

    }

    @Override
    public void onCreate()
    {
	super.onCreate();
	    System.out.println("LD_TAG DESIGN STUDIO APP onCreate");
	  // Registered after super.onCreate; each lookup builds a new DAL on the application context,
	  // and a null property number is looked up as "0".
	  DemoDataBaseProvider.getInstance().setProvider(new DemoDataBaseProvider.DemoDataProvider() {
            @Override
            public ValueDescriptor getValueDescriptor(String clsid_device, String device_key, String prop_clsid, Integer prop_numr) {
                DEMOFeedbackDAL demoFeedbackDAL = new DEMOFeedbackDAL(getApplicationContext());
                ValueDescriptor valueDescriptor = demoFeedbackDAL.getbyDeviceKeyAndStateClsid(device_key, prop_clsid, (prop_numr == null) ? "0" : prop_numr + "");
                return valueDescriptor;
            }
        });

        // The raw theme JSON is read through an Okio buffer into a Theme via Moshi; on an
        // IOException the stack trace is printed and startup continues with no theme made.
        InputStream is = null;
        try {
            is = getResources().openRawResource(R.raw.theme);

                Source source = Okio.source(is);
                BufferedSource bufferedSource = Okio.buffer(source);
                Moshi moshi = new Moshi.Builder().add(new HexaColorAdapter()).build();
                JsonAdapter<Theme> jsonAdapter = moshi.adapter(Theme.class);
                Theme theme = jsonAdapter.fromJson(bufferedSource);
            // make() runs on the parsed theme before any static Theme lookup in this method.
            theme.make();

            System.out.println("getButtonStyleColor : "+Theme.getButtonStyleColor("black20","contentColor"));
            System.out.println("getButtonStyleColor : "+Theme.getButtonStyleColor("white50_orange_bordered","backgroundColorSelected"));
            System.out.println("getWidgetStyleColorDefault : "+Theme.getWidgetStyleColorDefault("backgroundColorError"));

            System.out.println("getButtonStyleColor Erreur : "+Theme.getButtonStyleColor("???","backgroundColorSelected"));
            System.out.println("getWidgetStyleColorDefault Erreur : "+Theme.getWidgetStyleColorDefault("???"));
            System.out.println("getColor : "+Theme.getColor("primary"));


            } catch (IOException e) {
                e.printStackTrace();
            }

    }

}
