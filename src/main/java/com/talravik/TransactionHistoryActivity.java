/*
 * Loads the user's transaction history on a plain background thread and shows it as a list.
 * LoadTransHistory starts the thread and shows a progress dialog. The thread fetches a flat string
 * array with the stored login and password, then posts returnRes to the UI thread. The array holds
 * five strings per transaction. returnRes copies each record's first string into dateItems for the
 * adapter, and getView reads the other four from items at the same position.
 */
package com.talravik;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class TransactionHistoryActivity extends ListActivity {

	/**
	 * One entry per complete record; this is the adapter's backing array.
	 */
	String[] dateItems;
	/**
	 * Flat reply with five strings per record; null until a fetch succeeds.
	 */
	String[] items;
	private Runnable getTransHistory;
	private ProgressDialog m_ProgressDialog = null;
	private Settings settings;
	
	private void LoadTransHistory() {
		getTransHistory = new Runnable() {
			public void run() {
				getTransHistoryFromWeb();
			}
		};
		
		Thread thread = new Thread(null, getTransHistory, "TransHistoryBackground");
		thread.start();
		
		// Show the progressdialog
		m_ProgressDialog = ProgressDialog.show(this, "History", "Loading...", true);
	}
	
	/**
	 * Runs on the UI thread. No reply shows the no-connection error, and an empty array gives an
	 * empty list. A first element starting with "Error:" is shown as an error instead of the list.
	 */
	private Runnable returnRes = new Runnable() {

		public void run() {
			m_ProgressDialog.dismiss();
			
			if (items == null) // No reply: the request failed.
			{
				new Helpers().ShowError(TransactionHistoryActivity.this, getResources().getText(R.string.get_no_connection).toString());
			}
			else if (items.length == 0)
			{
				dateItems = new String[0];
				setListAdapter(new TransactionHistoryAdapter());
			}
			else
			{
				if (!items[0].startsWith("Error:"))
				{
					// Integer division drops a trailing partial record, e.g. 12 strings give 2
					// rows with dates at indexes 0 and 5, and the last 2 strings are ignored.
					dateItems = new String[items.length / 5];
					for (int i = 0; i < items.length / 5; i++)
					{
						dateItems[i] = items[i * 5]; //0, 5, 10, 15
					}
					
					setListAdapter(new TransactionHistoryAdapter());
					return;
				}
				
				new Helpers().ShowError(TransactionHistoryActivity.this, items[0]); //return first array item
				return;
			}			
		}
	};
	
	private void getTransHistoryFromWeb() {
		try {
			items = new Helpers().getTransactionHistory(settings.getLogin(), settings.getPwd());
		} catch (Exception e) {
			// items stays null; returnRes shows the error on the UI thread.
		}

		// Posted whether or not the fetch threw, so returnRes always dismisses the dialog and
		// handles the null case.
		runOnUiThread(returnRes);
	}

	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);

		setContentView(R.layout.transhist);

		this.settings = new Settings(this);
        
		LoadTransHistory();
	}
	
	/**
	 * A progress dialog still showing would leak with this screen's window.
	 */
	@Override
	protected void onDestroy() {
		m_ProgressDialog.dismiss();
		super.onDestroy();
	}

	private String getModel(int position) {
		// Returns the adapter's string for the row, which is dateItems[position].
		return (((TransactionHistoryAdapter) getListAdapter()).getItem(position));
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) 
	{
	}
	
	class TransactionHistoryAdapter extends ArrayAdapter<String> 
	{
		TransactionHistoryAdapter() 
		{
			// Backed by dateItems, so the row count equals the number of complete records.
			super(TransactionHistoryActivity.this, R.layout.transhistoryrow, dateItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			TransactionHistoryWrapper wrapper = null;
			// Recycled rows keep their wrapper as the tag, so label lookups happen only once per
			// inflated row.
			if (row == null) 
			{
				row = getLayoutInflater().inflate(R.layout.transhistoryrow, parent, false);
				wrapper = new TransactionHistoryWrapper(row);
				row.setTag(wrapper);
			} 
			else 
			{
				wrapper = (TransactionHistoryWrapper) row.getTag();
			}
			
			wrapper.getlblDate().setText(getModel(position));
			
			// Row p reads items[5p+1] through items[5p+4], e.g. row 2 reads indexes 11 to 14; the
			// bonus-credit label is replaced with the localized string.
			wrapper.getlblResult().setText(
					items[(position * 5) + 1].replace("Balance Increase (Bonus Credit)",
							getResources().getText(R.string.get_balance_increase)));

			wrapper.getlblDuration().setText(items[(position * 5) + 2]);
			wrapper.getlblAmount().setText(items[(position * 5) + 3]);
			wrapper.getlblBalance().setText(items[(position * 5) + 4]);
	
		return row;
	  }
	}

}
