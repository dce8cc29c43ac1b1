/*
 * Builds one colored Button per sub-menu entry of a JSON menu level. getCount and getView both
 * read the keys from PickElement.getSubMenues, so position n is the n-th key. The label is that
 * key minus its first five characters, the id is the position, and clicks go to the hosting
 * PickElement.
 */
package com.obmeren.policer;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonAdapter extends BaseAdapter {
	private Context mContext;
	private JSONObject jsog;
	private static final String TAG = "ButtonAdapter";
	
	public ButtonAdapter(Context c) {

		mContext = c;
	}
	public ButtonAdapter(Context c, JSONObject j){
		mContext = c;
		jsog = j;
	}

	public int getCount() {
		return PickElement.getSubMenues(jsog).size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	// create a new Button for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		Button button;
		List<String> keys = PickElement.getSubMenues(jsog);
		String value = keys.get(position).substring(5);
		String image = "";
		
		try {
			image = jsog.getJSONObject(keys.get(position)).getString("Image");
		} catch (JSONException e){
			
		}
		button = new Button(mContext);
		button.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, 100));
		// Colors cycle through palette entries 2 to 5: position 5 gives 5 % 4 + 2 = 3.
		button.getBackground().setColorFilter(new LightingColorFilter(Scanner.bcolors[position%4+2],0));
		button.setTextColor(Scanner.tcolors[position%4+2]);
		button.setText(value);
		if( image != null && image.length() > 0 ){
			int drawableR = 0;	
			if(image.lastIndexOf(".")>0) {
				// Strips the extension, so "icon.png" becomes "icon". getIdentifier below returns
				// 0 when no drawable has that name, and then no icon is set.
				image = image.substring(0,image.lastIndexOf("."));
			}
			drawableR = mContext.getResources().getIdentifier(image, "drawable", mContext.getPackageName());
			if(drawableR != 0) {
				Drawable img = mContext.getResources().getDrawable(drawableR);
				img.setBounds(0,0,70,50);
				button.setCompoundDrawables(img, null, img, null);
			}
		}
		button.setId(position);
		button.setClickable(true);
		// The context must be a PickElement or this cast throws ClassCastException.
		button.setOnClickListener((PickElement) mContext);
		return button;
	}

}
