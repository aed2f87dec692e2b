package com.pelbelor.cmdroid;

/**
 * Row cache holding the inflated chart view. It is stored as the row's tag so recycled rows reuse
 * it.
 */
class GraphViewHolder {
    LineChartView chartView;
    
    GraphViewHolder() {
    }
}
