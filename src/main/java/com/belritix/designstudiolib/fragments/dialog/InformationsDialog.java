/*
 * Shows an untitled information dialog that adds the app's version name and code to the layout's
 * text and fills a requirement line from a string resource template.
 */
package com.belritix.designstudiolib.fragments.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.designstudiolib.R;

public class InformationsDialog  extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_informations, container, false);
        TextView tvInformation = (TextView) view.findViewById(R.id.tvInformation);
        PackageInfo pInfo;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Example: with layout text "Version", name "2.1" and code 14 the view shows "Version
            // 2.1-14"; if the package lookup fails the text stays unchanged.
            tvInformation.setText(tvInformation.getText() + " " + pInfo.versionName + "-" + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {}

        getActivity().getSharedPreferences("pref_demo", Context.MODE_PRIVATE);

        TextView tvRequirement = (TextView) view.findViewById(R.id.tvRequirement);
        // The resource writes its placeholders as "%1$" and "%2$" without a type, so "s" is
        // appended to make valid String.format specifiers; "%1$ needs %2$" becomes "%1$s needs
        // %2$s", then filled with the app name and default server name.
        String format =  getString(R.string.informations_requirement)
                .replace("%1$", "%1$s").replace("%2$", "%2$s");
        tvRequirement.setText(String.format(format, getString(R.string.app_name_ds), getString(R.string.server_name_default)));
        return view;
    }
}
