/*
 * Checks the PickElement helpers that navigation relies on, using a small tree. Before each test,
 * listJsog is set to TREE and jsogPath is emptied, so each test builds the path it needs. In TREE
 * the root has two entries: 00001a, which holds one sub menu 00001b whose Level is empty and which
 * holds only a feed, and 00002c, a feed menu.
 */
package com.obmeren.policer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that menu navigation rests on. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
	/**
	 * Written with apostrophes for readability; json() turns them into double quotes, so no value
	 * may contain an apostrophe.
	 */
	private static final String TREE = "{'results':{'Level':'Country','Prompt':'Select a country',"
			+ "'00001a':{'Level':'Region','Prompt':'Select a region','00001b':{'Level':'','00001feed':{'Content':'c'}}},"
			+ "'00002c':{'Level':'Feeds','00001feed':{'Content':'c'}}}}";

	@Before
	public void tree() throws Exception {
		Scanner.listJsog = json(TREE);
		Scanner.jsogPath = new ArrayList<String>();
	}

	@Test
	public void subMenusAreSortedObjectKeys() throws Exception {
		// Only object-valued keys count as sub menus, so Level and Image drop out, and the result
		// is sorted: 00002b, listed before 00001a, still comes second.
		assertEquals(Arrays.asList("00001a", "00002b"), PickElement.getSubMenues(json("{'00002b':{},'Level':'x','00001a':{},'Image':''}")));
	}

	@Test
	public void lastMenuHasNoSubMenuBelowItsEntries() throws Exception {
		// A menu is last when none of its entries holds a further object, so {} counts as last. A
		// state whose entry holds a feed object does not.
		assertTrue(PickElement.isLastMenu(json("{'Level':'Feeds','00001feed':{'Content':'c'}}")));
		assertTrue(PickElement.isLastMenu(json("{}")));
		assertFalse(PickElement.isLastMenu(json("{'00001state':{'00001feed':{'Content':'c'}}}")));
	}

	@Test
	public void fallThroughSkipsSingleSubMenusAndKeepsNearestHeader() throws Exception {
		Scanner.jsogPath.add("results");
		// Index 0 picks 00001a, which has a single sub menu, so the walk goes on to 00001b and
		// stops there because 00001b holds only a feed. 00001b's Level is empty, so the title and
		// prompt stay those of 00001a.
		JSONObject menu = PickElement.pickElementFallThrough(Scanner.listJsog.getJSONObject("results"), 0);
		assertEquals(Arrays.asList("results", "00001a", "00001b"), Scanner.jsogPath);
		assertTrue(menu.has("00001feed"));
		assertEquals("Region", PickElement.lastTitle);
		assertEquals("Select a region", PickElement.lastPrompt);
	}

	@Test
	public void fallBackSkipsSingleSubMenus() throws Exception {
		Scanner.jsogPath.addAll(Arrays.asList("results", "00001a", "00001b"));
		// From 00001b the walk pops 00001b and, since 00001a has no other sub menu, pops 00001a
		// too. It ends on the very object held in listJsog, not a copy.
		JSONObject menu = PickElement.pickElementFallBack(null);
		assertEquals(Arrays.asList("results"), Scanner.jsogPath);
		assertSame(Scanner.listJsog.getJSONObject("results"), menu);
		assertEquals("Country", PickElement.lastTitle);
	}

	private static JSONObject json(String text) throws Exception {
		return new JSONObject(text.replace('\'', '"'));
	}
}
