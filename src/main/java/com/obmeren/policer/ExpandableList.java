/*
 * Activity that shows the last level of the shared JSON menu as an expandable list, where each
 * group row opens to a single child holding its content text. The level is found by walking
 * Scanner.listJsog along Scanner.jsogPath; setupHeader does that walk before setupExpandingList
 * builds the adapter from the result. Content holding "~!~" is split into a description and a
 * stream address, and that child then gets Play and favorites buttons. Play buttons register their
 * id in the static urls and currentInfo maps, which onClick reads to start streaming through
 * Scanner.audioStreamer and update the now-playing line.
 */
package com.obmeren.policer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExpandableList extends Activity implements View.OnClickListener{
	private ExpandableListAdapter mAdapter;
	private ExpandableListView contentList;
	private JSONObject expandableJsog;
	private Button buttonStop;
	private Button buttonRand;
	private Button buttonFavs;
	private TextView currentPlay;
	private TextView prompt;
	private TextView promptTitle;
	private Intent i;
	private static final String TAG = "ExpandableList";
	/**
	 * Both maps are keyed by the decimal string of a Play button's id. They are filled by
	 * getChildView, read in onClick and recreated by setupExpandingList.
	 */
	public static HashMap<String,String> urls;
	public static HashMap<String,String> currentInfo;
	private LinearLayout header;
	private LinearLayout adLayout;	// Advertisement Layout

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content);

		// When the shared menu state is absent, Scanner.setUpData is called and the screen chosen
		// by whether the fall-through level is a last menu is started. This instance still goes on
		// with its own setup below.
		if(Scanner.listJsog == null || Scanner.jsogPath == null) {
			// reset setup
			Scanner.setUpData(false);
			JSONObject nextJsog = PickElement.pickElementFallThrough(Scanner.listJsog, 0);
			if (PickElement.isLastMenu(nextJsog)){
				i = new Intent(this,ExpandableList.class);
				startActivity(i);
			} else {
				i = new Intent(this,PickElement.class);
				startActivity(i);
			}
		}

		// setupHeader must run first: it resolves expandableJsog, which setupExpandingList passes
		// to the adapter.
		this.setupHeader();
		this.setupExpandingList();	

		// We have turned advertisements on
		if( Scanner.servingAds ){
			adLayout = (LinearLayout) findViewById(R.id.pickerAdLayout);
			final CustomAds adWhirlLayout = new CustomAds(ExpandableList.this, Scanner.adWhirlKey);
			// The ad view replaces anything already in the container and is capped at 75 pixels
			// high.
			adLayout.removeAllViews();
			adWhirlLayout.setAdWhirlInterface(adWhirlLayout);
			adWhirlLayout.setMaxHeight(75);
			adLayout.addView(adWhirlLayout);
			adLayout.invalidate();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		expandableJsog = Scanner.listJsog;
		// Re-walks the path from the root so finish works on the current level. A missing key
		// throws and is skipped, leaving the level where the walk last succeeded.
		for (String s : Scanner.jsogPath) {
			try {
				expandableJsog = expandableJsog.getJSONObject(s);
			} catch (JSONException e) {

			}
		}
	}
	
	@Override
	public void finish(){
		// The current level is handed to PickElement.pickElementFallBack before the activity
		// closes.
		expandableJsog = PickElement.pickElementFallBack(expandableJsog);
		super.finish();
	}

	private void setupExpandingList() {

		// Because the maps are static, recreating them drops ids registered by any earlier
		// instance.
		urls = new HashMap<String,String>();
		currentInfo = new HashMap<String,String>();
		mAdapter = new MyExpandableListAdapter(expandableJsog);
		contentList = (ExpandableListView) findViewById(R.id.contentList);
		contentList.setAdapter(mAdapter);	

		// Delete Group arrow indicator
		contentList.setGroupIndicator(null);
	}

	public void setupHeader(){
		/* SETUP THE HEADER */
		buttonStop = (Button) findViewById(R.id.stopButton);
		buttonRand = (Button) findViewById(R.id.randomButton);
		buttonFavs = (Button) findViewById(R.id.favButton);

		prompt = (TextView) findViewById(R.id.promptContent);
		promptTitle = (TextView) findViewById(R.id.promptTitleContent);
		header  = (LinearLayout) findViewById(R.id.headerLayout);

		// Same walk as onResume, but it runs during onCreate before the adapter is built.
		expandableJsog = Scanner.listJsog;
		for (String s : Scanner.jsogPath) {
			try {
				expandableJsog = expandableJsog.getJSONObject(s);
			} catch (JSONException e) {

			}
		}

		promptTitle.setText(PickElement.lastTitle);
		prompt.setText(PickElement.lastPrompt);

		// Palette entry 0 colors the title, header and now-playing line, and entry 1 colors the
		// prompt; entries 2 to 5 are used by list rows.
		promptTitle.setBackgroundColor(Scanner.bcolors[0]);
		promptTitle.setTextColor(Scanner.tcolors[0]);

		prompt.setBackgroundColor(Scanner.bcolors[1]);
		prompt.setTextColor(Scanner.tcolors[1]);

		header.setBackgroundColor(Scanner.bcolors[0]);

		currentPlay = (TextView) findViewById(R.id.nowPlaying);
		currentPlay.setBackgroundColor(Scanner.bcolors[0]);
		currentPlay.setTextColor(Scanner.tcolors[0]);
		// Shows "Stopped" unless a stream is both recorded and marked playing.
		if (Scanner.currentlyPlaying == null || !Scanner.isPlaying){
			currentPlay.setText("Stopped");
			currentPlay.setSelected(true);
		} else {
			currentPlay.setText(Scanner.currentlyPlaying);
			currentPlay.setSelected(true);
		}

		buttonStop.setOnClickListener(this);
		buttonRand.setOnClickListener(this);
		buttonFavs.setOnClickListener(this);
	}


	public void onClick(View v) {
		String d = "";
		String url = "";
		switch(v.getId()){
		case R.id.stopButton:
			// Stopping only interrupts the streamer; the instance stays in Scanner.audioStreamer
			// until the next stream replaces it.
			if(Scanner.audioStreamer != null) Scanner.audioStreamer.interrupt(); 
			currentPlay.setText("Stopped");
			currentPlay.setSelected(true);
			Scanner.isPlaying = false;
			break;
		case R.id.favButton:
			Intent i = new Intent(this,FavoritesList.class);
			startActivity(i);
			break;
		case R.id.randomButton:
			/* RANDOM BUTTON PRESSED */
			Random n = new Random();
			// randomArray must be non-empty, since nextInt throws IllegalArgumentException for a
			// bound of 0. Literal backslash-n pairs in the entry become real newlines before it is
			// split at "~!~" into description and address.
			String t = Scanner.randomArray.get(n.nextInt(Scanner.randomArray.size()));
			t = t.replaceAll("\\\\n", "\n");
			if(t.contains("~!~")){

				url = t.substring(t.indexOf("~!~")+3);
				d = t.substring(0, t.indexOf("~!~"));
			}
			/* Start Streaming the new sound */
			startStreamingAudio(url, 999);
			int end = d.length();
			// The description is cut just before "Feed provided by" when that text occurs after
			// the first character. For example, "Harbor Feed provided by X" becomes "Now Playing:
			// Harbor ", and the result is then capped at 1100 characters.
			if (d.indexOf("Feed provided by") > 0)
				end = d.indexOf("Feed provided by");
			d = "Now Playing: " + d.substring(0,end);
			if(d.length()>1100) {d = d.substring(0,1100);}
			Scanner.currentlyPlaying = d;
			currentPlay.setText(d);
			currentPlay.setSelected(true);
			Scanner.isPlaying = true;
			break;
		default:
			// A Play button's id is looked up in the maps filled by getChildView; id 999012 is
			// stored under the key "999012".
			url = urls.get(""+v.getId());
			/* Start Streaming the new sound */
			startStreamingAudio(url, 8000000 + v.getId());
			d = currentInfo.get(""+v.getId());
			end = d.length();
			if (d.indexOf("Feed provided by") > 0)
				end = d.indexOf("Feed provided by");
			d = "Now Playing: " + d.substring(0,end);
			if(d.length()>1100) {d = d.substring(0,1100);}
			Scanner.currentlyPlaying = d;
			currentPlay.setText(d);
			currentPlay.setSelected(true);
			Scanner.isPlaying = true;
			break;
		}
	}

	/**
	 * Flattens one JSON menu level into group labels, each with one content child, and builds each
	 * row view anew on every call.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		// groups[i] has the children in children[i]; images are kept in parallel lists
		private List<String> groups = new ArrayList<String>();
		private List<String> groupImages = new ArrayList<String>();
		private List<List<String>> children = new ArrayList<List<String>>();
		private List<List<String>> childrenImages = new ArrayList<List<String>>();

		public MyExpandableListAdapter(JSONObject list) {
			// Each sub-menu key becomes a group labeled by the key minus its first five
			// characters. optString gives "" for a missing image, while a missing "Content" throws
			// and leaves that key out of groups and groupImages.
			for (String key : PickElement.getSubMenues(list)) {
				List<String> childs = new ArrayList<String>();
				List<String> childsImage = new ArrayList<String>();
				try {
					childs.add(list.getJSONObject(key).getString("Content"));
					childsImage.add(list.getJSONObject(key).optString("Content Image"));
					groups.add(key.substring(5));	
					groupImages.add(list.getJSONObject(key).optString("Image"));
				} catch (JSONException e) {
				}
				children.add(childs);
				childrenImages.add(childsImage);
			}
		}
		
		// Callbacks for expanding and collapsing a group
		@Override
		public void onGroupExpanded(int position){
			super.onGroupExpanded(position);
		}
		
		@Override
		public void onGroupCollapsed(int position){
			super.onGroupCollapsed(position);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}
		
		public Object getChildImage(int groupPosition, int childPosition) {
			return childrenImages.get(groupPosition).get(childPosition);
		}



		public long getChildId(int groupPosition, int childPosition) {
			// Ids are the positions, which hasStableIds declares fixed; the lists are only filled
			// in the constructor.
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return children.get(groupPosition).size();
		}

		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 85);

			TextView textView = new TextView(ExpandableList.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(10, 5, 5, 5);
			return textView;
		}

		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			String d = getChild(groupPosition, childPosition).toString();
			d = d.replaceAll("\\\\n", "\n");

			String url = null;

			// The child text is split at the first "~!~": the part before it is shown and the part
			// after it is the stream address. Without the marker, no buttons are added.
			if(d.contains("~!~")){

				url = d.substring(d.indexOf("~!~")+3);
				d = d.substring(0, d.indexOf("~!~"));

			}

			LinearLayout ll  = new LinearLayout(ExpandableList.this);
			ExpandableListView.LayoutParams lp = new ExpandableListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setBackgroundColor(Scanner.bcolors[1]);
			TextView textView = getGenericView();
			textView.setText(d);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			lp = new ExpandableListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(lp);
			textView.setBackgroundColor(Scanner.bcolors[1]);
			textView.setTextColor(Scanner.tcolors[1]);
			ll.addView(textView);
			if(url != null) {

				Button favs = new Button(ExpandableList.this);
				favs.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT));
				favs.getBackground().setColorFilter(new LightingColorFilter(Scanner.bcolors[0],0));
				favs.setTextColor(Scanner.tcolors[0]);
				favs.setText("Add to Favorites");
				// Both buttons get the id formed by joining the group and child positions as
				// digits and adding 999000: group 1, child 2 gives "12", so 999012. Only the Play
				// button is routed to ExpandableList.onClick; the favorites button has its own
				// listener.
				favs.setId((Integer.parseInt(""+groupPosition + childPosition)+999000));
				favs.setClickable(true);
				
				final int gp = groupPosition;
				final int cp = childPosition;
				
				/* Add an onclick Handler to every Button using the Content Grouping and Child Position */
				favs.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Favorites are kept as one JSON object string under "FAVES", with each
						// entry stored under its group label. Adding the same label again replaces
						// the entry, and a JSON error leaves the stored favorites unchanged.
						SharedPreferences faves = getSharedPreferences("FAVES", Context.MODE_PRIVATE);
						String favesJsonString = faves.getString("FAVES", "{}");
						JSONObject faveJson;
						try {
							faveJson = (JSONObject) new JSONTokener(favesJsonString).nextValue();
							JSONObject newFav = new JSONObject();
							newFav.put("Content", getChild(gp, cp).toString()).put("Content Image", getChildImage(gp, cp).toString()).put("Image", getGroupImage(gp).toString());
							faveJson.put(getGroup(gp).toString(), newFav);
							SharedPreferences.Editor editor = faves.edit();
							editor.putString("FAVES", faveJson.toString());
							editor.commit();
						} catch (JSONException e) {}
					}
				});
				ll.addView(favs);
				/* Add Favorite Button Added*/

				addToUrls(""+(Integer.parseInt(""+groupPosition + childPosition)+999000), url);
				// In the stored description, newlines become two spaces so the now-playing text
				// stays on one line.
				addToCurrentPlay(""+(Integer.parseInt(""+groupPosition + childPosition)+999000), d.replaceAll("\n", "  "));
				Log.d(TAG, "Adding to urls - {" + (Integer.parseInt(""+groupPosition + childPosition)+999000) + ":" + url + "}");
				Button play = new Button(ExpandableList.this);
				play.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, ListView.LayoutParams.FILL_PARENT));
				play.getBackground().setColorFilter(new LightingColorFilter(Scanner.bcolors[0],0));
				play.setTextColor(Scanner.tcolors[0]);
				play.setText("PLAY");
				/* Use String of groupPosition and childPosition and then offset it to prevent value collision */
				play.setId((Integer.parseInt(""+groupPosition + childPosition)+999000));
				play.setClickable(true);
				play.setOnClickListener(ExpandableList.this);
				ll.addView(play);
			}
			return ll;
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}
		
		public Object getGroupImage(int groupPosition){
			return groupImages.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View createdView;
			/* Setup the group text view */
			String d = getGroup(groupPosition).toString();
			d = d.replaceAll("\\\\n", "\n");
			
			// A group whose label matches the placeholder text, in any letter case, becomes an ad
			// view instead of a text row.
			if( "This is an add placeholder".equalsIgnoreCase(d) ){
				AdWhirlLayout g = new AdWhirlLayout(ExpandableList.this, Scanner.adWhirlKey);
				createdView = g;

				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					85);
				g.setLayoutParams(lp);
				g.invalidate();
				
			} else{
				String group_image = getGroupImage(groupPosition).toString();
				
				// With an image, the row is an icon plus text. Colors cycle through palette
				// entries 2 to 5; group 6 uses 6 % 4 + 2 = 4.
				if( group_image.length() > 0 ) {
					LinearLayout ll = new LinearLayout(ExpandableList.this);
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 
							85);
					ll.setLayoutParams(lp);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.setBackgroundColor(Scanner.bcolors[(groupPosition%4)+2]);
	
					TextView textView = getGenericView();
					textView.setText(d);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	
					lp = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 
							85);
					textView.setLayoutParams(lp);
					textView.setBackgroundColor(Scanner.bcolors[(groupPosition%4)+2]);
					textView.setTextColor(Scanner.tcolors[(groupPosition%4)+2]);
					int drawableR = 0;
					if(group_image.lastIndexOf(".")>0) {
					     group_image = group_image.substring(0,group_image.lastIndexOf("."));
					}
					// The extension is stripped before the lookup; when no drawable matches,
					// getIdentifier returns 0.
					drawableR = getResources().getIdentifier(group_image, "drawable", getPackageName());
					/* Create a new Image View and reference the drawable found */
					ImageView groupImage = new ImageView(ExpandableList.this);
					groupImage.setImageResource(drawableR);
					groupImage.setPadding(5, 5, 5, 5);
					groupImage.setAdjustViewBounds(true);
					ll.addView(groupImage);
					ll.addView(textView);
					createdView = ll;
				} else {
					/* GEN TEXT VIEW AND RETURN */
					TextView textView = getGenericView();
					textView.setText(d);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 
							85);
					textView.setLayoutParams(lp);
					textView.setBackgroundColor(Scanner.bcolors[(groupPosition%4)+2]);
					textView.setTextColor(Scanner.tcolors[(groupPosition%4)+2]);

					createdView = textView;
				}
			}
			return createdView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children take no selection; clicks reach the buttons inside them instead.
			return false;
		}

		public boolean hasStableIds() {
			return true;
		}
	}

	private void startStreamingAudio(String audioStreamURL, int progressBarId) {
		try{
			// A running stream is interrupted before the new streamer replaces it in the shared
			// Scanner field.
			if (Scanner.audioStreamer != null) {
				Scanner.audioStreamer.interrupt();
			}
			Scanner.audioStreamer = new StreamingMediaPlayer(this);
			Scanner.audioStreamer.startStreaming("http://"+audioStreamURL, 70, 0);
		} catch (IOException e){
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
		}
	}

	/**
	 * Used by getChildView to register a Play button's address under its id string.
	 */
	public void addToUrls(String key, String value){
		urls.put(key, value);
	}

	public void addToCurrentPlay(String key, String value){
		currentInfo.put(key, value);
	}

}
