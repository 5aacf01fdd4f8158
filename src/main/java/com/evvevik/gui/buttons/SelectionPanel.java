/*
 * Builds one sliding selection panel from a layout and handles clicks on its list and close
 * button. The first context passed to getInstance inflates the views and is kept for resources and
 * saving. Contexts passed on later calls are ignored. Row clicks keep an all-rows entry in step
 * with the other rows. Closing saves the checked rows through NewsSelection before the drawer
 * animates shut.
 */
package com.evvevik.gui.buttons;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evvevik.gui.widget.NewsSelection;

public final class SelectionPanel implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static SelectionPanel instance = null;
	
	private Context context = null;
	private SlidingDrawer drawer = null;
	private TextView titleView = null;
	private ListView listView = null;
	private Button actionButton = null;
	private Button closeButton = null;
	
	private SelectionPanel(Context context) {
		this.context = context;
		final LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so nothing is attached to a window here, and callers reach the
        // drawer and list through the getters.
        final View panelView = layoutInflater.inflate(R.layout.selection_panel, null);
        
        drawer = (SlidingDrawer)panelView.findViewById(R.id.selectionDrawer);
        
        actionButton = (Button)panelView.findViewById(R.id.selectionActionButton);
        actionButton.setOnClickListener(this);
        
        titleView = (TextView)panelView.findViewById(R.id.selectionTitle);
        
        listView = (ListView)panelView.findViewById(R.id.selectionList);
        listView.setOnItemClickListener(this);
        
        closeButton = (Button)panelView.findViewById(R.id.selectionCloseButton);
        closeButton.setOnClickListener(this);
	}
	
	public final static SelectionPanel getInstance(Context context) {
		if (instance == null) {
			instance = new SelectionPanel(context);
		}
		return instance;
	}
	
	// The "0" row toggles every row; any other row keeps the "0" row checked only while all rows are checked.
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Codes are looked up by list position, so NewsSelection.getCodes must list rows in the
		// same order as the ListView.
		if("0".equalsIgnoreCase((String) NewsSelection.getCodes().get(position))) {
			// The clicked row's new checked state is copied to every row.
			NewsSelection.setAllChecked(listView, listView.getCheckedItemPositions().get(position));
		} else {
			boolean allOn = true;
			if (listView.getCheckedItemPositions().get(position)) {
				// Row 0 is skipped as the all-rows entry. With rows 0 to 3, checking 1, 2 and 3
				// checks row 0, and unchecking row 2 then clears it.
				for(int i=1; i<listView.getCount(); i++) {
					if (!listView.getCheckedItemPositions().get(i)) {
						allOn = false;
						break;
					}
				}
			} else {
				// An unchecked clicked row alone shows that not all rows are on.
				allOn = false;
			}
			listView.setItemChecked(0, allOn);
		}
	}
	
	@Override
	public final void onClick(View view) {
        if (view == ((View)closeButton)) {
         	// Saving comes before animateClose, so the stored selection matches the rows at the
         	// moment of closing.
         	NewsSelection.saveSelection(context, listView);
        	drawer.animateClose();
        }
	}

	/**
	 * Reads the handle, title and close labels again from the kept context's resources.
	 */
	public final void refreshLabels() {
		
		if (titleView != null)
			titleView.setText(context.getResources().getText(R.string.selectionTitle));
		if (actionButton != null)
			actionButton.setText(context.getResources().getText(R.string.selectionTitle));
		if (closeButton != null) 
			closeButton.setText(context.getResources().getText(R.string.selectionClose));
	}

	public final SlidingDrawer getDrawer() {
		return drawer;
	}
	public final ListView getListView() {
		return listView;
	}
	
}
