/*
 * Handles the confirm click of the price dialog. If MainActivity.isBelowLimit accepts the typed
 * text, it is parsed, formatted by BtDataPool.formatDecimal, stored as the electricity rate, both
 * rate views are invalidated and the dialog closes. Otherwise a message is logged and the dialog
 * stays open for another try.
 */
package com.pelbelor.cmdroid;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

class PriceInputClickListener implements View.OnClickListener {
	final EditText priceInput;
	final AlertDialog dialog;

	final MainActivity activity;

	PriceInputClickListener(MainActivity activity, EditText priceInput, AlertDialog dialog) {
		this.activity = activity;
		this.priceInput = priceInput;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String value = priceInput.getText().toString();
		if (!this.activity.isBelowLimit(value)) {
			BtDataPool.getInstance().log("Price can not be larger then 999.99.");
		} else {
			float price = Float.parseFloat(value);
			String format = BtDataPool.formatDecimal(price, 1, 2);
			BtDataPool.getInstance().setElectricityRate(format);
			this.activity.adjustThermalAndCostView.invalidate();
			this.activity.outputView.invalidate();
			dialog.cancel();
		}
	}
}
