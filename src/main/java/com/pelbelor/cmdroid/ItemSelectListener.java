package com.pelbelor.cmdroid;

import android.content.DialogInterface;

import com.pelbelor.cmdroid.bluetooth.BtDataPool;

/**
 * Handler for a currency list dialog. The chosen index picks a string from items, which is stored
 * in BtDataPool. Two activity views are invalidated so they redraw with it, and the dialog closes.
 */
class ItemSelectListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String[] items;
    
    ItemSelectListener(MainActivity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int item) {
        // The index comes from the dialog, so it must lie within items.
        String currency = items[item];
        
        BtDataPool.getInstance().setCurrency(currency);
        activity.adjustThermalAndCostView.invalidate();
        activity.outputView.invalidate();
        dialog.cancel();
    }
}
