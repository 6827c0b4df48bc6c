/*
 * Holds one history row's view and finds each of its five labels the first time it is requested,
 * then caches it. A recycled row reuses the cached labels instead of searching again.
 * TransactionHistoryActivity stores one wrapper per row as the view's tag.
 */
package com.talravik;

import android.view.View;
import android.widget.TextView;

public class TransactionHistoryWrapper {
	
	TextView lblDate = null;
	TextView lblResult = null;
	TextView lblDuration = null;
	TextView lblAmount = null;
	TextView lblBalance = null;
	/**
	 * The row view that every label lookup searches; it is set once at construction.
	 */
	View base;
	
	TransactionHistoryWrapper(View base) {
		this.base = base; 
	}

	TextView getlblDate() {
		if (lblDate == null) {
			lblDate = (TextView) base.findViewById(R.id.lblTransDate);
		}
		return (lblDate);
	}
	
	TextView getlblResult() {
		if (lblResult == null) {
			lblResult = (TextView) base.findViewById(R.id.lblResult);
		}
		return (lblResult);
	}
	
	TextView getlblDuration() {
		if (lblDuration == null) {
			lblDuration = (TextView) base.findViewById(R.id.lblDuration);
		}
		return (lblDuration);
	}
	
	TextView getlblAmount() {
		if (lblAmount == null) {
			lblAmount = (TextView) base.findViewById(R.id.lblAmount);
		}
		return (lblAmount);
	}
	
	TextView getlblBalance() {
		if (lblBalance == null) {
			lblBalance = (TextView) base.findViewById(R.id.lblBalance);
		}
		return (lblBalance);
	}

}
