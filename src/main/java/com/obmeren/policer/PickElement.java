/*
 * Shows a JSON menu tree one level at a time as a grid of choices. The current position is the
 * list of keys in Scanner.jsogPath, and the current node is found again by walking
 * Scanner.listJsog from its root along that path. Grid clicks go down through
 * pickElementFallThrough, which adds keys and skips levels that have exactly one sub-menu. The
 * back action (finish) goes up through pickElementFallBack. At some depths a choice calls
 * setUpData, which fetches a new tree from a content server and keeps the old one in beginningJson
 * so the way back can restore it.
 */
package com.obmeren.policer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PickElement extends Activity implements View.OnClickListener {

	private Intent i;
	private Button buttonStop, buttonRand, buttonFavs;
	private TextView currentPlay, prompt, promptTitle;
	private LinearLayout header;
	private static final String TAG="PickElement";
	/**
	 * Set from the Level and Prompt fields of the last node reached whose Level is non-empty;
	 * static so setupHeader in any instance shows them.
	 */
	public static String lastTitle, lastPrompt;
	private LinearLayout adLayout = null;
	/**
	 * Holds the tree Scanner.listJsog had before setUpData replaced it; pickElementFallBack puts
	 * it back and clears this field when leaving a "results" level.
	 */
	public static JSONObject beginningJson = null;
	/**
	 * The node now shown in the grid; setupGridview reads this field, not a parameter.
	 */
	private JSONObject pickerJsog;

	/** 
	 * this activity walks through the json object one menu level at a time and 
	 * depends on the current path in Scanner.jsogPath
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picker);
		if(Scanner.listJsog == null || Scanner.jsogPath == null){
			Scanner.setUpData(false);
			pickerJsog = pickElementFallThrough(Scanner.listJsog, 0);
		}
		pickerJsog = Scanner.listJsog;
		// Keys are followed in order; a key whose value is not an object, or is missing, throws
		// JSONException and is skipped, so pickerJsog stays at the last object reached.
		for(String key:Scanner.jsogPath){
			try {
				pickerJsog = pickerJsog.getJSONObject(key);
			} catch (JSONException e) {
				//this keyword returns a string
			}
		}
		
		buttonStop = (Button) findViewById(R.id.stopButton);
		buttonRand = (Button) findViewById(R.id.randomButton);
		buttonFavs = (Button) findViewById(R.id.favButton);
		prompt = (TextView) findViewById(R.id.prompt);
		promptTitle = (TextView) findViewById(R.id.promptTitle);
		header = (LinearLayout) findViewById(R.id.headerLayout);

		buttonStop.setOnClickListener(this);
		buttonRand.setOnClickListener(this);
		buttonFavs.setOnClickListener(this);
		
		currentPlay = (TextView) findViewById(R.id.nowPlaying);
		// Index 0 of the shared colour arrays styles title areas and index 1 styles the prompt.
		currentPlay.setBackgroundColor(Scanner.bcolors[0]);
		currentPlay.setTextColor(Scanner.tcolors[0]);
		if(Scanner.currentlyPlaying == null || !Scanner.isPlaying){
			currentPlay.setText("Stopped");
			currentPlay.setSelected(true);
		}
		else{
			currentPlay.setText(Scanner.currentlyPlaying);
			currentPlay.setSelected(true);
		}
		setupHeader(pickerJsog);
		setupGridview();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Derives the node from the shared path again whenever the activity comes back to the
		// foreground, so any change made to Scanner.jsogPath or Scanner.listJsog in the meantime
		// shows up in the header state.
		pickerJsog = Scanner.listJsog;
		for(String key:Scanner.jsogPath){
			try {
				pickerJsog = pickerJsog.getJSONObject(key);
			} catch (JSONException e) {
				//this keyword returns a string
			}
		}
		if(Scanner.currentlyPlaying == null || !Scanner.isPlaying){
			currentPlay.setText("Stopped");
			currentPlay.setSelected(true);
		}
		else{
			currentPlay.setText(Scanner.currentlyPlaying);
			currentPlay.setSelected(true);
		}
	}
	@Override
	public void finish(){
		// Back is turned into one climb up the menu, and the activity closes only once the path is
		// empty. Example: path [A,B] becomes [A] and is redrawn; a second back on [A] empties the
		// path and super.finish() runs.
		pickerJsog = pickElementFallBack(pickerJsog);
		if(Scanner.jsogPath.size() >= 1){
			setupHeader(pickerJsog);
			setupGridview();
		}
		else{
			super.finish();
		}
	}
	public void setupHeader(JSONObject jsog){
		
		// The ad view is built once per activity; adLayout stays non-null afterwards, so later
		// header refreshes add no second view.
		if(Scanner.servingAds && adLayout == null){
	    	adLayout = (LinearLayout) findViewById(R.id.pickerAdLayout);
	        CustomAds adWhirlLayout = new CustomAds(this, Scanner.adWhirlKey);
			adLayout.removeAllViews();
			adWhirlLayout.setAdWhirlInterface(adWhirlLayout);
			adWhirlLayout.setMaxHeight(75);
			adLayout.addView(adWhirlLayout);
			adLayout.invalidate();
	    }
		
		if(Scanner.listJsog == null || Scanner.jsogPath == null){
			Scanner.setUpData(false);
			pickerJsog = pickElementFallThrough(Scanner.listJsog, 0);
		}
		promptTitle.setText(lastTitle);
		promptTitle.setBackgroundColor(Scanner.bcolors[0]);
		promptTitle.setTextColor(Scanner.tcolors[0]);
		prompt.setText(lastPrompt);
		prompt.setBackgroundColor(Scanner.bcolors[1]);
		prompt.setTextColor(Scanner.tcolors[1]);
		header.setBackgroundColor(Scanner.bcolors[0]);
	}
	public void setupGridview(){
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setGravity(Gravity.CENTER_HORIZONTAL);
		gridView.setAdapter(new ButtonAdapter(this, pickerJsog));
	}
	public void onClick(View v) {
		String curr = "";
		String url = "";
		switch(v.getId()){
		case R.id.randomButton:
			// Entries are text, then "~!~", then a stream address with no scheme, and literal
			// backslash-n pairs become newlines. Example: "Feed A~!~host/s" gives curr "Feed A"
			// and url "host/s". With no separator, both stay empty.
			String value=Scanner.randomArray.get(new Random().nextInt(Scanner.randomArray.size())).replaceAll("\\\\n", "\n");
			if(value.contains("~!~")){
				url = value.substring(value.indexOf("~!~")+3);
				curr = value.substring(0, value.indexOf("~!~"));
			}
			startStreamingAudio(url, 999);
			int endIndex = curr.length();
			// Text from "Feed provided by" on is cut only when the phrase appears after position
			// 0; the label is then capped at 1100 characters.
			if(curr.indexOf("Feed provided by") > 0){endIndex = curr.indexOf("Feed provided by");}
			curr = "Now Playing: "+curr.substring(0, endIndex);
			if(curr.length() > 1100){curr = curr.substring(0, 1100);}
			Scanner.currentlyPlaying = curr;
			currentPlay.setText(curr);
			currentPlay.setSelected(true);
			Scanner.isPlaying = true;
			break;
		case R.id.favButton: {
			Intent i = new Intent(this, FavoritesList.class);
			startActivity(i);
			break;
		}
		case R.id.stopButton:
			if(Scanner.audioStreamer != null){
				Scanner.audioStreamer.interrupt();
			}
			currentPlay.setText("Stopped");
			currentPlay.setSelected(true);
			Scanner.isPlaying = false;
			break;
		default:
				// Any other id is a grid item: the view id is used as the index into the sorted
				// sub-menu keys of the current node.
				pickerJsog = pickElementFallThrough(pickerJsog, v.getId());
			// At three keys, the third key minus its first five characters is sent as a level-2
			// search; for example "00000Police" becomes "Police". The new tree is entered through
			// its first sub-menu, and that key is added to the existing path.
			if(Scanner.jsogPath.size() == 3){
	        	setUpData(Scanner.jsogPath.get(2).substring(5), 2);
				pickerJsog = pickElementFallThrough(Scanner.listJsog, 0);
	        }
	        else if(pickerJsog.length() == 1){
	        	setUpData(Scanner.jsogPath.get(1).substring(5), 1);
				pickerJsog = pickElementFallThrough(Scanner.listJsog, 0);
	        }
			// ExpandableList opens when the node's sub-menus have no object children of their own,
			// except at depth 2, where the grid is redrawn instead.
			if(isLastMenu(pickerJsog) && Scanner.jsogPath.size() != 2){
				Intent i = new Intent(this, ExpandableList.class);
				startActivity(i);
			}
			else{
				setupHeader(pickerJsog);
				setupGridview();
			}
			break;
		}
		
	}
	private void startStreamingAudio(String audioStreamURL, int progressBarId) {
		
		try {
			if(Scanner.audioStreamer != null){
				Scanner.audioStreamer.interrupt();
			}
			Scanner.audioStreamer = new StreamingMediaPlayer(this);
			Scanner.audioStreamer.startStreaming("http://"+audioStreamURL, 70L, 0L);
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
		}

	}
	/** 
	 * helper recursive method to go down the hash, skipping levels with a single sub menu
	 *  */
	public static JSONObject pickElementFallThrough(JSONObject jsog, int id){
		
		Log.d(TAG, "id"+id+" jsogPath="+Scanner.jsogPath+" jsog="+jsog);
		List<String> keys = getSubMenues(jsog);
		// id indexes the alphabetically sorted object-valued keys; an id past the end throws
		// IndexOutOfBoundsException.
		String key = keys.get(id);
		Scanner.jsogPath.add(key);
		// The walk starts again from the root along the whole path rather than from jsog, so the
		// result depends on Scanner.jsogPath as much as on the argument.
		JSONObject listJsog = Scanner.listJsog;
		for(String newkey:Scanner.jsogPath){
			try {
				listJsog = listJsog.getJSONObject(newkey);
			} catch (JSONException e) {
				//this keyword returns a string
			}
		}
		try {
			// A node with a Level but no Prompt throws after lastTitle is set, which leaves
			// lastPrompt as it was.
			if(listJsog.has("Level") && listJsog.getString("Level").length() > 0){
				lastTitle = listJsog.getString("Level");
				lastPrompt = listJsog.getString("Prompt");
			}
		} catch (JSONException e) {}
		
		keys = getSubMenues(listJsog);
		// The recursion keeps going down while a node still has deeper menus and exactly one
		// sub-menu, so the user never sees a grid with a single choice.
		if(!isLastMenu(listJsog) && keys.size() == 1){
			return pickElementFallThrough(listJsog, 0);
		}
		return listJsog;
	}
	/**
	 * helper recursive method for finish to go back up the hash
	 */
	public static JSONObject pickElementFallBack(JSONObject jsog){
		
		// results ends as the index of the last "results" key (case-insensitive), or 0 if there is
		// none.
		int results=0, count=0;
		for(String s:Scanner.jsogPath){
			if(s.equalsIgnoreCase("results")){
				results = count;
			}
			count++;
		}
		// When the last key is "results" and not the only key, two keys are dropped and the tree
		// from before the search is restored. Example: [A,B,results] becomes [A].
		if(results > 0 && results == Scanner.jsogPath.size()-1){
			Scanner.jsogPath.remove(Scanner.jsogPath.size() - 1);
			Scanner.jsogPath.remove(Scanner.jsogPath.size() - 1);
			Scanner.listJsog = beginningJson;
			beginningJson = null;
			jsog = Scanner.listJsog;
			for(String key:Scanner.jsogPath){
				try {
					jsog = jsog.getJSONObject(key);
				} catch (JSONException e) {
					//this keyword returns a string
				}
			}
		}
		else if(Scanner.jsogPath.size() > 1){
			Scanner.jsogPath.remove(Scanner.jsogPath.size() - 1);
			jsog = Scanner.listJsog;
			for(String newkey:Scanner.jsogPath){
				try {
					jsog = jsog.getJSONObject(newkey);
				} catch (JSONException e) {
					//this keyword returns a string
				}
			}
			// If the parent also has one sub-menu, the climb goes on, so single-choice levels that
			// were skipped going down are skipped going up too.
			List<String> keys = getSubMenues(jsog);
			if(keys.size() == 1){
				jsog = pickElementFallBack(jsog);
			}
		}
		else if(Scanner.jsogPath.size() == 1){
			// Emptying the path leaves jsog as passed in; finish then closes the activity.
			Scanner.jsogPath.remove(Scanner.jsogPath.size() - 1);
		}
		try {
			if(jsog.has("Level") && jsog.getString("Level").length() > 0){
				lastTitle = jsog.getString("Level");
				lastPrompt = jsog.getString("Prompt");
			}
		} catch (JSONException e) {}
		return jsog;
	}
	/**
	 * returns the sorted keys whose values are sub menus (JSON objects)
	 * */
	public static List<String> getSubMenues(JSONObject results){
		List<String> menuKeys = new ArrayList<String>();
		//Iterate through the json looking for JSON objects instead of Strings
		Iterator<String> i = results.keys();
		// Keys are copied and sorted because JSONObject gives no fixed order, and grid positions
		// must map to the same keys on every call.
		List<String> sorted = new ArrayList<String>();
		while(i.hasNext()){
			sorted.add(i.next());
		}
		Collections.sort(sorted);
		for(String key:sorted){ 
			try {
				Object elem = results.get(key);
				// Only object values count as menus; string fields such as Level, Prompt and Image
				// are left out.
				if(elem instanceof JSONObject){
					menuKeys.add(key);
				}
			} catch (JSONException e) {}
		}
		return menuKeys;
	}
	/**
	 * check if there's a menu or the results menu...
	 * */
	public static boolean hasSubMenues(JSONObject results){
		return getSubMenues(results).size() > 0;
	}
	/**
	 * check if there's a menu or the results menu...
	 * */
	public static boolean isLastMenu(JSONObject results){
		List<String> menuKeys = new ArrayList<String>();
		// Collects grandchild menus; an empty result means every sub-menu is a leaf, and a node
		// with no sub-menus counts as last too.
		for(String key:getSubMenues(results)){
			try {
				
				Object elem = results.get(key);
				if(elem instanceof JSONObject){
					JSONObject jsonElem = (JSONObject)elem;					
					for(String keykey:getSubMenues(jsonElem)){
						Object elem2 = jsonElem.get(keykey);
						if(elem2 instanceof JSONObject)
						menuKeys.add(keykey);
					}
				}
			} catch (JSONException e) {}
		}
		return menuKeys.isEmpty();
	}
	public static void setUpData(String search, int level){
    	
        String method = "SelectScannerApp";
        String domain = "ScannerRadio201108220141";
        // Saved before replacement so pickElementFallBack can bring back the earlier tree.
        beginningJson = Scanner.listJsog;
        try{
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpost = new HttpPost(
					System.getProperty("content.server", "http://content-server.example:8080")+"/content?key=YOUR_API_KEY&service=SimpleDB&method="+method);

			JSONObject holder = new JSONObject();
			holder.put("domain", domain);
			JSONObject pairs = new JSONObject();
			// Example: level 2 and search "Police" give a search object with the single pair
			// "Level 2 Data": "Police".
			pairs.put("Level "+ level +" Data", search);
			holder.put("search", pairs);
			StringEntity se = new StringEntity(holder.toString());
			httpost.setEntity(se);
			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");

			HttpResponse response = httpclient.execute(httpost);

			try {
				HttpEntity responseHttpEntity = response.getEntity();
				StringBuilder content = inputStreamToString(responseHttpEntity.getContent());
				JSONTokener tokener = new JSONTokener(content.toString());
				// A read failure, a parse failure or a non-object response all fall back to the
				// built-in menu below.
				Scanner.listJsog = (JSONObject) tokener.nextValue();
			} finally {
				// The connection manager is shut down in finally, whether reading the response
				// succeeds or fails.
				httpclient.getConnectionManager().shutdown();
			}
        }catch(Exception e){
        	//fall back to a menu telling the user the data connection is unavailable
			StringBuilder content = new StringBuilder("{\"results\":{\"00000blah\":{\"00000blah\":{\"00000blah\":{\"Prompt\":\"Data Connection is not Available\",\"Level\":\"Connection\",\"00000Verify your data connection and try again or click back and retry your selection\":{\"Content\":\"Verify your data connection and try again\",\"Content Image\":\"\",\"Image\":\"other.png\"},\"Image\":\"\"},\"Prompt\":\"Select a country\",\"Level\":\"blah\",\"Image\":\"\"},\"Prompt\":\"Select a country\",\"Level\":\"blah\",\"Image\":\"\"},\"Prompt\":\"Select a country\",\"Level\":\"Category\"},\"ServeAds\":true,\"Image\":\"startscreen.jpg\"}");
			try{
				JSONTokener tokener = new JSONTokener(content.toString());
				Scanner.listJsog = (JSONObject) tokener.nextValue();
			} catch (JSONException f) {
				// If even the built-in text fails to parse, an empty object keeps Scanner.listJsog
				// non-null for the log line below and for callers.
				Scanner.listJsog = new JSONObject();
			}
        }
        Log.d(TAG,"content="+Scanner.listJsog.toString());
	}
	private static StringBuilder inputStreamToString(InputStream is) throws IOException {
	    String line = "";
	    StringBuilder total = new StringBuilder();

	    // Wrap a BufferedReader around the InputStream
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));

	    // Read response until the end
	    while ((line = rd.readLine()) != null) { 
	        // readLine drops line breaks, so lines are joined without separators; JSON parsing
	        // still works because newlines between tokens are only whitespace.
	        total.append(line); 
	    }

	    // Return full string
	    return total;
	}
}
