/*
 * Shows a dialog with a label and a list of items loaded in the background, and sends the chosen
 * item's id as the single argument of the output's action. onCreateDialog inflates the layout,
 * sets the label and wires the click listener. If the action names a descriptor, it then starts an
 * AsyncTask that runs a WSListRequest and installs a ListAdapter on the UI thread. Until that
 * adapter is set the list is empty, so no click can send anything. The adapter inflates its rows
 * with the Context passed to the four-argument constructor.
 */
package com.belritix.designstudiolib.business.wido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;
import com.belritix.designstudiolib.model.requests.action.WSListRequest;

import core.LocaleManager;

import java.util.ArrayList;

import model.action.ActionParameterDescriptor;
import model.state.GetterTypeEnum;
import model.state.ItemDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Fragment allowing to list items and perform actions on selection
 */

public class ListFragment extends DialogFragment {

    /**
     * Used only by ListAdapter to inflate rows; it stays null when the framework calls the
     * no-argument constructor.
     */
    private Context context;
    private GetterTypeEnum type;
    /**
     * Supplies the action whose descriptor, target key, class ids and property number build both
     * the list request and the sent arguments; null marks a framework re-creation.
     */
    private WidgetOutput output;
    private WidgetDescriptor widgetDescriptor;
    private TextView tvLabel;
    private ListView lvList;

    /** Used by the framework to re-create the shown dialog (rotation, restore); onCreate closes it. */
    public ListFragment() {
    }

    /**
     * Constructor used to show the dialog; it stores the references as given.
     */
    public ListFragment(Context context, GetterTypeEnum type, WidgetOutput output, WidgetDescriptor widgetDescriptor) {
        this.context = context;
        this.type = type;
        this.output = output;
        this.widgetDescriptor = widgetDescriptor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Re-created by the framework, it has no output to send to: close instead of showing.
        if (output == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.wido_list, null);

        tvLabel = (TextView) view.findViewById(R.id.tvLabel);
        lvList = (ListView) view.findViewById(R.id.lvList);

        // Reads the label of the first descriptor entry, so the descriptor list must hold at least
        // one entry here.
        tvLabel.setText(LocaleManager.getLocalizedString(output.getAction().getDescriptor().get(0).label));

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The dialog is dismissed before the request is built; the list and output are
                // still reachable through the fields.
                dismiss();

                // Argument name used when the action has no descriptor entries; otherwise the
                // first entry's name replaces it.
                String name = "value";

                if (output.getAction().getDescriptor() != null && output.getAction().getDescriptor().size() > 0) {
                    name = output.getAction().getDescriptor().get(0).name;
                }

                // The item id is encoded with Uri.encode before it goes into the XML value, so an
                // id such as "a b&c" is sent as "a%20b%26c" and cannot break the markup.
                ExecuteOneActionRequest.ExecuteOneActionArgs eoaa = new ExecuteOneActionRequest.ExecuteOneActionArgs(output.getAction().getTargetKey(), output.getAction().getProp_clsid_cdata(), output.getAction().getAction_clsid_cdata(), output.getAction().getTargetPropertyNumber(), "<Args><Arg><name>" + name + "</name><value>" + Uri.encode(((ItemDescriptor)lvList.getItemAtPosition(position)).getId()) + "</value></Arg></Args>");

                // Sends the request without waiting for a result, so the dialog gives no feedback
                // on failure.
                ExecuteOneActionRequest.executeAsync(eoaa);
            }
        });

        // With no descriptor name no request is made and the list stays without an adapter.
        if (output.getAction().getDescriptorName() != null) {
            new AsyncTask<Void, Void, ArrayList<ItemDescriptor>>() {

                // Runs off the UI thread, so the blocking request.execute call does not freeze the
                // dialog.
                protected ArrayList<ItemDescriptor> doInBackground(Void... params) {
                    WSListRequest request = new WSListRequest(output.getAction().getDescriptorName(), output.getAction().getTargetKey());
                    request.execute();

                    return request.getResults();
                }

                // Runs on the UI thread after loading; a null result leaves the list without an
                // adapter.
                protected void onPostExecute(ArrayList<ItemDescriptor> result){
                    if (result != null) {
                        lvList.setAdapter(new ListAdapter(result));
                    }
                }
            }.execute();
        }

        builder.setView(view);

        return builder.create();
    }

    /**
     * ListView Adapter for list widgets
     */
    private class ListAdapter extends BaseAdapter {

        private class ItemHolder {
            public TextView tvLabel;
        }

        /**
         * Holds the list returned by the request as is; getCount, getItem and getView all read
         * from it.
         */
        private final ArrayList<ItemDescriptor> items;

        public ListAdapter(ArrayList<ItemDescriptor> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ItemDescriptor getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions; the click handler reads the item itself, not this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            ItemHolder holder;

            // A new row inflates the platform's one-line layout and caches its TextView in the
            // tag, so a recycled row skips the findViewById lookup.
            if (convertView == null) {
                holder = new ItemHolder();
                view = View.inflate(context,
                        android.R.layout.simple_list_item_1, null);
                view.setTag(holder);

                holder.tvLabel = (TextView) view.findViewById(android.R.id.text1);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }

            // Each row shows the item's label; the id stays hidden until the item is clicked.
            holder.tvLabel.setText(getItem(position).getLabel());

            return view;
        }

    }
}
