/*
 * Lists location options with a radio button per row and keeps one selected index. The last row
 * shows an icon in place of its radio button. setSelected only stores the index, so the caller
 * must refresh the list to redraw the checks.
 */
package droom.sleepIfUCanonh.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import droom.sleepIfUCanonh.R;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<String> {
		private Context context;
		private ArrayList<String> items;
		/**
		 * -1 matches no position, so no radio button is checked.
		 */
		int selected = -1;
		public LocationAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		       super(context, textViewResourceId, objects);
		       this.context = context;
		       this.items = objects;
		}
		
		public void setSelected(int selected){
			this.selected = selected;
		}
		
		public int getSelected(){
			return selected;
		}
		
		@Override
		   public View getView(int position, View convertView, ViewGroup parent) {
		       View rowView = convertView;
		       if (rowView == null){
		           LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		           // Inflated without a parent, so layout params from the row's root element are
		           // not applied.
		           rowView = inflater.inflate(R.layout.row_location_list, null);
		       }
		       
		       TextView tvLocation = (TextView) rowView.findViewById(R.id.tvLocationOption);
		       ImageView ivIcon = (ImageView)rowView.findViewById(R.id.ivIcon);
		       RadioButton rb = (RadioButton) rowView.findViewById(R.id.rb);
		       tvLocation.setText(items.get(position));
		       // The final row is special: with three items, position 2 shows the icon and hides
		       // its radio button.
		       if(position == getCount()-1){
		    	   ivIcon.setVisibility(View.VISIBLE);
		    	   rb.setVisibility(View.GONE);
		       }
		       else{
		    	   ivIcon.setVisibility(View.GONE);
		    	   rb.setVisibility(View.VISIBLE);
		       }
		       if(selected == position)
		    	   rb.setChecked(true);
		       else
		    	   rb.setChecked(false);
		       
		       return rowView;
		   }
}
