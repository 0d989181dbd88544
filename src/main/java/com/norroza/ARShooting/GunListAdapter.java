/*
 * Adapter that turns GunItem entries into rows of the list_row layout. It finds the icon and text
 * views by tag rather than by id, and marks rows 7 and 8 as not clickable. A recycled row is
 * reused and all of its content is set again.
 */
package com.norroza.ARShooting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class GunListAdapter extends ArrayAdapter {
    private List items;
    private LayoutInflater inflater;
    /**
     * This must be the same layout as the one passed to super, because rows are inflated here
     * directly.
     */
    private int rowLayout = R.layout.list_row;
    private ColorStateList textColors;

    private GunSelect gunSelect;
    
    public GunListAdapter(GunSelect gunSelect,Context context,List items){
        super(context,R.layout.list_row,items);
        this.gunSelect = gunSelect;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The default colour list of a fresh TextView, kept so a recycled row that was grey can be
        // given its normal colour back.
        textColors = new TextView(context).getTextColors();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The inflated layout must contain views tagged "icon" and "text". Otherwise
        // findViewWithTag returns null and the casts that follow fail.
        View v = convertView != null ?
                    convertView :
                    inflater.inflate(rowLayout,null);

        GunItem item = (GunItem) items.get(position);
        ImageView imageView = (ImageView) v.findViewWithTag("icon");
        imageView.setImageResource(item.getImageResId());

        TextView textView = (TextView) v.findViewWithTag("text");
        textView.setText(item.getLabel());
        // Rows 7 and 8 are listed but shown grey and disabled; a recycled row gets the usual colour back.
        if(position == 7 || position == 8){
        	textView.setTextColor(Color.GRAY);
        }else{
        	textView.setTextColor(textColors);
        }
        
        return v;
    }
    
    @Override
    public final boolean isEnabled(int position){
    	// A false result makes the ListView skip clicks on these rows, so GunSelect never returns
    	// 7 or 8.
    	if(position == 7 || position == 8){
    		return false;
    	}
    	return true;
    }
}
