/*
 * Maintains a row of localized choice buttons inside the inflated button-list layout, one for each
 * enum item passed in. addButton only records a button in choiceButtonList, tagged with its item's
 * string form and wired to this view as click listener. Nothing appears until updateUi rebuilds
 * the children from that list, which can also be requested through sendMessageToHandler with the
 * UPDATE_UI label. Click handling is left to subclasses.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belritix.designstudiolib.R;

import core.LocaleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;

public abstract class GenericChoiceView extends LinearLayout implements View.OnClickListener {
    /**
     * Message label that MyHandler treats as a request to rebuild the button children.
     */
    protected static final String UPDATE_UI = "updateUi";

    protected List<Button> currentButtonList;
    protected List<Button> choiceButtonList;
    protected ConsumptionDashboardFragment fragment;

    /**
     * Holds this view only weakly, so a queued message does not keep a detached view alive.
     */
    final MyHandler myHandler = new MyHandler(this);

    public GenericChoiceView(Context context) {
        super(context);
        initView(context);
    }

    public GenericChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflation attaches the layout's children to this view, and the list starts empty, so a
        // first updateUi clears them.
        LayoutInflater.from(context).inflate(R.layout.generic_consumption_button_list_layout, this);
        choiceButtonList = new ArrayList<>();
    }

    protected void setButtonClicked(View v) {
        // Deselect every listed button first so the clicked one ends up as the only selected
        // choice.
        for (Button button : choiceButtonList)
            button.setSelected(false);
        ((Button) v).setSelected(true);
    }

    public void addButton(Context context, RtDataTypeEnum item) {
        ConsumptionButton button = new ConsumptionButton(context, LocaleManager.getLocalizedString(item.getLabelClsid()), false);
        button.setOnClickListener(this);
        // The tag carries the enum's string form, identifying which item the button stands for.
        button.setTag(item.toString());
        choiceButtonList.add(button);
    }

    public void addButton(Context context, ChartTypeLabelEnum item) {
        ConsumptionButton button = new ConsumptionButton(context, LocaleManager.getLocalizedString(item.getLabelClsid()), false);
        button.setOnClickListener(this);
        button.setTag(item.toString());
        choiceButtonList.add(button);
    }

    public void updateUi() {
        // Both branches clear all children, including inflated ones, and the non-empty branch then
        // re-adds each listed button in list order at its natural size.
        if (choiceButtonList.isEmpty())
            removeAllViewsInLayout();
        else {
            removeAllViewsInLayout();

            for (Button button : choiceButtonList)
                addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    protected void remove() {
        for (Button button : choiceButtonList) {
            removeView(button);
        }
        // After clearing, a later updateUi shows no buttons until new ones are added.
        choiceButtonList.clear();
    }

    protected void sendMessageToHandler(String label) {
        Message msg = myHandler.obtainMessage();
        msg.obj = label;
        myHandler.sendMessage(msg);
    }

    static class MyHandler extends Handler {

        private final WeakReference<GenericChoiceView> genericChoiceView;

        /**
         * Instantiates a new my handler.
         */
        MyHandler(GenericChoiceView view) {
            this.genericChoiceView = new WeakReference<>(view);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            GenericChoiceView view = genericChoiceView.get();
            if (view != null) {
                // Other labels are ignored, as are all messages once the view has been collected.
                if (msg.obj.equals(GenericChoiceView.UPDATE_UI)) {
                    view.updateUi();
                }
            }
        }
    }
}
