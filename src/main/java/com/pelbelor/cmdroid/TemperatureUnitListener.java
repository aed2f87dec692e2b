package com.pelbelor.cmdroid;

import android.content.DialogInterface;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

/**
 * Handler for a temperature-unit dialog. Choice 0 stores the Celsius sign U+2103 in BtDataPool and
 * any other choice stores the Fahrenheit sign U+2109. Three activity views are invalidated so they
 * redraw with the new unit, then the dialog closes.
 */
class TemperatureUnitListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    
    TemperatureUnitListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Only index 0 maps to Celsius, so any added option would also get Fahrenheit.
        if (id == 0) {
            BtDataPool.getInstance().setTempUnit("\u2103");
        }
        else {
            BtDataPool.getInstance().setTempUnit("\u2109");
        }
        
        activity.adjustThermalAndCostView.invalidate();
        activity.outputView.invalidate();
        activity.adjustView.invalidate();
        dialog.cancel();
    }
}
