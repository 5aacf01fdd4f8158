/*
 * Lets the user pick one existing watchlist from a spinner and make it the default portfolio. The
 * spinner is filled from WatchlistManager's list, with names in list order, and onItemSelected
 * keeps the id read from the chosen row. Confirm stores that id under the user's DEFAULT_PORTFOLIO
 * key, requests the watchlist with this dialog as callback and dismisses. When a record arrives
 * through onRecordSaved, it is fitted into PortfolioSelection for portfolioId and sent back with
 * editWatchlist, whose onRecordUpdated answer posts the updated toast. Limit and selection
 * failures post their own toasts.
 */
package com.evvevik.gui.snapshot.quote.dialogs;

import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.snapshot.quote.adapter.PortfolioSpinnerAdapter;
import com.evvevik.gui.snapshot.quote.portfolio.PortfolioSelection;
import com.evvevik.session.SessionManager;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;

public final class PortfolioPickerDialog extends BaseMTDialog implements OnClickListener, OnItemSelectedListener, WatchlistCallback {

	private Spinner portfolioSpinner;
	private Button confirmButton;
	private Button cancelButton;

	/**
	 * -1 until a spinner row is selected; confirm sends whatever value is held.
	 */
	private int selectedId;
	private int portfolioId;

	/**
	 * Created with the dialog; each handler posts one kind of toast: updated, limit error and
	 * selection error.
	 */
	Handler handler = new Handler();
	Handler limitHandler = new Handler();
	Handler selectHandler = new Handler();

	public PortfolioPickerDialog(Context context, int portfolioId) {
		super(context);
		this.portfolioId = portfolioId;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.portfolio_picker_dialog);

		selectedId = -1;

		portfolioSpinner = (Spinner) findViewById(R.id.portfolioSpinner);
		portfolioSpinner.setOnItemSelectedListener(this);
		ArrayList<WatchlistRecord> portfolios = WatchlistManager.getInstance().getWatchlists();
		// A null list becomes empty, so the adapter gets an empty list and the spinner shows no
		// rows.
		if (portfolios == null) {
			portfolios = new ArrayList<WatchlistRecord>();
		}
		PortfolioSpinnerAdapter adapter = new PortfolioSpinnerAdapter(getContext(), R.layout.portfolio_spinner_item, portfolioNames(portfolios), portfolios);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		portfolioSpinner.setAdapter(adapter);

		confirmButton = (Button) findViewById(R.id.pickerConfirmButton);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.pickerCancelButton);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Names follow list order so spinner positions line up with the records.
	 */
	private static String[] portfolioNames(ArrayList<WatchlistRecord> portfolios) {
		String[] names = new String[portfolios.size()];
		int index = 0;
		for (WatchlistRecord portfolio : portfolios)
			names[index++] = portfolio.getText();
		return names;
	}

	@Override
	protected final void refreshContent() {

		if (confirmButton != null)
			confirmButton.setText(R.string.pickerConfirm);

		if (cancelButton != null)
			cancelButton.setText(R.string.cancel);
	}

	@Override
	public final void onClick(View v) {

		if (v == confirmButton) {

			// The key matches the one AddSymbolDialog writes; for example, user 42 with row id 7
			// stores 7 under "42|DEFAULT_PORTFOLIO". The id is saved before the request is sent,
			// so it stays even if sending fails.
			PreferenceStore.putInt(getContext(),
					SessionToken.token,
					SessionManager.getInstance().getQuoteUserId() + "|" + "DEFAULT_PORTFOLIO",
					selectedId);
			try {
				WatchlistRequests.getInstance().requestWatchlist(this, selectedId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog dismisses at once, but callbacks from the request still reach this
			// object.
			this.dismiss();

		} else if (v == cancelButton) {
			this.dismiss();
		}
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		if (parent == portfolioSpinner) {
			// The id is the Integer tag on the row's label view. A missing tag throws.
			TextView idText = (TextView) view.findViewById(R.id.spinnerItemText);
			selectedId = ((Integer) idText.getTag()).intValue();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		;
	}

	@Override
	public final void onRecordLoaded(WatchlistRecord portfolio) {
		;
	}

	@Override
	public final void onError(int resultCode) {
		;
	}

	@Override
	public final void onRecordUpdated(WatchlistRecord portfolio) {
		// The edited record came back, so the update is confirmed.
		handler.post(new ShowUpdatedToast(this));
	}

	@Override
	public final void onRecordsLoaded(ArrayList<WatchlistRecord> portfolios) {
		;
	}

	@Override
	public final void onRecordSaved(WatchlistRecord watchlist) {
		if (watchlist != null) {
			// portfolioId becomes the current index before applySelections reads the record.
			PortfolioSelection.getInstance(getContext()).setCurrentIndex(portfolioId);

			if (PortfolioSelection.getInstance(getContext()).applySelections(watchlist)) {

				// The record is edited only when the current index is not yet selected; otherwise
				// the limit error toast is posted and nothing is sent.
				if (!PortfolioSelection.getInstance(getContext()).isSelected(PortfolioSelection.getInstance(getContext()).getCurrentIndex())) {

					// getFirstUnselected returns -1 when there is no gap, and then the index goes
					// at position getSelectedCount; with 3 selected and no gap, it goes at 3.
					if (PortfolioSelection.getInstance(getContext()).getFirstUnselected() != -1) {
						watchlist.putInt(PortfolioSelection.getInstance(getContext()).getFirstUnselected(), PortfolioSelection.getInstance(getContext())
								.getCurrentIndex());
					} else {
						watchlist.putInt(PortfolioSelection.getInstance(getContext()).getSelectedCount(), PortfolioSelection.getInstance(getContext())
								.getCurrentIndex());
					}

					WatchlistRequests.getInstance().editWatchlist(this, watchlist);
				} else {
					limitHandler.post(new ShowLimitErrorToast(this));
				}
			} else {
				selectHandler.post(new ShowSelectErrorToast(this));
			}
		}
		// Dismisses in every case, including a null record.
		this.dismiss();
	}
}
