/*
 * Lets the user pick a site from a list supplied by the caller and hands the choice to the host
 * activity. The caller puts a serializable list of SiteDescriptor under TAG_SITES; onCreateView
 * reads it into the field that the adapter and click listener share. A tap passes that site to the
 * activity's OnSiteSelected and then closes the dialog.
 */
package com.belritix.designstudiolib.fragments.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.UserSiteConnection;
import com.belritix.helpers.PictureHelper;

import java.util.ArrayList;

import model.site.SiteDescriptor;

public class SiteDialog extends DialogFragment {

    public static final String TAG_SITES ="TAG_SITES";
    public static final String TAG_IP = "TAG_IP";

    /**
     * Shared by the adapter and the click listener; list positions index directly into it.
     */
    private ArrayList<SiteDescriptor> sites;
    private SiteAdapter siteAdapter = null;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Belritix_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setTitle(getString(R.string.CHOOSE_ANOTHER_SITE));
        View v = inflater.inflate(R.layout.dialog_sites, container, false);
        ListView listViewSites = (ListView)v.findViewById(R.id.listviewperso);

        // If TAG_SITES is missing, sites is null and getCount throws a NullPointerException as
        // soon as the list queries the adapter.
        sites = (ArrayList)getArguments().getSerializable(TAG_SITES);

        siteAdapter = new SiteAdapter();

        listViewSites.setAdapter(siteAdapter);
        // Requires the host activity to be a UserSiteConnection; the clicked position is used as
        // an index into sites.
        listViewSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((UserSiteConnection)getActivity()).OnSiteSelected(sites.get(position));
                // The activity is notified before the dialog closes.
                getDialog().dismiss();
            }
        });
        return v;
    }

    public class SiteAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return sites.size();
        }

        @Override
        public SiteDescriptor getItem(int position) {
            return sites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Holder comes from a freshly inflated row or from the recycled view's tag.
            Siteholder siteholder = null;
            SiteDescriptor s = getItem(position);
            if(convertView==null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_site, null);
                siteholder = new Siteholder();
                siteholder.ivSite = (ImageView)convertView.findViewById(R.id.ivSite);
                siteholder.tvSiteName = (TextView)convertView.findViewById(R.id.tvSiteName);
                convertView.setTag(siteholder);
            }
            else {
                siteholder = (Siteholder)convertView.getTag();
            }
            // Loads the site's picture by key into the row's image view, using the activity as
            // context.
            PictureHelper.loadPictureFromServerByKey(getActivity(), siteholder.ivSite, s.getPicture_key() ,"BASE");
            siteholder.tvSiteName.setText(s.getLabel());
            return convertView;
        }
    }
    /**
     * Cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    private static class Siteholder {

        public ImageView ivSite;
        public TextView tvSiteName;
    }
}
