/*
 * Adapter that turns each list item, a HashMap of strings keyed caption1, caption2, value1,
 * value2, ratio1 and ratio2, into a line-chart row. getView reuses a given row view by reading its
 * GraphViewHolder tag, or inflates a new one. It then fills the chart with the two captions, the
 * two values and two float series. The series arrive as colon-separated strings, the format that
 * toFloatString writes and parseFloatVector reads.
 */
package com.pelbelor.cmdroid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class GraphListAdapter extends BaseAdapter {
    /**
     * Each element must be a HashMap of strings, or the casts in getView throw.
     */
    List items;
    LayoutInflater inflater;
    /**
     * Overwritten on every getView call, so it is only meaningful during that call.
     */
    GraphViewHolder holder;
    
    /**
     * Leaves items and inflater null, so getCount and getView need the two-argument constructor.
     */
    public GraphListAdapter() {
        
    }
    
    public GraphListAdapter(Activity activity, List items) {
        this.items = items;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Joins the values with ':' and no trailing separator, using Float's string form. {1.5f, 2f}
     * gives "1.5:2.0", and an empty array gives "".
     */
    public static String toFloatString(float[] f) {
        String s = "";
        
        int i;
        
        for(i=0;i<f.length;i++) {
            s += f[i];
            if (i != f.length-1) {
                s += ":";
            }
        }
        return s;
    }

    /**
     * Inverse of toFloatString: "1.5:2.0" gives [1.5, 2.0] and "" gives an empty vector. Bad
     * pieces are logged and skipped, so "1:x:3" gives [1.0, 3.0]. A null string throws, so each
     * item needs both ratio keys.
     */
    public static Vector parseFloatVector(String s) {
        Vector v = new Vector();
        
        int i;
        if (s.length() == 0) {
            return v;
        }
        
        String[] sv = s.split(":");
        
        for (i=0;i<sv.length;i++) {
            try {
                v.add(Float.valueOf(sv[i]));
            }
            catch(NumberFormatException ne) {
                Log.w("GraphListItemBinderData", "Invalid string "+s);
            }
        }
        
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflated with no parent. The holder is stored as the view's tag so a recycled view
            // skips findViewById.
            convertView = inflater.inflate(R.layout.graph_view, null);
            holder = new GraphViewHolder();
            holder.chartView = (LineChartView)convertView.findViewById(R.id.lcv);
            convertView.setTag(holder);            
        }
        else {
            holder = (GraphViewHolder)convertView.getTag();
        }
        String caption1 = (String)((HashMap)items.get(position)).get("caption1");
        String caption2 = (String)((HashMap)items.get(position)).get("caption2");
        String value1 = (String)((HashMap)items.get(position)).get("value1");
        String value2 = (String)((HashMap)items.get(position)).get("value2");
        String ratio1 = (String)((HashMap)items.get(position)).get("ratio1");
        String ratio2 = (String)((HashMap)items.get(position)).get("ratio2");
        
        holder.chartView.setData(caption1, caption2, value1, value2, parseFloatVector(ratio1), parseFloatVector(ratio2));
        
        return (convertView);
    }
    
    
}
