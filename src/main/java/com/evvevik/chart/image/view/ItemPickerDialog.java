/*
 * A modal single-choice picker. It lists the given strings in a DragSortListView, preselects the
 * current value, and on OK passes the checked string and the anchor view to a ValueListener. Every
 * click this dialog handles dismisses it, and the back key is ignored because the dialog is not
 * cancelable. show sizes the window to half the screen width and the full screen height after it
 * appears.
 */
package com.evvevik.chart.image.view;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvevik.chart.image.listener.ValueListener;

import java.util.ArrayList;

public final class ItemPickerDialog extends Dialog
implements android.view.View.OnClickListener
{

    private ValueListener callback = null;

    private DragSortListView listView = null;
    private TextView titleView = null;
    private Button okButton = null;
    private Button cancelButton = null;
    private ImageButton closeButton = null;
    private ArrayAdapter<String> adapter = null;

    private Context context = null;
    private View anchorView = null;

    public ItemPickerDialog(Context context, View anchorView, int title, ValueListener callback, ArrayList<String> datasource, String currentValue)
    {
        super(context);
        this.anchorView = anchorView;
        this.context = context;
        this.callback = callback;
        // Not cancelable, so the back key and outside touches leave the dialog open; only its
        // buttons close it.
        this.setCancelable(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no dimming and a transparent background, only the layout's own drawing is visible.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(R.layout.picker_dialog);
        this.listView = (DragSortListView)this.findViewById(R.id.pickerList);
        this.listView.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
        this.listView.setClickable(true);
        this.listView.prepare();
        this.adapter = new ArrayAdapter<String>(context, R.layout.picker_list_item, R.id.pickerItemText, datasource);
        this.listView.setAdapter(this.adapter);
        this.titleView = (TextView)this.findViewById(R.id.pickerTitle);
        this.titleView.setText(title);
        this.okButton = (Button)this.findViewById(R.id.okButton);
        this.okButton.setOnClickListener(this);
        this.cancelButton = (Button)this.findViewById(R.id.cancelButton);
        this.cancelButton.setOnClickListener(this);

        if (null != currentValue)
        {
            // Clicking the item's position sets the list's checked position, so pressing OK
            // without any tap still returns currentValue; indexOf is computed again for each
            // argument.
            this.listView.performItemClick(this.listView.getChildAt(datasource.indexOf(currentValue)), datasource.indexOf(currentValue), this.listView.getItemIdAtPosition(datasource.indexOf(currentValue)));
            this.listView.setSelection(datasource.indexOf(currentValue));
        }
    }

    @Override
    public final void onClick(View v)
    {
        if (v.equals(this.okButton))
        {
            // -1 means nothing is checked. In that case no value is sent, but the dialog still
            // closes below.
            if (-1 != this.listView.getCheckedItemPosition())
            {
                this.callback.onValueSelected(this.anchorView, this.adapter.getItem(this.listView.getCheckedItemPosition()));
            }
        }
        else if (v.equals(this.closeButton))
        {
            // The close button only dismisses the dialog.
        }

        // Runs for every click, so OK, Cancel and close all end the dialog.
        this.dismiss();
    }

    @Override
    public final void show()
    {
        // Attributes are changed after super.show, once the window is showing. On a 1080x1920
        // display this gives a centered window 540px wide and 1920px tall.
        super.show();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = this.context.getResources().getDisplayMetrics().widthPixels / 2;
        layoutParams.height = this.context.getResources().getDisplayMetrics().heightPixels;
        layoutParams.verticalMargin = 10.0f;
        this.getWindow().setAttributes(layoutParams);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
