/*
 * Shows a list of items read from one device state and turns a tap on a row into an action. The
 * constructor copies the widget's style settings into one CustomStyleItem, builds the ListView
 * with its click handler, divider and border margin, and then calls refreshUI. refreshUI finds the
 * configured list state, wraps its items in a fresh ItemListAdapter that shares that
 * CustomStyleItem, and marks the row whose id equals a second, selected-item state. A tap first
 * offers the encoded item id to the shared MediaConnector and, only if that returns false, sends
 * an action built from the widget's first output.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.requests.action.WSExecuteActionDelayUserListRequest;

import holders.ActionPermHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.state.IStateDescriptor;
import model.state.ItemDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Affiche une playlist sous forme de liste.
 */
public class MediaList extends WidgetComplexLinearView {
    private ListView lv;
    /**
     * One style object, filled once in the constructor and shared by every adapter that refreshUI
     * creates, so rows always use the same settings.
     */
    private CustomStyleItem customStyleItem;
    /**
     * Replaced by each matching refreshUI pass; the click and scroll listeners read this field
     * when they fire, so they always work on the latest adapter.
     */
    private ItemListAdapter adapter;

    public MediaList(Context context, final WidgetDescriptor widgetDescriptor, DeviceDescriptor device, boolean editableMode, float currentPageRatio) {
        super(context, device, widgetDescriptor, currentPageRatio, editableMode);
        this.setOrientation(VERTICAL);
        // The view is built in code, so onFinishInflate is invoked here by hand before the
        // children are added.
        this.onFinishInflate();

        customStyleItem = new CustomStyleItem();
        customStyleItem.textAlign = widgetDescriptor.getTextAlign();
        customStyleItem.typeface = loadTypeFace(context, widgetDescriptor.getFontFamily());
        customStyleItem.fontSize = widgetDescriptor.getFontSize();
        customStyleItem.textColor = widgetDescriptor.getTextColor();
        // Without parameters2 every CustomStyleItem field except the four set above keeps its
        // declared default.
        if (widgetDescriptor.getParameters2() != null) {
            customStyleItem.ligneBackgrdColor1 = widgetDescriptor.getParameters2().customColor1;
            customStyleItem.ligneBackgrdColor2 = widgetDescriptor.getParameters2().customColor2;
            customStyleItem.ligneBackgrdAlpha = widgetDescriptor.getParameters2().customAlpha1;
            customStyleItem.ligneSelectedColor = widgetDescriptor.getParameters2().customColor3;
            customStyleItem.selected_text_color = widgetDescriptor.getParameters2().customColor5;
            customStyleItem.separatorColor = widgetDescriptor.getParameters2().customColor4;
            customStyleItem.separatorAlpha = widgetDescriptor.getParameters2().customAlpha2;
            customStyleItem.ligneHeight = widgetDescriptor.getParameters2().customNumberParam1;
        }
        lv = new ListView(context);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is percent-encoded once here, and this encoded form is what the
                // connector, the XML argument and the delayed request all receive.
                final String itemId = Uri.encode(adapter.getItem(position).getId());
                final Context context = view.getContext();

                // The connector call and the request run on an AsyncTask background thread rather
                // than on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // A true result means the connector took the item, and nothing else is
                        // sent for this tap.
                        if (MediaConnector.getInstance().executeAction(MediaList.this, itemId)) return null;
                        // Only a first output with an empty action key is run locally; any other
                        // case, including null or empty outputs, goes to the delayed request
                        // below.
                        if (widgetDescriptor.getOutputs() != null && widgetDescriptor.getOutputs().size() > 0 && TextUtils.isEmpty(widgetDescriptor.getOutputs().get(0).getActionKey())) {
                            // execute in this window
                            final ExecuteOneActionRequest.ExecuteOneActionArgs actionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(widgetDescriptor.getOutputs().get(0).getAction().getTargetKey(),
                                    widgetDescriptor.getOutputs().get(0).getAction().getProp_clsid_cdata(),
                                    widgetDescriptor.getOutputs().get(0).getAction().getAction_clsid_cdata(),
                                    ((widgetDescriptor.getOutputs().get(0).getAction().getDescriptor() != null && widgetDescriptor.getOutputs().get(0).getAction().getDescriptor().size() > 0) ? "<Args><Arg><name>" + widgetDescriptor.getOutputs().get(0).getAction().getDescriptor().get(0).name + "</name><value>" + itemId + "</value></Arg></Args>" : ""));

                            // executeAction is handed to the main thread's Looper instead of being
                            // called on this background thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    executeAction(actionArgs);
                                }
                            });
                        } else {
                            // Receives the whole outputs list, not just the first entry, together
                            // with the encoded item id.
                            new WSExecuteActionDelayUserListRequest(context, widgetDescriptor.getOutputs(), itemId).execute();
                        }

                        return null;
                    }
                }.execute();
            }
        });
        // The alpha byte is separatorAlpha scaled by 2.55 and shifted into the top eight bits; for
        // example 100 gives 255 (0xff) and 50 gives 127, while the color keeps only its low 24
        // bits.
        ColorDrawable cd = new ColorDrawable((((int) (customStyleItem.separatorAlpha * 2.55)) << 24) | (customStyleItem.separatorColor & 0xffffff));

        // An alpha of zero removes the divider entirely instead of drawing a transparent one.
        lv.setDivider(customStyleItem.separatorAlpha == 0 ? null : cd);
        lv.setDividerHeight(1);
        if (this.widgetDescriptor.getBorderWidth() > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Half the border width, scaled to the page; a width of 4 at ratio 1.5 gives a 3-pixel
            // margin on every side.
            int border = (int) (this.widgetDescriptor.getBorderWidth() * this.currentPageRatio / 2);

            lp.setMargins(border, border, border, border);
            lv.setLayoutParams(lp);
        }

        // Called before lv is added; it returns at once if the base class has not yet marked the
        // view as attached.
        this.refreshUI();
        addView(lv);
    }

    @Override
    public void refreshUI() {
        // Nothing is read from the device until the view is attached, so an early call leaves the
        // list empty.
        if (!isAttachedToWindow) {
            return;
        }

        // Scans every device state for the one named by parameters2.data__state_clsid, compared
        // without regard to case.
        if (device != null && device.getStates() != null) {
            Iterator<? extends Map.Entry<String, ? extends IStateDescriptor>> it = device.getStates().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ? extends IStateDescriptor> pair = it.next();
                IStateDescriptor stateValue = pair.getValue();
                if (stateValue != null && stateValue.getState_clsid_cdata() != null && stateValue.getValue(0) != null && widgetDescriptor.getParameters2() != null && stateValue.getState_clsid_cdata().equalsIgnoreCase(widgetDescriptor.getParameters2().data__state_clsid) && stateValue.getValue(0) != null) {
                    // A new adapter is built on each match, so the previous selection is dropped
                    // and only the selected-item scan below can restore one.
                    adapter = new ItemListAdapter(getContext(), stateValue.getValue(0).getItems(), customStyleItem);

                    if (lv != null) {
                        lv.setAdapter(adapter);
                        // The listener is set again on every refresh; when scrolling stops,
                        // notifyDataSetChanged makes the visible rows rebind their colors.
                        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int i) {
                                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                            }
                        });
                    }

                    // selected item.
                    if (widgetDescriptor.getParameters2().data__selected_item_state_clsid != null) {
                        // A second full scan of the states finds the one whose first value holds
                        // the selected item's id.
                        Iterator<? extends Map.Entry<String, ? extends IStateDescriptor>> it2 = device.getStates().entrySet().iterator();
                        while (it2.hasNext()) {
                            Map.Entry<String, ? extends IStateDescriptor> pair2 = it2.next();
                            IStateDescriptor stateValue2 = pair2.getValue();

                            if (stateValue2 != null && stateValue2.getState_clsid_cdata() != null && stateValue2.getValue(0) != null && stateValue2.getState_clsid_cdata().equalsIgnoreCase(widgetDescriptor.getParameters2().data__selected_item_state_clsid) && stateValue.getValue(0) != null && stateValue.getValue(0).getItems() != null) {
                                int max = stateValue.getValue(0).getItems().size();
                                // Each item id is compared with that state's value; if several
                                // items match, the last matching index stays selected.
                                for (int i = 0; i < max; i++) {
                                    if ((stateValue2.getValue(0) != null && stateValue.getValue(0).getItems().get(i).getId().equals(stateValue2.getValue(0).getValue()))) {
                                        adapter.setSelectedItem(i);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each recognized font name, ignoring case, to a font file in the app's assets; a null or
     * unrecognized name yields Typeface.DEFAULT.
     */
    protected Typeface loadTypeFace(Context context, String typeFaceName) {
        if (typeFaceName == null) return Typeface.DEFAULT;

        if (typeFaceName.equalsIgnoreCase("stFontBelriTix")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Belritix/Belritix-Regular.ttf");
        } else if (typeFaceName.equalsIgnoreCase("stFontHelvetica") || typeFaceName.equalsIgnoreCase("stFontBold")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Helvetica LT/Helvetica LT Condensed Medium.ttf");
        } else if (typeFaceName.equalsIgnoreCase("stFontHelveticaBold")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Helvetica LT/Helvetica LT Condensed Bold.ttf");
        } else if (typeFaceName.equalsIgnoreCase("stFontHelveticaBoldItalic") || typeFaceName.equalsIgnoreCase("stFontBoldItalic")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Helvetica LT/Helvetica LT Condensed Bold Oblique.ttf");
        } else if (typeFaceName.equalsIgnoreCase("stFontHelveticaItalic") || typeFaceName.equalsIgnoreCase("stFontItalic")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Helvetica LT/Helvetica LT Condensed Oblique.ttf");
        } else if (typeFaceName.equalsIgnoreCase("stFontHelveticaUltraLight")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Helvetica LT/Helvetica LT 25 Ultra Light.ttf");
        } else if (typeFaceName.equalsIgnoreCase("stFontHelveticaThin") || typeFaceName.equalsIgnoreCase("stFontNormal")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Helvetica LT/Helvetica LT 35 Thin.ttf");
        } else if (typeFaceName.equalsIgnoreCase("Times New Roman, Times, serif")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Times New Roman/times.ttf");
        } else if (typeFaceName.equalsIgnoreCase("Arial, Helvetica, sans-serif")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Arial/arial.ttf");
        } else if (typeFaceName.equalsIgnoreCase("Courier New, Courier, mono")) {
            return Typeface.createFromAsset(context.getAssets(),
                    "fonts/Courier New/cour.ttf");
        } else {
            return Typeface.DEFAULT;
        }
    }

    @Override
    public void stateManagement() {

    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return null;
    }

    /**
     * Feeds the list rows from the item list of the matched state and paints one optional selected
     * row differently.
     */
    class ItemListAdapter extends BaseAdapter {
        private final Context context;
        private final List<ItemDescriptor> items;
        private final CustomStyleItem customStyleItem;
        /**
         * Stays null until setSelectedItem is called, and while null no row uses the selected
         * colors.
         */
        private Integer selectedItem = null;

        public ItemListAdapter(Context context, List<ItemDescriptor> items, CustomStyleItem customStyleItem) {
            this.context = context;
            this.items = items;
            this.customStyleItem = customStyleItem;
        }

        @Override
        public int getCount() {
            // A null item list is shown as an empty list rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public ItemDescriptor getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemDescriptor itemDescriptor = getItem(position);
            ValueViewHolder holder;



            // Rows are recycled through the ValueViewHolder tag, so height, gravity, typeface and
            // size, which never depend on position, are applied only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
                holder = new ValueViewHolder();
                holder.tvValue = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
                // The row height is scaled to the page; the default 38 at ratio 1.5 gives 57
                // pixels.
                holder.tvValue.setHeight((int) (customStyleItem.ligneHeight * currentPageRatio));
                // Values 1 to 9 cover a 3-by-3 grid read row by row: top, center and bottom, each
                // with left, center and right. Any other value keeps the layout's own gravity.
                switch (customStyleItem.textAlign) {
                    case 1:
                        holder.tvValue.setGravity(Gravity.TOP | Gravity.LEFT);
                        break;
                    case 2:
                        holder.tvValue.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        break;
                    case 3:
                        holder.tvValue.setGravity(Gravity.TOP | Gravity.RIGHT);
                        break;
                    case 4:
                        holder.tvValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        break;
                    case 5:
                        holder.tvValue.setGravity(Gravity.CENTER);
                        break;
                    case 6:
                        holder.tvValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        break;
                    case 7:
                        holder.tvValue.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        break;
                    case 8:
                        holder.tvValue.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        break;
                    case 9:
                        holder.tvValue.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        break;
                }

                holder.tvValue.setTypeface(customStyleItem.typeface);

                // Size is given in raw pixels after scaling, so a font size of 13 at ratio 1.5
                // becomes 19.5 px.
                holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, customStyleItem.fontSize * currentPageRatio);
            } else {
                holder = (ValueViewHolder) convertView.getTag();
            }

            holder.tvValue.setText(itemDescriptor.getLabel());

            // Both branches set the text color and background, so a recycled row never keeps the
            // styling of the position it showed before.
            if (selectedItem != null && selectedItem == position) {
                // The configured color's own alpha is discarded and replaced by a fixed 0xcc byte
                // (204 of 255); the text uses 0xd9 (217) in the same way.
                convertView.setBackgroundColor(0xcc000000 | (customStyleItem.ligneSelectedColor & 0xffffff));
                holder.tvValue.setTextColor(0xd9000000 | (customStyleItem.selected_text_color & 0xffffff));
            } else {
                holder.tvValue.setTextColor(0xd9000000 | (customStyleItem.textColor & 0xffffff));

                // A StateListDrawable uses the first state that matches, so pressed and focused
                // must be added before the empty state set, which matches every state.
                final StateListDrawable states = new StateListDrawable();

                int[] state_pressed = new int[]{android.R.attr.state_pressed};
                states.addState(state_pressed, new ColorDrawable(0xcc000000 | (customStyleItem.ligneSelectedColor & 0xffffff)));

                int[] state_focused = new int[]{android.R.attr.state_focused};
                states.addState(state_focused, new ColorDrawable(0xcc000000 | (customStyleItem.ligneSelectedColor & 0xffffff)));

                // =========================================
                // ========= Background color ===============
                // =========================================
                int[] state_normal = new int[]{};
                // Even positions use color 1 and odd positions color 2, both with
                // ligneBackgrdAlpha scaled by 2.55; with the default alpha of 0 the rows are fully
                // transparent.
                states.addState(state_normal, new ColorDrawable((((int) (2.55 * customStyleItem.ligneBackgrdAlpha)) << 24) | (position % 2 == 0 ? customStyleItem.ligneBackgrdColor1 & 0xffffff : customStyleItem.ligneBackgrdColor2 & 0xffffff)));

                convertView.setBackground(states);
            }

            return convertView;
        }

        public int getSelectedItem() {
            // Returns the index last passed to setSelectedItem.
            return selectedItem;
        }

        public void setSelectedItem(int index) {
            this.selectedItem = index;
        }

        class ValueViewHolder {
            public TextView tvValue;
        }
    }

    /**
     * Defaults used where parameters2 gives no value; the colors are ARGB ints, though most uses
     * keep only their low 24 bits and supply their own alpha.
     */
    private class CustomStyleItem {
        public int textAlign = Gravity.CENTER;
        public int fontSize = 13;
        public int textColor = 0xffffffff;
        public int ligneBackgrdColor1 = 0xff555555;
        public int ligneBackgrdColor2 = 0xff555555;
        public int ligneBackgrdAlpha = 0;
        public int ligneSelectedColor = 0xffffffff;
        public int selected_text_color = 0xffffffff;
        public int separatorColor = 0xff333333;
        public int separatorAlpha = 0;
        public int ligneHeight = 38;
        public Typeface typeface;
    }
}
