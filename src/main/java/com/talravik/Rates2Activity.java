/*
 * Shows the call rates for one country as a list. onCreate reads the Country and iconId extras,
 * sets a flag image found by name, and starts a Render task. Render shows a progress dialog and
 * fetches the country's rates off the UI thread into the alias and rate lists. When the fetch
 * finishes, it binds those lists to the list view through TextAndAmountAdapter. The two lists are
 * filled together, so index i in each belongs to the same rate. onDestroy dismisses Render's
 * dialog, so render must already exist, which onCreate ensures.
 */
package com.talravik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talravik.Entities.RetailRate;

import java.util.ArrayList;
import java.util.List;

public class Rates2Activity extends Activity {
	
	private ListView lv1;
	private ArrayList<String> alias = new ArrayList<String>();
	private ArrayList<String> rate = new ArrayList<String>();
	private String Country = "";
	private String icon = "";
	private Activity currentAct = null;
	private Render render = null;
	
	/**
	 * Returns the parent activity when this screen is embedded in one, otherwise this activity, so
	 * the progress dialog is attached to the window that is actually shown.
	 */
	public Context getDialogContext() {
	    Context context;
	    if (getParent() != null) 
	        context = getParent();
	    else 
	        context = Rates2Activity.this;
	    return context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		currentAct = this;
		
		Bundle extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rates2);
		
		// Without extras, Country and icon stay empty strings, and the rate lookup and flag lookup
		// use those empty values.
		if (extras != null){
			Country = extras.getString("Country");
			icon = extras.getString("iconId");
		}
		
		
		ImageView img = (ImageView) this.findViewById(R.id.imageFlag);
		TextView txtDestination = (TextView) this.findViewById(R.id.txt_rates_dest);
		txtDestination.setText("Rates");
		
		// Builds a drawable name from "f" plus the icon extra, e.g. icon "12" gives drawable/f12;
		// getIdentifier returns 0 when no such drawable exists.
		int id = getResources().getIdentifier("drawable/f" + icon, null, this.getPackageName());
        img.setBackgroundResource(id);

		// render is assigned before any lifecycle callback that follows, so onDestroy can
		// dereference it.
		render = new Render();
		render.execute("");
	}
	
	/**
	 * A progress dialog still showing would leak with this screen's window.
	 */
	@Override
	protected void onDestroy() {
		render.dialog.dismiss();
		super.onDestroy();
	}
	
	public void btnBackClick(View v)
	{
		this.finish();
	}
	
	private class Render extends AsyncTask<String, Void, Void> {
  		/**
  		 * Built when the task is constructed on the UI thread, using the parent's context when
  		 * there is one.
  		 */
  		private final ProgressDialog dialog = new ProgressDialog(getDialogContext());
  		
  		@Override
  	    protected void onPreExecute() {
  			// NOTE: You can call UI Element here.
  			dialog.setMessage("Please wait...");
  	        dialog.setIndeterminate(true);
  	        dialog.show();
  		}
  		
  		@Override
  		protected Void doInBackground(String... args) {
  			// Any exception ends the loop early and is not reported; onPostExecute still sets the
  			// adapter with whatever rows were added before it, possibly none.
  			try {
  	  			Helpers srv = new Helpers();
  	  			List<RetailRate> re = srv.getAllRatesByCountry(Country);
  	  			
  	  			// Alias and Rate are appended in the same order, so the adapter can read both
  	  			// lists at the same position.
  	  			for (int i = 0; i < re.size(); i++)
  	  			{
  	  				alias.add(re.get(i).Alias);
  	  				rate.add(re.get(i).Rate);
  	  			}
  	  		}
  	  		catch (Exception e)
  	  		{

  	  		}
  			
  	  		return null;
  		}
  		
  		@Override
  		protected void onPostExecute(Void unused) {
  			// NOTE: You can call UI Element here.
  			
  			// Close the progressdialog
  			dialog.dismiss();
  			
  			// Runs on the UI thread after doInBackground returns, so the lists are complete when
  			// the adapter is created.
  			lv1 = (ListView) findViewById(R.id.lvrates);
  			lv1.setAdapter(new TextAndAmountAdapter(Rates2Activity.this, alias, rate));
		}
	}
	
	private class TextAndAmountAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String> _text;
		private ArrayList<String> _amount;

		public TextAndAmountAdapter(Context context, ArrayList<String> text, ArrayList<String> amount) {
			mInflater = LayoutInflater.from(context);
			_text = text;
			_amount = amount;
		}

		@Override
		public int getCount() {
			// Counts the outer alias list, which is the same list passed in as _text, so the count
			// matches the rows getView reads.
			return alias.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than row data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows carry a ViewHolder tag, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listviewrate, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.TextView01);
				holder.text2 = (TextView) convertView.findViewById(R.id.TextView02);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(_text.get(position));
			// Appends a cent sign and "/min" to the rate, e.g. "4.5" is shown as "4.5¢/min".
			holder.text2.setText(_amount.get(position) + "\u00A2" + "/min");

			return convertView;
		}

		class ViewHolder {
			TextView text;
			TextView text2;
		}
	}
}
