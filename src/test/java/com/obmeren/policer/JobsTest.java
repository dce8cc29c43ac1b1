/*
 * Drives the app through Robolectric the way a user would. One ContentServer on a free port serves
 * the menu for the whole class, and before each test freshApp points the "content.server" property
 * at it and clears the static state that Scanner and PickElement share. Tests begin at Scanner
 * through start and follow each launched screen with next. They check the screens through helpers
 * that read the grid buttons, the feed list adapter and the shadow MediaPlayer behind
 * Scanner.audioStreamer.
 */
package com.obmeren.policer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.mobfox.sdk.MobFoxView;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** One test for each job of the app, run from the launcher against the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * Shared by all tests; started once with port 0 so the system picks a free port, which is read
	 * back through getAddress.
	 */
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ContentServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void freshApp() {
		// Set again before each test because some tests change it to an unreachable or wrong
		// address.
		System.setProperty("content.server", "http://localhost:" + server.getAddress().getPort());
		// Lets the shadow MediaPlayer accept any feed address, so playback can reach STARTED.
		StartApp.host();
		// Static fields survive from one test to the next in the same run; clearing them means
		// nothing left by the previous test is reused.
		Scanner.listJsog = null;
		Scanner.jsogPath = null;
		Scanner.audioStreamer = null;
		Scanner.isPlaying = false;
		PickElement.beginningJson = null;
	}

	@Test
	public void startOpensFirstMenu() throws Exception {
		// The root has five countries, so no menu is skipped. The buttons come in the order of
		// their five-digit key prefixes, so 00001Australia is first and 00004United States is
		// fourth.
		PickElement picker = start(PickElement.class);
		assertEquals("Country", text(picker, R.id.promptTitle));
		assertEquals("Select a country", text(picker, R.id.prompt));
		assertEquals("Stopped", text(picker, R.id.nowPlaying));
		assertEquals(Arrays.asList("Australia", "Canada", "Thailand", "United States", "United Kingdom"), labels(picker));
		assertNotNull(gridButton(picker, "Australia").getCompoundDrawables()[0]);
		// Each grid button is built from listJsog when it is asked for, so pointing Australia at a
		// missing image leaves the next button it builds without a left drawable.
		Scanner.listJsog.getJSONObject("results").getJSONObject("00001Australia").put("Image", "no_such_flag.png");
		assertNull(gridButton(picker, "Australia").getCompoundDrawables()[0]);
	}

	@Test
	public void startWithServerDownOpensConnectionMenu() {
		// Nothing listens on port 1, so the load fails and the app opens its connection menu
		// instead of the grid.
		System.setProperty("content.server", "http://localhost:1");
		ExpandableList list = start(ExpandableList.class);
		assertEquals("Connection", text(list, R.id.promptTitleContent));
		assertEquals("Data Connection is not Available", text(list, R.id.promptContent));
		assertEquals("Verify your data connection and try again or click back and retry your selection", adapter(list).getGroup(0));
		// A live server that does not serve the tree at this address gives the same menu.
		System.setProperty("content.server", "http://localhost:" + server.getAddress().getPort() + "/no-such-page");
		assertEquals("Data Connection is not Available", text(start(ExpandableList.class), R.id.promptContent));
	}

	@Test
	public void browseSkipsSingleSubMenu() {
		PickElement picker = start(PickElement.class);
		gridButton(picker, "United States").performClick();
		assertEquals(Arrays.asList("California", "New York"), labels(picker));
		assertEquals("State", text(picker, R.id.promptTitle));
		gridButton(picker, "New York").performClick();
		ExpandableList list = next(picker, ExpandableList.class);
		assertEquals(Arrays.asList("results", "00004United States", "00002New York", "00001Kings"), Scanner.jsogPath);
		assertEquals("Feeds", text(list, R.id.promptTitleContent));
		assertEquals("Brooklyn Public Safety", adapter(list).getGroup(0));
	}

	@Test
	public void deeperLevelsAreFetched() throws Exception {
		ExpandableList list = feedList();
		assertEquals("Los Angeles Fire", adapter(list).getGroup(0));
		assertFalse(Scanner.listJsog.getJSONObject("results").has("00004United States"));

		PickElement picker = start(PickElement.class);
		gridButton(picker, "Thailand").performClick();
		list = next(picker, ExpandableList.class);
		assertEquals(1, adapter(list).getGroupCount());
		assertEquals("Bangkok Marine", adapter(list).getGroup(0));
		assertEquals(1, Scanner.listJsog.getJSONObject("results").length());
	}

	@Test
	public void backGoesOneLevelUp() throws Exception {
		PickElement picker = start(PickElement.class);
		gridButton(picker, "United States").performClick();
		gridButton(picker, "California").performClick();
		next(picker, ExpandableList.class).finish();
		assertEquals(Arrays.asList("results", "00004United States"), Scanner.jsogPath);
		assertTrue(Scanner.listJsog.getJSONObject("results").has("00004United States"));
		picker.finish();
		assertEquals(5, labels(picker).size());
		assertEquals("Country", text(picker, R.id.promptTitle));
		assertFalse(picker.isFinishing());
		picker.finish();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void feedListShowsFeedsAndAdPlaceholder() throws Exception {
		ExpandableList list = feedList();
		ExpandableListAdapter adapter = adapter(list);
		assertEquals(3, adapter.getGroupCount());
		ViewGroup group = (ViewGroup) adapter.getGroupView(0, false, null, null);
		assertTrue(group.getChildAt(0) instanceof ImageView);
		assertEquals("Los Angeles Fire", ((TextView) group.getChildAt(1)).getText().toString());
		ViewGroup child = child(list, 0);
		assertEquals("Los Angeles County Fire dispatch\nAll battalions Feed provided by LA Scanner Club", ((TextView) child.getChildAt(0)).getText().toString());
		assertEquals("Add to Favorites", ((Button) child.getChildAt(1)).getText().toString());
		assertEquals("PLAY", ((Button) child.getChildAt(2)).getText().toString());
		assertTrue(adapter.getGroupView(2, false, null, null) instanceof AdWhirlLayout);
		JSONObject feed = Scanner.listJsog.getJSONObject("results").getJSONObject("00001Los Angeles Fire");
		// Without its image entries a feed is still listed by name, and its child value ends with
		// "~!~" followed by the address without its scheme.
		feed.remove("Content Image");
		feed.remove("Image");
		adapter = adapter(Robolectric.buildActivity(ExpandableList.class).setup().get());
		assertEquals("Los Angeles Fire", adapter.getGroup(0));
		assertTrue(adapter.getChild(0, 0).toString().endsWith("~!~feeds.example/la-fire"));
	}

	@Test
	public void playStreamsFeed() {
		ExpandableList list = feedList();
		child(list, 0).getChildAt(2).performClick();
		assertStreaming("http://feeds.example/la-fire");
		assertEquals("Now Playing: Los Angeles County Fire dispatch  All battalions ", text(list, R.id.nowPlaying));
	}

	@Test
	public void stopInterruptsStream() {
		ExpandableList list = feedList();
		child(list, 0).getChildAt(2).performClick();
		StreamingMediaPlayer streamer = Scanner.audioStreamer;
		list.findViewById(R.id.stopButton).performClick();
		// END is the shadow state after release, so this shows the stop button released the player
		// that PLAY had started.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(streamer.mediaPlayer).getState());
		assertEquals("Stopped", text(list, R.id.nowPlaying));
	}

	@Test
	public void randomStreamsFeedOfTreeOnEachScreen() {
		Activity[] screens = {start(PickElement.class), feedList(), Robolectric.buildActivity(FavoritesList.class).setup().get()};
		// The tree holds 18 Content values in all. Swapping randomArray for a one-item list makes
		// the Random button's pick known, and each of the three screens must stream that pick and
		// show its description.
		assertEquals(18, Scanner.randomArray.size());
		assertTrue(Scanner.randomArray.contains("Coney Island marine band~!~feeds.example/coney-marine"));
		Scanner.randomArray = Arrays.asList("Brooklyn public safety Feed provided by NYC Monitors~!~feeds.example/brooklyn");
		for (Activity screen : screens) {
			screen.findViewById(R.id.randomButton).performClick();
			assertStreaming("http://feeds.example/brooklyn");
			assertEquals("Now Playing: Brooklyn public safety ", text(screen, R.id.nowPlaying));
		}
	}

	@Test
	public void addToFavoritesStoresFeed() throws Exception {
		addFavorite(0);
		// Favourites are one JSON object kept in the "FAVES" preference under the key "FAVES" and
		// keyed by feed name. The stored Content keeps a backslash followed by n, not a line
		// break.
		JSONObject stored = new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("FAVES", Context.MODE_PRIVATE).getString("FAVES", null));
		assertEquals("Los Angeles County Fire dispatch\\nAll battalions Feed provided by LA Scanner Club~!~feeds.example/la-fire",
				stored.getJSONObject("Los Angeles Fire").getString("Content"));
	}

	@Test
	public void favoritesScreenListsFavorites() {
		PickElement picker = start(PickElement.class);
		picker.findViewById(R.id.favButton).performClick();
		FavoritesList favorites = next(picker, FavoritesList.class);
		// With no favourites stored, the list shows one placeholder group instead of being empty.
		assertEquals("No Favorites currently selected", adapter(favorites).getGroup(0));
		addFavorite(0);
		assertEquals(Arrays.asList("Los Angeles Fire"), groups(Robolectric.buildActivity(FavoritesList.class).setup().get()));
	}

	@Test
	public void removeFavoriteRebuildsList() {
		addFavorite(0);
		addFavorite(1);
		FavoritesList favorites = Robolectric.buildActivity(FavoritesList.class).setup().get();
		// Removing a favourite restarts the screen rather than changing the list in place: this
		// screen finishes and a new FavoritesList shows what is left. Removing the last one brings
		// back the placeholder.
		child(favorites, 0).getChildAt(1).performClick();
		assertTrue(favorites.isFinishing());
		favorites = next(favorites, FavoritesList.class);
		assertEquals(Arrays.asList("San Diego Police and Fire"), groups(favorites));
		child(favorites, 0).getChildAt(1).performClick();
		assertEquals(Arrays.asList("No Favorites currently selected"), groups(next(favorites, FavoritesList.class)));
	}

	@Test
	public void playFavoriteKeepsFavorites() {
		addFavorite(0);
		FavoritesList favorites = Robolectric.buildActivity(FavoritesList.class).setup().get();
		// Index 2 of the child row is PLAY; playing from favourites leaves the stored favourites
		// as they were.
		child(favorites, 0).getChildAt(2).performClick();
		assertStreaming("http://feeds.example/la-fire");
		assertEquals("Now Playing: Los Angeles County Fire dispatch  All battalions ", text(favorites, R.id.nowPlaying));
		assertEquals(Arrays.asList("Los Angeles Fire"), groups(Robolectric.buildActivity(FavoritesList.class).setup().get()));
	}

	@Test
	public void adSlotsHoldMobFoxBanner() {
		PickElement picker = start(PickElement.class);
		assertBanner(picker);
		assertBanner(feedList());
		assertBanner(Robolectric.buildActivity(FavoritesList.class).setup().get());
	}

	@Test
	public void lostStateIsRebuilt() {
		// Built without passing through Scanner, so listJsog is null here; the picker still loads
		// the tree and shows the countries.
		PickElement picker = Robolectric.buildActivity(PickElement.class).setup().get();
		assertEquals(5, labels(picker).size());
		assertEquals("Country", text(picker, R.id.promptTitle));
		Scanner.listJsog = null;
		// Opening the feed list with no tree sends the user on to a new PickElement, with the path
		// reset to just "results".
		next(Robolectric.buildActivity(ExpandableList.class).setup().get(), PickElement.class);
		assertEquals(Arrays.asList("results"), Scanner.jsogPath);
	}

	private static <T extends Activity> T start(Class<T> first) {
		// Scanner starts exactly one screen and finishes itself; next then builds that screen from
		// the intent Scanner started.
		Activity scanner = Robolectric.buildActivity(Scanner.class).setup().get();
		assertTrue(scanner.isFinishing());
		return next(scanner, first);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next screen
		// only once; building the screen with that intent passes on its extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The California feed list, reached through a Level 2 fetch. */
	private static ExpandableList feedList() {
		PickElement picker = start(PickElement.class);
		gridButton(picker, "United States").performClick();
		gridButton(picker, "California").performClick();
		return next(picker, ExpandableList.class);
	}

	private static void addFavorite(int group) {
		// Button 1 of the child row adds the feed to favourites; group 0 is Los Angeles Fire and
		// group 1 is San Diego Police and Fire.
		child(feedList(), group).getChildAt(1).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> labels(PickElement picker) {
		GridView grid = picker.findViewById(R.id.gridview);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Calling getView with no view to reuse builds each button anew from the current data,
			// which startOpensFirstMenu depends on.
			labels.add(((Button) grid.getAdapter().getView(i, null, grid)).getText().toString());
		}
		return labels;
	}

	private static Button gridButton(PickElement picker, String label) {
		GridView grid = picker.findViewById(R.id.gridview);
		// indexOf gives -1 for a label that is not on the grid.
		return (Button) grid.getAdapter().getView(labels(picker).indexOf(label), null, grid);
	}

	private static ExpandableListAdapter adapter(Activity activity) {
		return ((ExpandableListView) activity.findViewById(R.id.contentList)).getExpandableListAdapter();
	}

	private static List<Object> groups(Activity activity) {
		List<Object> groups = new ArrayList<Object>();
		for (int i = 0; i < adapter(activity).getGroupCount(); i++) {
			groups.add(adapter(activity).getGroup(i));
		}
		return groups;
	}

	private static ViewGroup child(Activity activity, int group) {
		// Asks for child 0, the single row under each feed group, with the list itself as the
		// parent.
		return (ViewGroup) adapter(activity).getChildView(group, 0, true, null, activity.findViewById(R.id.contentList));
	}

	private static void assertStreaming(String address) {
		// Runs what is queued on the main looper, including the prepared callback that starts the
		// player, before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = shadowOf(Scanner.audioStreamer.mediaPlayer);
		assertEquals(DataSource.toDataSource(address), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(Scanner.isPlaying);
	}

	private static void assertBanner(Activity screen) {
		View ads = ((LinearLayout) screen.findViewById(R.id.pickerAdLayout)).getChildAt(0);
		assertTrue(ads instanceof CustomAds);
		assertTrue(((ViewGroup) ads).getChildAt(0) instanceof MobFoxView);
	}
}
