/*
 * Shows the user's saved favorite scanner feeds, read as a JSON object from shared preferences, in
 * an expandable list where each entry opens to its description with Play and Remove buttons. The
 * header buttons play a random feed from Scanner.randomArray or stop playback. A list Play
 * button's target and description are found in the static urls and currentInfo maps, keyed by the
 * button id, which getChildView fills as it builds each row. Playback goes through
 * startStreamingAudio, which interrupts any stream in Scanner.audioStreamer first, and the
 * now-playing text and isPlaying flag live on Scanner so other screens can read them. Removing a
 * favorite rewrites the stored JSON and relaunches the activity, so the list is rebuilt from
 * storage.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * The activity is the click listener for the random, stop and every PLAY button, so onClick tells
 * them apart by view id.
 */
public class FavoritesList extends Activity implements View.OnClickListener{
	private static final String TAG = "FavoritesList";
	private Button buttonFavs, buttonRand, buttonStop;
	private TextView prompt, promptTitle, currentPlay;
	private ExpandableListView contentList;
    private JSONObject expandableJsog;
    private ExpandableListAdapter mAdapter;
    private LinearLayout header, adLayout;
    private Intent i;
    public static HashMap<String, String> urls;
    /**
     * Maps the same button id to the feed description, with newlines turned into double spaces,
     * used for the now-playing text.
     */
    public static HashMap<String, String> currentInfo;
    private SharedPreferences prefs;
	private String faves;
    
    /**
     * Used both as the preferences file name and, as a literal, the key of the stored JSON string.
     */
    public static final String PREFS_NAME = "FAVES";

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  	  	// requestWindowFeature must come before setContentView, which this order keeps.
  	  	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);
  	  	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content);
    	setupHeader();
        setupExpandingList();
		// The banner is built only when Scanner.servingAds is set; removeAllViews clears the slot
		// first so only one ad view sits in it.
		if (Scanner.servingAds){
	        adLayout = (LinearLayout)this.findViewById(R.id.pickerAdLayout);
        	CustomAds adWhirlLayout = new CustomAds(this, Scanner.adWhirlKey);
    	    adLayout.removeAllViews();
    	    adWhirlLayout.setAdWhirlInterface(adWhirlLayout);
    	    adWhirlLayout.setMaxHeight(75);
    	    adLayout.addView(adWhirlLayout);
    		adLayout.invalidate();
		}

    }
    
    @Override
    protected  void onResume() {
     super.onResume();

    }

    private void setupExpandingList() {
        //Set up adapter
    	prefs =  getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	// With nothing stored, a single placeholder entry is used; its Content has no "~!~"
    	// marker, so its row shows text only, with no buttons.
    	faves = prefs.getString("FAVES", "{\"No Favorites currently selected\":{\"Content\":\"No Content to display\",\"Content Image\":\"\",\"Image\":\"\"}}");
		try {
			expandableJsog = (JSONObject) new JSONTokener(faves).nextValue();
		} catch (JSONException e) {
			// Unparsable stored text gives an empty object and so an empty list.
			expandableJsog = new JSONObject();
		}
		// The placeholder is dropped only when real entries sit beside it: {placeholder, "Metro"}
		// has length 2 and loses it, while the placeholder alone is kept.
		if (expandableJsog.length()>1) {
			if (expandableJsog.has("No Favorites currently selected"))
				expandableJsog.remove("No Favorites currently selected");
		}
		// The maps are recreated on each setup, so ids from an earlier list do not linger.
		urls = new HashMap<String, String>();
		currentInfo = new HashMap<String, String>();
        mAdapter = new MyExpandableListAdapter(expandableJsog);
        contentList = (ExpandableListView) findViewById(R.id.contentList);
        contentList.setAdapter(mAdapter);
        // Passing null removes the expand arrow from group rows.
        contentList.setGroupIndicator(null);
    }
    
    public void setupHeader(){
		buttonFavs = (Button) findViewById(R.id.favButton);
		// The favorites button is hidden but still takes up its space in the header.
		buttonFavs.setVisibility(View.INVISIBLE);
		buttonRand = (Button) findViewById(R.id.randomButton);
		buttonStop = (Button) findViewById(R.id.stopButton);
		prompt = (TextView) findViewById(R.id.promptContent);
		promptTitle = (TextView) findViewById(R.id.promptTitleContent);
		header = (LinearLayout) findViewById(R.id.headerLayout);
		promptTitle.setText("Favorites");
		prompt.setText("Choose your favorite scanner");
		// Colour index 0 styles the title, header and now-playing bar; index 1 styles the prompt.
		promptTitle.setBackgroundColor(Scanner.bcolors[0]);
		promptTitle.setTextColor(Scanner.tcolors[0]);
		prompt.setBackgroundColor(Scanner.bcolors[1]);
		prompt.setTextColor(Scanner.tcolors[1]);
		header.setBackgroundColor(Scanner.bcolors[0]);
		currentPlay = (TextView) findViewById(R.id.nowPlaying);
		currentPlay.setBackgroundColor(Scanner.bcolors[0]);
		currentPlay.setTextColor(Scanner.tcolors[0]);
		// Restores the shared now-playing state; setSelected(true) is what lets a
		// marquee-ellipsized TextView scroll.
		if (Scanner.currentlyPlaying!=null&&Scanner.isPlaying) {
			currentPlay.setText(Scanner.currentlyPlaying);
			currentPlay.setSelected(true);
		}
		else {
			currentPlay.setText("Stopped");
			currentPlay.setSelected(true);
		}
		buttonRand.setOnClickListener(this);
		buttonStop.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		String url = "";
		switch(v.getId()) {
		case R.id.randomButton:
			// Picks a random entry and turns literal backslash-n pairs into real newlines; entries
			// have the form "description~!~address".
			String content = Scanner.randomArray.get((new Random()).nextInt(Scanner.randomArray.size())).replaceAll("\\\\n","\n");
			if (content.contains("~!~")) {
				// For "Metro PD\nFeed provided by X~!~host/live" the address is "host/live" and
				// the text is "Metro PD\nFeed provided by X"; with no marker url stays empty.
				url = content.substring(content.indexOf("~!~")+3);
				content = content.substring(0,content.indexOf("~!~"));
			}
			startStreamingAudio(url, 999);
			String temp = content;
			int last = temp.length();
			// Text from "Feed provided by" on is cut, but only when it appears after index 0:
			// "Metro PD Feed provided by X" keeps "Metro PD ", giving "Now Playing: Metro PD ".
			if (temp.indexOf("Feed provided by")>0)
				last = temp.indexOf("Feed provided by");
			temp = "Now Playing: "+temp.substring(0, last);
			// Caps the now-playing text at 1100 characters.
			if (temp.length()>1100)
				temp = temp.substring(0, 1100);
			Scanner.currentlyPlaying = temp;
			currentPlay.setText(temp);
			currentPlay.setSelected(true);
			Scanner.isPlaying = true;
			break;
		case R.id.stopButton:
			// Stop interrupts the current stream and marks playback stopped.
			if (Scanner.audioStreamer != null)
				Scanner.audioStreamer.interrupt();
			currentPlay.setText("Stopped");
			currentPlay.setSelected(true);
			Scanner.isPlaying = false;
			break;
		default:
			// Any other id is a list PLAY button; its entries were put into urls and currentInfo
			// by getChildView before its listener was set.
			url = urls.get(""+v.getId());
			startStreamingAudio(url, v.getId()+8000000);
			temp = currentInfo.get(""+v.getId());
			last = temp.length();
			if (temp.indexOf("Feed provided by")>0)
				last = temp.indexOf("Feed provided by");
			temp = "Now Playing: "+temp.substring(0, last);
			if (temp.length()>1100)
				temp = temp.substring(0, 1100);
			Scanner.currentlyPlaying = temp;
			currentPlay.setText(temp);
			currentPlay.setSelected(true);
			Scanner.isPlaying = true;
			break;
		}
	}
	

	private void startStreamingAudio(String url, int progressBarId) {
		
		try {
			// Stop any stream that is already playing
			if (Scanner.audioStreamer != null) {
				Scanner.audioStreamer.interrupt(); 
			}
			// A fresh streamer replaces the old one each time; the scheme is prepended here, which
			// is why stored addresses leave it out.
			Scanner.audioStreamer = new StreamingMediaPlayer(this);
			Scanner.audioStreamer.startStreaming("http://"+url, 70, 0);
	    } catch (IOException e) {
	        // A failure to start is only logged; the caller has already or will still set the
	        // now-playing text.
	        Log.e(getClass().getName(), "Error starting to stream audio.", e);
            }
        
    }
	
/**
 * Builds one group per favorite key, each normally holding one child whose text is the entry's
 * Content; groups, groupImages, children and childrenImages are parallel lists indexed by
 * position.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    private List<String>  groups = new ArrayList<String>();
    private List<String>  groupImages = new ArrayList<String>();
    private List<List<String>> children = new ArrayList<List<String>>();
    private List<List<String>> childrenImages = new ArrayList<List<String>>();
    
    
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }
    

    public MyExpandableListAdapter(JSONObject jsog) {
    	// Key order comes from PickElement.getSubMenues, and that order sets the group positions.
    	for (String key : PickElement.getSubMenues(jsog)) {
   		 List<String> childs = new ArrayList<String>();
   		 List<String>childImages = new ArrayList<String>();
   		 try {
			childs.add(jsog.getJSONObject(key).getString("Content"));
	   		 childImages.add(jsog.getJSONObject(key).getString("Content Image"));
   		 
			groups.add(key);
			groupImages.add(jsog.getJSONObject(key).getString("Image"));
   		 } catch (JSONException jx){
   		 }
   		 children.add(childs);
   		 childrenImages.add(childImages);
   	 }
    }
    
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }
    public Object getChildImage(int groupPosition, int childPosition) {
        return childrenImages.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, matching hasStableIds returning true.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }
    
    public TextView getGenericView() {
        // Layout parameters for the ExpandableListView
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                LayoutParams.FILL_PARENT, 85);

        // Rows are 85 pixels high with text left-aligned and 10 pixels of left padding.
        TextView textView = new TextView(FavoritesList.this);
        textView.setLayoutParams(lp);
        // Center the text vertically
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Set the text starting position
        textView.setPadding(10, 5, 5, 5);
        return textView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // Splits the "description~!~address" form as in onClick; without a marker url stays null
        // and no buttons are added.
        String content = getChild(groupPosition, childPosition).toString().replaceAll("\\\\n","\n");
        String url = null;
        if (content.contains("~!~")) {
        	url = content.substring(content.indexOf("~!~")+3);
        	content = content.substring(0,content.indexOf("~!~"));
        }

    	LinearLayout ll = new LinearLayout(FavoritesList.this);
    	ll.setLayoutParams(
				new AbsListView.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
    	ll.setOrientation(LinearLayout.VERTICAL);
    	ll.setBackgroundColor(Scanner.bcolors[1]);
        TextView textView = getGenericView();
        textView.setText(content);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setLayoutParams(
				new AbsListView.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
    	textView.setBackgroundColor(Scanner.bcolors[1]);
    	textView.setTextColor(Scanner.tcolors[1]);
    	ll.addView(textView);
    	if (url!=null) {
	    	Button favsButton = new Button(FavoritesList.this);
			favsButton.setLayoutParams(
					new AbsListView.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			// LightingColorFilter with add 0 multiplies the button background by bcolors[0],
			// tinting it.
			favsButton.getBackground().setColorFilter(new LightingColorFilter(Scanner.bcolors[0],0));
			favsButton.setTextColor(Scanner.tcolors[0]);
			favsButton.setText("Remove Favorite");
			// id built from group and child position plus a fixed offset
			favsButton.setId((Integer.parseInt(groupPosition+""+childPosition))+999000);
			favsButton.setClickable(true);
			 // A final copy of the position is needed for the anonymous listener to read it.
			 final int gp = groupPosition;
			favsButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			    	// Reads the stored JSON afresh rather than the adapter's copy, defaulting to
			    	// "{}".
			    	String faves = prefs.getString("FAVES","{}");
			    	Log.d(TAG,"faves="+faves);
			    	try {
						JSONObject favorites = (JSONObject) new JSONTokener(faves).nextValue();
						// The group label is the JSON key, so removing it deletes that whole
						// favorite.
						favorites.remove(FavoritesList.MyExpandableListAdapter.this.getGroup(gp).toString());
						// When the last favorite goes, the placeholder is stored again so the next
						// screen shows the message rather than an empty list.
						if (favorites.length()==0)
							favorites = (JSONObject) new JSONTokener("{\"No Favorites currently selected\":{\"Content\":\"No Content to display\",\"Content Image\":\"\",\"Image\":\"\"}}").nextValue();
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("FAVES", favorites.toString());
						// commit writes synchronously, so the relaunched activity reads the
						// updated value.
						editor.commit();
						faves = prefs.getString("FAVES","{}");
						Log.d(TAG,"after remove - faves="+faves);
						// Finishing and restarting the activity rebuilds the list from storage.
						FavoritesList.this.finish();
						Intent i = new Intent(FavoritesList.this, FavoritesList.class);
						FavoritesList.this.startActivity(i);
					} catch (JSONException e) {
						
					}
					
				}});
	    	
	    	ll.addView(favsButton);
	    	// Registers the address and one-line description under the PLAY button's id; each
	    	// redraw of the row puts the same key again, overwriting it.
	    	FavoritesList.this.addToUrls((Integer.parseInt(groupPosition+""+childPosition))+999000+"", url);
	    	FavoritesList.this.addToCurrentPlay((Integer.parseInt(groupPosition+""+childPosition))+999000+"", content.replaceAll("\n","  "));
	    	Log.d("FavoritesList", "Adding to urls - {"+((Integer.parseInt(groupPosition+""+childPosition))+999000)+":"+url+"}");
	    	Button button = new Button(FavoritesList.this);
			button.setLayoutParams(
					new AbsListView.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
			button.getBackground().setColorFilter(new LightingColorFilter(Scanner.bcolors[0],0));
			button.setTextColor(Scanner.tcolors[0]);
			button.setText("PLAY");
			// same id as the remove button, used as key into urls and currentInfo
			button.setId((Integer.parseInt(groupPosition+""+childPosition))+999000);
			button.setClickable(true);
			// The activity's onClick handles this in its default branch.
			button.setOnClickListener(FavoritesList.this);
	    	ll.addView(button);
    	}
    	return ll;
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }
    
    public Object getGroupImage(int groupPosition) {
        return groupImages.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        String groupString = getGroup(groupPosition).toString().replaceAll("\\\\n","\n");
        String groupImage;
        View v;
       // A group whose key matches this text, ignoring case, is shown as an 85-pixel ad view
       // instead of a label.
       if ("This is an add placeholder".equalsIgnoreCase(groupString)) { //this is an ad placeholder
        	AdWhirlLayout adWhirlLayout = new AdWhirlLayout(FavoritesList.this, Scanner.adWhirlKey);
		    v = adWhirlLayout;
        	AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    LayoutParams.FILL_PARENT, 85);
        	adWhirlLayout.setLayoutParams(lp);
    		adWhirlLayout.invalidate();

        } else {
        groupImage = getGroupImage(groupPosition).toString();
        if (groupImage.length()>0) {
        	LinearLayout ll = new LinearLayout(FavoritesList.this);
        	ll.setLayoutParams(
        			new AbsListView.LayoutParams(
        					LayoutParams.FILL_PARENT,
        					85));
			ll.setOrientation(LinearLayout.HORIZONTAL);
        	// Group colours cycle through indices 2 to 5: group 6 uses 6 % 4 + 2 = 4.
        	ll.setBackgroundColor(Scanner.bcolors[groupPosition%4+2]);
        	TextView textView = getGenericView();
            textView.setText(groupString);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setLayoutParams(
            		new AbsListView.LayoutParams(
	                        LayoutParams.FILL_PARENT,
	                        85));
        	textView.setBackgroundColor(Scanner.bcolors[groupPosition%4+2]);
        	textView.setTextColor(Scanner.tcolors[groupPosition%4+2]);
        	// Strips the extension, as getIdentifier takes a bare resource name: "police.png"
        	// becomes "police"; a name whose only dot is at index 0 is kept whole.
        	if (groupImage.lastIndexOf(".")>0)
        		groupImage = groupImage.substring(0, groupImage.lastIndexOf("."));
        	// The image name is looked up as a drawable in this package at draw time.
        	int resId = getResources().getIdentifier(groupImage, "drawable", getPackageName());
	        ImageView titleImage = new ImageView(FavoritesList.this);
	        titleImage.setImageResource(resId);
	        titleImage.setPadding(5, 5, 5, 5);
	        titleImage.setAdjustViewBounds(true);
        	ll.addView(titleImage);
        	ll.addView(textView);
        	v = ll;
        } else {
	        TextView textView = getGenericView();
	        textView.setText(groupString);
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        textView.setLayoutParams(
	        		new AbsListView.LayoutParams(
		                    LayoutParams.FILL_PARENT,
		                    85));
	        textView.setBackgroundColor(Scanner.bcolors[groupPosition%4+2]);
	        textView.setTextColor(Scanner.tcolors[groupPosition%4+2]);
	        v = textView;
        }
        }
        return v;
        
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Child rows cannot be selected, but the buttons inside them still take clicks.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
}
/**
 * Writes into the static map that setupExpandingList creates, so it must run after that setup.
 */
public void addToUrls(String key, String value){
	urls.put(key, value);
}
/**
 * Stores the now-playing description beside the address under the same key.
 */
public void addToCurrentPlay(String key, String value){
	currentInfo.put(key, value);
}
}
