/*
 * On launch, onCreate shows the splash layout and calls setUpData, which fills listJsog with the
 * tree and rebuilds jsogPath, servingAds and randomArray. It then walks down from the root with
 * PickElement.pickElementFallThrough and starts either the feed list or the grid picker, depending
 * on whether the menu it reached is a last menu. The public static fields are the state that every
 * screen reads and changes. setUpData has to run before anything reads listJsog, which stays null
 * until then.
 */
package com.obmeren.policer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Launcher: shows the splash, loads the menu tree and opens the first menu. Holds the state that
 * the screens share.
 */
public class Scanner extends Activity {
	/** the whole menu tree, or the last fetched answer; null until loaded */
	public static JSONObject listJsog;
	/** keys from the root of listJsog to the current menu */
	public static List<String> jsogPath;
	// 0 header, 1 prompt and child rows, 2 to 5 the rows and grid buttons in turn
	public static int[] bcolors = {Color.rgb(20, 30, 60), Color.rgb(225, 230, 240), Color.rgb(25, 90, 160),
		Color.rgb(170, 35, 35), Color.rgb(30, 120, 60), Color.rgb(230, 180, 40)};
	/**
	 * Text colour for the background at the same index in bcolors, so the two arrays must stay the
	 * same length; for example, index 1 of bcolors gets BLACK text.
	 */
	public static int[] tcolors = {Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK};
	/**
	 * Set in setUpData from the tree's "ServeAds" entry; optBoolean gives false unless that entry
	 * is true or the string "true".
	 */
	public static boolean servingAds;
	public static String adWhirlKey = "YOUR_ADWHIRL_KEY";
	public static String mobFoxKey = "YOUR_MOBFOX_KEY";
	/** every "Content" of the tree, for the Random buttons */
	public static List<String> randomArray = new ArrayList<String>();
	public static String currentlyPlaying;
	public static boolean isPlaying;
	public static StreamingMediaPlayer audioStreamer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		setUpData(true);
		// Index 0 picks the first sub menu of the root, and the call also appends the keys it
		// passes through to jsogPath, skipping any menu that has a single sub menu.
		JSONObject nextJsog = PickElement.pickElementFallThrough(listJsog, 0);
		if (PickElement.isLastMenu(nextJsog)){
			startActivity(new Intent(this, ExpandableList.class));
		} else {
			startActivity(new Intent(this, PickElement.class));
		}
		// Back from the first menu leaves the app.
		finish();
	}

	/**
	 * Loads the whole menu tree from the content server (or the built-in tree when it can't be
	 * reached) and starts a new path at its root.
	 */
	public static void setUpData(boolean firstStart){
		// A fresh list, so a reload also drops any path left over from earlier browsing;
		// PickElement.setUpData must leave listJsog non-null, since the next line reads it.
		jsogPath = new ArrayList<String>();
		PickElement.setUpData("", 0);
		servingAds = listJsog.optBoolean("ServeAds");
		// Rebuilt rather than appended to, so loading twice does not list each feed twice.
		randomArray = new ArrayList<String>();
		addContents(listJsog);
	}

	/**
	 * Depth-first over every nested object, in the order jsog.keys() gives at each level. A
	 * "Content" value at any depth is added as its string, and other non-object values such as
	 * arrays are skipped; for example, {"a":{"Content":"x~!~y"},"Content":"z"} adds both strings.
	 * An object stored under the key "Content" is descended into, not added.
	 */
	private static void addContents(JSONObject jsog){
		Iterator<String> i = jsog.keys();
		while(i.hasNext()){
			String key = i.next();
			Object elem = jsog.opt(key);
			if(elem instanceof JSONObject){
				addContents((JSONObject) elem);
			} else if(key.equals("Content")){
				randomArray.add(elem.toString());
			}
		}
	}
}
