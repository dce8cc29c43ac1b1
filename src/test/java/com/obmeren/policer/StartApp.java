/*
 * start opens a server on a free port, sets the address property and registers media info through
 * host. It then launches Scanner, builds whichever screen Scanner started from its intent, and
 * prints that screen's text views, grid buttons or feed groups. JobsTest also calls host before
 * every test, so both set up the player the same way.
 */
package com.obmeren.policer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start, with Robolectric as the app's host: serves the content-server stand-in on this
 * machine, points the address setting at it, launches Scanner and prints the screen it reaches.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = ContentServer.start(0);
		System.setProperty("content.server", "http://localhost:" + server.getAddress().getPort());
		host();
		Activity scanner = Robolectric.buildActivity(Scanner.class).setup().get();
		Intent intent = shadowOf(scanner).getNextStartedActivity();
		// Scanner starts either PickElement or ExpandableList, so the class is taken from the
		// intent's component name; building the screen with the intent passes on its extras.
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		// Ids from both layouts; findViewById returns null for the ones the reached screen lacks,
		// and those are skipped.
		for (int id : new int[] {R.id.promptTitle, R.id.promptTitleContent, R.id.prompt, R.id.promptContent, R.id.nowPlaying}) {
			TextView text = screen.findViewById(id);
			if (text != null) {
				System.out.println(screen.getResources().getResourceEntryName(id) + ": " + text.getText());
			}
		}
		GridView grid = screen.findViewById(R.id.gridview);
		// The feed list screen has no grid, so the null check in the loop condition ends the loop
		// before getAdapter is called; the list loop below does the same on the picker.
		for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
			System.out.println("button: " + ((TextView) grid.getAdapter().getView(i, null, grid)).getText());
		}
		ExpandableListView list = screen.findViewById(R.id.contentList);
		for (int i = 0; list != null && i < list.getExpandableListAdapter().getGroupCount(); i++) {
			System.out.println("feed: " + list.getExpandableListAdapter().getGroup(i));
		}
		server.stop(0);
	}

	/** The host's part: Robolectric's MediaPlayer plays any address it is given. */
	static void host() {
		// Every data source gets the same default MediaInfo, so setDataSource and prepare succeed
		// on any feed address in the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
	}
}
