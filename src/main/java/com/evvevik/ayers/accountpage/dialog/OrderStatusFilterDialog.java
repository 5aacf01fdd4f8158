/*
 * Lets the user choose which order statuses to show, using three radio buttons (all, default,
 * custom) and a multiple-choice list of eight status codes. Saved choices come from
 * SelectionState.getSelections() as a map: keys -3, -2 and -1 hold the all, default and custom
 * radios, and keys 0 to 7 hold list positions. onCreate restores them. OK writes them back into
 * that map and passes a code-to-boolean map to setSelections. Radio clicks rewrite the list
 * checks, and list clicks choose all or custom depending on whether every item ends up checked.
 */
package com.evvevik.ayers.accountpage.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evvevik.ayers.accountpage.callback.SelectionState;

import java.util.HashMap;

/**
 * Order status filter dialog
 *
 */
public final class OrderStatusFilterDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** Cancel button **/
    private Button cancelButton;
    /** Confirm button **/
    private Button okButton;
    /** All order status radio button **/
    private RadioButton allRadio;
    /** Default order status filter radio button **/
    private RadioButton defaultRadio;
    /** Custom order filter radio button **/
    private RadioButton customRadio;

    /** Order status list **/
    private ListView statusList;

    /** Selection state callback, used to keep track of user selections on the radio buttons / list **/
    private SelectionState callback = null;

    /** Map of states keyed by index of list items or radio button **/
    private HashMap<Integer, Boolean> checkedStates = null;
    /** Map of order status codes to their selection states **/
    private HashMap<String, Boolean> statusFilter = null;

    /** List adapter for order status list **/
    private ArrayAdapter<String> statusAdapter;
    /** Parent activity **/
    private Activity activity = null;

    /**
     * Creates a new OrderStatusFilterDialog instance
     */
    public OrderStatusFilterDialog(Activity activity, SelectionState webView) {
        super(activity);
        callback = webView;
        this.activity = activity;

        // The map is kept so OK can write into it. Its keys must follow the layout onCreate reads:
        // -3, -2 and -1 for the radios, 0 to 7 for positions.
        checkedStates = callback.getSelections();
        statusFilter = new HashMap<String, Boolean>();
    }

    /** @see android.app.Dialog#onCreate(Bundle) **/
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_status_filter_dialog);

        allRadio = (RadioButton) findViewById(R.id.filterAllRadio);
        allRadio.setChecked(true);
        allRadio.setOnClickListener(this);
        defaultRadio = (RadioButton) findViewById(R.id.filterDefaultRadio);
        defaultRadio.setOnClickListener(this);
        customRadio = (RadioButton) findViewById(R.id.filterCustomRadio);
        customRadio.setOnClickListener(this);

        statusList = (ListView) findViewById(R.id.filterStatusList);

        // The order of these entries fixes the positions used by OK's switch and by the default
        // radio, so reordering them means changing both.
        String[] statuses = {
            "NEW - " + activity.getText(R.string.statusNewLabel).toString(),
            "WA - " + activity.getText(R.string.statusWaLabel).toString(),
            "PRO - " + activity.getText(R.string.statusProLabel).toString(),
            "Q - " + activity.getText(R.string.statusQLabel).toString(),
            "PEX - " + activity.getText(R.string.statusPexLabel).toString(),
            "FEX - " + activity.getText(R.string.statusFexLabel).toString(),
            "CAN - " + activity.getText(R.string.statusCanLabel).toString(),
            "REJ - " + activity.getText(R.string.statusRejLabel).toString()
        };
        statusAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice, statuses);
        statusAdapter.setNotifyOnChange(true);

        statusList.setAdapter(statusAdapter);
        statusList.setOnItemClickListener(this);

        // Restoring expects the three radio keys plus one key per position. With 11 entries,
        // positions 0 to 7 are read.
        if (checkedStates != null && !checkedStates.isEmpty()) {

            allRadio.setChecked(checkedStates.get(-3));
            defaultRadio.setChecked(checkedStates.get(-2));
            customRadio.setChecked(checkedStates.get(-1));

            for (int i = 0; i < checkedStates.size() - 3; i++) {
                statusList.setItemChecked(i, checkedStates.get(i));
            }
        } else {
            checkedStates = new HashMap<Integer, Boolean>();
            // With no saved state, clicking the all radio checks every list item, as on a first
            // start.
            allRadio.performClick();
        }

        okButton = (Button) findViewById(R.id.filterOkButton);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.filterCancelButton);
        cancelButton.setOnClickListener(this);
    }

    /** @see android.view.View.OnClickListener#onClick(View) **/
    @Override
    public final void onClick(View v) {
        if (v == okButton) {
            // Clearing first ensures only this submission's codes reach setSelections.
            statusFilter.clear();

            checkedStates.put(-3, allRadio.isChecked());
            checkedStates.put(-2, defaultRadio.isChecked());
            checkedStates.put(-1, customRadio.isChecked());

            // The bound is the number of entries in the checked-position array, and each read is
            // by position, with an absent position reading false. Positions 0 to 7 map to the
            // status codes in list order.
            for (int i = 0; i < statusList.getCheckedItemPositions().size(); i++) {
                boolean selected = statusList.getCheckedItemPositions().get(i);
                checkedStates.put(i, selected);

                switch (i) {
                    case 0:
                        statusFilter.put("NEW", selected);
                        break;
                    case 1:
                        statusFilter.put("WA", selected);
                        break;
                    case 2:
                        statusFilter.put("PRO", selected);
                        break;
                    case 3:
                        statusFilter.put("Q", selected);
                        break;
                    case 4:
                        statusFilter.put("PEX", selected);
                        break;
                    case 5:
                        statusFilter.put("FEX", selected);
                        break;
                    case 6:
                        statusFilter.put("CAN", selected);
                        break;
                    case 7:
                        statusFilter.put("REJ", selected);
                        break;
                }
            }

            callback.setSelections(statusFilter);
            dismiss();
        } else if (v == cancelButton) {
            dismiss();
        } else if (v == allRadio) {
            // All checks every list item and then its own radio.
            if (statusList != null) {
                for (int i = 0; i < statusList.getCount(); i++) {
                    statusList.setItemChecked(i, true);
                }
            }

            if (allRadio != null) {
                allRadio.setChecked(true);
            }
        } else if (v == defaultRadio) {
            // Every position other than the two defaults is unchecked, so earlier custom choices
            // are lost.
            for (int i = 0; i < statusList.getCount(); i++) {
                switch (i) {
                    // Default PEX and FEX
                    case 4:
                        statusList.setItemChecked(i, true);
                        break;
                    case 5:
                        statusList.setItemChecked(i, true);
                        break;
                    default:
                        statusList.setItemChecked(i, false);
                        break;
                }
            }
        } else if (v == customRadio) {
            // Custom only marks its own radio; the list keeps whatever is checked.
            customRadio.setChecked(true);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {

        // By this point the ListView has already toggled the tapped item. The scan stops at the
        // first position that is not checked.
        boolean allChecked = true;
        for (int i = 0; i < statusList.getCount(); i++) {
            if (statusList.getCheckedItemPositions().get(i) == true) {
                continue;
            }

            allChecked = false;
            break;
        }

        // performClick runs onClick. If all items are checked, the all radio is selected and the
        // list re-checked; otherwise selection moves to custom. For example, unticking NEW after
        // choosing all switches to custom.
        if (allChecked) {
            allRadio.performClick();
        } else {
            customRadio.performClick();
        }
    }

}
