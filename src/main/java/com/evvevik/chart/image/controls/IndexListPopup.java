/*
 * Builds a translucent popup that lists index names and, when one is tapped, stores that index's
 * code in the shared ChartConfig and then reports state 3 to the StateListener. Which names appear
 * depends on ChartConfig.isDirty() at construction: six names when it is true, otherwise seven, or
 * eight when isNotified() is also true. The click handler reads isDirty() again to pick one of the
 * two private lookups. Each lookup turns the tapped text back into a code by comparing it with the
 * same string resources the constructor listed, so the list and the lookups must name the same
 * resources.
 */
package com.evvevik.chart.image.controls;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvevik.chart.image.listener.StateListener;
import com.evvevik.chart.image.config.ChartConfig;

public final class IndexListPopup implements View.OnTouchListener, AdapterView.OnItemClickListener
{
	private View popupView = null;
	private LayoutInflater inflater = null;
	private ListView listView = null;
	/**
	 * Receives state 3 after every selection that came from this list.
	 */
	private StateListener listener = null;
	/**
	 * Kept so the two lookups can reread the same string resources the list was built from.
	 */
	private Context context = null;
	private ArrayAdapter<String> adapter = null;

	public IndexListPopup (Context context, StateListener listener)
	{
		this.listener = listener;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.index_list_popup, null);
		// Drawable alpha runs from 0 to 255, so 180 leaves the background partly see-through.
		popupView.getBackground().setAlpha(180);
		// The popup root is the only view this listener is registered on; see onTouch.
		popupView.setOnTouchListener(this);

		listView = (ListView) popupView.findViewById(R.id.index_list);
		adapter = new ArrayAdapter<String>(context, R.layout.index_list_item);
		adapter.clear();
		// The flag picks between the two sets of names, and onItemClick must make the same choice
		// to map the tapped name back to a code.
		if (ChartConfig.getInstance().isDirty())
		{
			adapter.add(context.getText(R.string.index_000300).toString());
			adapter.add(context.getText(R.string.index_000001).toString());
			adapter.add(context.getText(R.string.index_000002).toString());
			adapter.add(context.getText(R.string.index_000003).toString());
			adapter.add(context.getText(R.string.index_000009).toString());
			adapter.add(context.getText(R.string.index_000010).toString());
		}
		else
		{
			adapter.add(context.getText(R.string.index_hsi).toString());
			adapter.add(context.getText(R.string.index_hscei).toString());
			adapter.add(context.getText(R.string.index_hscci).toString());
			// The optional entry goes fourth, between the third and fourth fixed names, so
			// positions of later items shift by one depending on the flag.
			if (ChartConfig.getInstance().isNotified())
			{
				adapter.add(context.getText(R.string.index_hsif).toString());		
			}
			adapter.add(context.getText(R.string.index_hsf).toString());
			adapter.add(context.getText(R.string.index_hsu).toString());
			adapter.add(context.getText(R.string.index_hsp).toString());
			adapter.add(context.getText(R.string.index_hsc).toString());
		}
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		// Item taps go to onItemClick below; the adapter order is the order shown.
		listView.setOnItemClickListener(this);
	}

    @Override
    @SuppressLint ("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent event)
	{
		// Returns true for touches on the popup root, marking them handled; no other view has this
		// listener.
		return view.equals(popupView);
	}

	public View getPopupView()
	{
		return popupView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	{
		// Ignores clicks from any list other than the one this popup built.
		if (adapterView.equals(listView))
		{
			if (ChartConfig.getInstance().isDirty())
			{
				// The tapped text goes through getIntervalCode and the result is stored with
				// setIntervalMillis; text that matches no name stores null.
				ChartConfig.getInstance().setIntervalMillis(getIntervalCode(listView.getItemAtPosition(position).toString()));	
			}
			else
			{
				ChartConfig.getInstance().setPeriodCode(getPeriodCode(listView.getItemAtPosition(position).toString()));	
			}
			// Sent only after the config write, so the listener sees the new value when it reacts.
			listener.onStateChanged((byte) 3);
		}
	}

	// Maps a displayed index name to its index code
	private String getPeriodCode (String displayName)
	{
		// Stays null when the text matches none of the names. For example, the item built from
		// R.string.index_hscei yields "HSCEI".
		String code = null;
		if (context.getText(R.string.index_hsi).toString().equals(displayName))
		{
			code = "HSI";
		}
		else if (context.getText(R.string.index_hscei).toString().equals(displayName))
		{
			code = "HSCEI";
		}
		else if (context.getText(R.string.index_hscci).toString().equals(displayName))
		{
			code = "HSCCI";
		}
		else if (context.getText(R.string.index_hsf).toString().equals(displayName))
		{
			code = "HSF";
		}
		else if (context.getText(R.string.index_hsu).toString().equals(displayName))
		{
			code = "HSU";
		}
		else if (context.getText(R.string.index_hsp).toString().equals(displayName))
		{
			code = "HSP";
		}
		else if (context.getText(R.string.index_hsc).toString().equals(displayName))
		{
			code = "HSC";
		}
		else if (context.getText(R.string.index_hsif).toString().equals(displayName))
		{
			code = "HSIF";
		}
		return code;
	}

	// Maps a displayed index name to its numeric index code
	private String getIntervalCode(String displayName)
	{
		// Stays null when the text matches none of the six names. For example, the item built from
		// R.string.index_000009 yields "000009".
		String intervalCode = null;
		if (context.getText(R.string.index_000300).toString().equals(displayName))
		{
			intervalCode = "000300";
		}
		else if (context.getText(R.string.index_000001).toString().equals(displayName))
		{
			intervalCode = "000001";
		}
		else if (context.getText(R.string.index_000002).toString().equals(displayName))
		{
			intervalCode = "000002";
		}
		else if (context.getText(R.string.index_000003).toString().equals(displayName))
		{
			intervalCode = "000003";
		}
		else if (context.getText(R.string.index_000009).toString().equals(displayName))
		{
			intervalCode = "000009";
		}
		else if (context.getText(R.string.index_000010).toString().equals(displayName))
		{
			intervalCode = "000010";
		}
		return intervalCode;
	}
}
