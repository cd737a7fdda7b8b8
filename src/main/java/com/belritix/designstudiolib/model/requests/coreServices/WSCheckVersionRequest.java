/*
 * Builds a version-check URL that reports the installed app version as a single integer. Unlike
 * the other requests, it takes the host and port as arguments instead of reading them from
 * Session, and it has no demo branch. If either the package lookup or the URL fails, the catch
 * blocks below leave the URL unset.
 */
package com.belritix.designstudiolib.model.requests.coreServices;

import android.content.pm.PackageManager;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.parsers.XML.coreServices.CheckVersionParser;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSCheckVersionRequest extends WSRequest<Integer> {

    public WSCheckVersionRequest(final DesignStudioApplication app, final String hostname, final String portWS) {
        try {
            parser = new CheckVersionParser();
            final String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            int versionNumber = 0;
            // A suffix after the first hyphen is dropped, and a hyphen at position 0 is ignored:
            // "2.5.3-beta" becomes "2.5.3".
            final int pos = version.indexOf("-");
            final String version_ = pos > 0 ? version.substring(0, pos) : version;

            // major.minor[.patch] encoded as MMmmpp
            final String[] versions = version_.split("\\.");
            if (versions.length == 3) {
                // Three parts give MMmmpp after removing uppercase letters from the patch:
                // "1.4.12RC" gives 10000 + 400 + 12 = 10412, and "2.5.3" gives 20503.
                versionNumber = 100 * 100 * Integer.parseInt(versions[0]) + 100 * Integer.parseInt(versions[1]) + Integer.parseInt(versions[2].replaceAll("[A-Z]+", ""));
            } else {
                // Two parts leave the patch at zero: "3.1" gives 30100.
                versionNumber = 100 * 100 * Integer.parseInt(versions[0]) + 100 * Integer.parseInt(versions[1]);
            }

            // The app_id is a fixed constant, and only the integer version is sent with it.
            url = new URL(String.format("%s%s%s%s%s%s", "https://", hostname, ":", portWS, "/DomoBox/CoreServices/CheckVersion?app_id=ANDROIDRST&version=", versionNumber));
        } catch (final PackageManager.NameNotFoundException e) {

        } catch (final MalformedURLException e) {

        }
    }
}
