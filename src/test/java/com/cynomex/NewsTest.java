/*
 * Checks the news screens and the article feed parsing behind them. openNews() reaches the tabbed
 * news screen with a station saved under the shared settings keys, and tab() switches either
 * tabbed screen by clicking a tab, then returns that tab's list. The article pager is read through
 * page(), the URL its visible web view last loaded, and favourites() reads the favourite articles
 * table as title / author / URL. Rule tests give RadioPupFeedParser single RSS files. The last
 * group drives reloads by coming back from the header menu, so the news screen reads the saved
 * station again.
 */
package com.cynomex;

import android.app.Activity;
import android.app.TabActivity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.cynomex.CustomDialog.GalleryMenuActivity;
import com.cynomex.CustomDialog.ShareThisDialog;
import com.cynomex.data.ArticleData;
import com.cynomex.database.DBAdapter;
import com.cynomex.modules.articles.ArticleWebView;
import com.cynomex.modules.articles.TopicExpandedList;
import com.cynomex.modules.tabviews.ArticleTabView;
import com.cynomex.parser.RadioPupFeedParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import radiohost.Host;
import radiohost.RadioServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** News (issue 10): My News, topics, the article pager, favourite articles, feed errors. */
public class NewsTest extends AppTest {

	private static ArticleTabView openNews(String mountID) {
		home();
		chooseStation(mountID);
		tap("My News");
		return (ArticleTabView) Host.top();
	}

	private static ListView tab(TabActivity tabs, int index) {
		// Clicking the tab's own view goes through the tab widget as a tap does. The articles,
		// topics and favourite articles tabs all hold their list under one ID.
		tabs.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		Host.settle();
		return (ListView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.radiopup_listview_row_holder);
	}

	/** The page the pager shows: the URL its visible web view loaded. */
	private static String page(ArticleWebView pager) {
		// The visible page is the fragment that is added and has its user-visible hint set; the
		// result is null when none is.
		for (Fragment f : pager.getSupportFragmentManager().getFragments())
			if (f.getUserVisibleHint() && f.isAdded())
				return shadowOf((WebView) f.getView().findViewById(R.id.webview_holder)).getLastLoadedUrl();
		return null;
	}

	private static ViewPager pages(ArticleWebView pager) {
		return (ViewPager) pager.findViewById(R.id.article_WebHoldr);
	}

	private static ToggleButton favourite(Activity pager) {
		return (ToggleButton) pager.findViewById(R.id.articleWebView_fav_toggle);
	}

	private static List<String> favourites() {
		DBAdapter db = DBAdapter.sharedManager();
		db.open();
		List<String> titles = new ArrayList<String>();
		for (ArticleData a : db.getAllFavoritedArticles())
			titles.add(a.title() + " / " + a.author() + " / " + a.postUrl());
		db.close();
		return titles;
	}

	private static String story(String id, int n) {
		// story("KATXFM", 2) is the base plus "/station/KATXFM/story/2", the second article of
		// that station's feed.
		return RadioServer.base() + "/station/" + id + "/story/" + n;
	}

	// ---- the jobs ----

	@Test
	public void myNewsAsksForASourceThenShowsItsArticlesAndTopics() {
		home();
		tap("My News");
		// With no source chosen, My News shows the settings prompt; OK leads to Settings, where
		// the first city and first station are picked.
		assertEquals(List.of("My News", "Choose your radio station or news source by changing your settings.", "Change Settings Now"), texts());
		tap(Host.top().findViewById(R.id.custom_ok_button));
		chooseInSettings(0, 0); // Austin, TX: Texas Country (KATXFM)

		ArticleTabView news = (ArticleTabView) Host.top();
		ListView articles = tab(news, 0);
		// Each article row reads its title, then its byline and age.
		assertEquals(List.of("Texas songwriters night returns", "By Travis Cole | Posted 1 hour ago",
				"Heat advisory for Central Texas", "By Ana Ruiz | Posted 7 hours ago"), Host.texts(articles));
		String thumb = (String) articles.getChildAt(0).findViewById(R.id.article_image_list_row_thumb).getTag();
		assertTrue(thumb, thumb.startsWith(RadioServer.base() + "/img/KATXFM_story1.png?w="));
		// The topics tab lists each topic followed by its article count in brackets.
		assertEquals(List.of("Music", "(1)", "Events", "(1)", "Weather", "(1)", "News", "(1)"), Host.texts(tab(news, 1)));
	}

	@Test
	public void topicOpensItsOwnArticlesInThePager() {
		ArticleTabView news = openNews("KATXFM");
		ListView topics = tab(news, 1);
		tap(topics.getChildAt(2)); // Weather
		assertTrue(Host.top() instanceof TopicExpandedList);
		ListView list = (ListView) Host.top().findViewById(R.id.article_topics_expanded_listview_row_holder);
		// The screen's first text is skipped; the next three are the topic heading and its one
		// article.
		assertEquals(List.of("Weather", "Heat advisory for Central Texas", "By Ana Ruiz | Posted 7 hours ago"), texts().subList(1, 4));

		tapRow(list, 0);
		ArticleWebView pager = (ArticleWebView) Host.top();
		// The pager gets only the topic's articles, here one, and opens on the tapped one.
		assertEquals(1, pages(pager).getAdapter().getCount());
		assertEquals(story("KATXFM", 2), page(pager));
		// the topic's articles travel parcelled: the favourite keeps all they carry
		tap(favourite(pager));
		assertEquals(List.of("Heat advisory for Central Texas / Ana Ruiz / " + story("KATXFM", 2)), favourites());
	}

	@Test
	public void articlePagerActsOnTheArticleShown() {
		ArticleTabView news = openNews("KATXFM");
		tapRow(tab(news, 0), 0);
		ArticleWebView pager = (ArticleWebView) Host.top();
		// Opened from the articles tab, the pager holds the whole feed and starts on the tapped
		// row.
		assertEquals(2, pages(pager).getAdapter().getCount());
		assertEquals(story("KATXFM", 1), page(pager));

		pages(pager).setCurrentItem(1);
		Host.settle();
		assertEquals(story("KATXFM", 2), page(pager));
		// The favourite, share and menu below all act on the page now shown, the second story.
		tap(favourite(pager));
		assertEquals("You have favorited this Article", toast());
		assertEquals(List.of("Heat advisory for Central Texas / Ana Ruiz / " + story("KATXFM", 2)), favourites());

		tap(pager.findViewById(R.id.articleWebView_share));
		assertTrue(Host.top() instanceof ShareThisDialog);
		assertEquals("Heat advisory for Central Texas", Host.top().getIntent().getStringExtra("title"));
		assertEquals(story("KATXFM", 2), Host.top().getIntent().getStringExtra("posturl"));
		back();

		pager.openOptionsMenu();
		Host.settle();
		assertTrue(Host.top() instanceof GalleryMenuActivity);
		// The article menu has Change Style where the photo menu has Information.
		assertEquals(List.of("Share", "Change Style", "Unfavorite"), texts());
		tap("Unfavorite");
		assertEquals(List.of(), favourites());
		assertFalse(favourite(pager).isChecked());
	}

	@Test
	public void favouriteArticlesAreListedOpenedAndRemoved() {
		ArticleTabView news = openNews("KATXFM");
		tapRow(tab(news, 0), 0);
		ArticleWebView pager = (ArticleWebView) Host.top();
		tap(favourite(pager));
		pages(pager).setCurrentItem(1);
		Host.settle();
		// Both articles are favourited, one per page, before leaving.
		tap(favourite(pager));
		back();
		back();

		tap("My Favorites");
		TabActivity favourites = (TabActivity) Host.top();
		ListView list = tab(favourites, 2);
		// The Articles tab of the favourites screen lists both, the first story first.
		assertEquals(List.of("Texas songwriters night returns", "By Travis Cole | Posted 1 hour ago",
				"Heat advisory for Central Texas", "By Ana Ruiz | Posted 7 hours ago"), Host.texts(list));

		tapRow(list, 0);
		pager = (ArticleWebView) Host.top();
		assertEquals(story("KATXFM", 1), page(pager));
		assertTrue(favourite(pager).isChecked());
		tap(favourite(pager));
		assertEquals("You have unfavorited this Article", toast());
		// the pager drops the page and shows the next favourite, still marked as one
		assertEquals(1, pages(pager).getAdapter().getCount());
		assertEquals(story("KATXFM", 2), page(pager));
		assertTrue(favourite(pager).isChecked());
		back();
		// Back on the list, it has already dropped the unfavourited article.
		assertEquals(List.of("Heat advisory for Central Texas", "By Ana Ruiz | Posted 7 hours ago"), Host.texts(list));

		// a swipe toward the start removes the row
		View row = list.getChildAt(0);
		// Starts at 90% of the list's width, halfway down the first row, and moves in two steps to
		// 5 px from the left before lifting.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
		for (MotionEvent e : new MotionEvent[] { MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0),
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x / 2, y, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 5, y, 0),
				MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 5, y, 0) })
			list.dispatchTouchEvent(e);
		Host.settle();
		assertEquals(List.of(), favourites());
		assertTrue(texts().contains("No Articles Found."));
	}

	@Test
	public void failingFeedShowsAMessageAndNoArticles() {
		home();
		chooseStation("KATXFM");
		app().setSharedData("settingsdefaultLocalNewsFeed", RadioServer.base() + "/station/KATXFM/missing.rss");
		tap("My News");
		// A feed the server lacks gives this toast, an empty articles list and the topics tab's
		// empty text.
		assertEquals("Articles temporarily unavailable", toast());
		ArticleTabView news = (ArticleTabView) Host.top();
		assertEquals(List.of(), Host.texts(tab(news, 0)));
		tab(news, 1);
		assertTrue(texts().contains("No Topics Found."));
		back();

		// back() above returned home, so with the network off the same path now ends in the
		// connection toast.
		offline();
		chooseStation("KATXFM");
		tap("My News");
		assertEquals("Internet not available.", toast());
	}

	// ---- the rules they rest on ----

	private static HashMap<String, Object> parse(String url) {
		// Returns the map with Title, ArticleList and Topics, or null when parsing fails, with
		// getErrorCode saying why.
		return new RadioPupFeedParser(url, app()).parseArticleList(app());
	}

	private static String file(String xml) throws Exception {
		File f = File.createTempFile("feed", ".rss");
		f.deleteOnExit();
		Files.writeString(f.toPath(), xml);
		// A single file: URL, since parseArticleList takes the whole feed URL.
		return f.toURI().toString();
	}

	private static String rss(String items) {
		// Declares the dc and slash namespaces that the items use for author and comment count.
		return "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:slash=\"http://purl.org/rss/1.0/modules/slash/\">"
				+ "<channel><title>Local News</title>" + items + "</channel></rss>";
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rssParsesIntoArticlesTopicsAndFavouriteFlags() throws Exception {
		// Only the post URL is saved, and the feed's favourite flag is matched on it, so B is
		// flagged and A is not.
		ArticleData saved = new ArticleData();
		saved.postUrl("http://news.example/b");
		DBAdapter db = DBAdapter.sharedManager();
		db.open();
		db.insertFavArticle(saved);
		db.close();

		// A repeats Local and has an empty category; B shares Sports with A and carries a comment
		// count of 4.
		HashMap<String, Object> feed = parse(file(rss(
				"<item><title>A</title><link>http://news.example/a</link><dc:creator>Kim</dc:creator>"
				+ "<category>Local</category><category>Local</category><category></category><category>Sports</category></item>"
				+ "<item><title>B</title><link>http://news.example/b</link><category>Sports</category><slash:comments>4</slash:comments></item>")));
		assertEquals("Local News", feed.get("Title"));
		List<ArticleData> articles = (List<ArticleData>) feed.get("ArticleList");
		assertEquals(2, articles.size());
		assertEquals("A", articles.get(0).title());
		assertEquals("Kim", articles.get(0).author());
		assertFalse(articles.get(0).isFavorited());
		assertEquals("http://news.example/b", articles.get(1).postUrl());
		assertEquals(4, articles.get(1).commentCount());
		assertTrue(articles.get(1).isFavorited());
		// each topic lists its articles' indexes once, empty categories are no topic
		assertEquals(Map.of("Local", List.of(0), "Sports", List.of(0, 1)), feed.get("Topics"));
		assertEquals(List.of("Local", "Sports"), new ArrayList<>(((Map<String, ?>) feed.get("Topics")).keySet()));

		// A comment count that is not a number fails the whole feed with PARSER_ERR, not just that
		// item.
		RadioPupFeedParser parser = new RadioPupFeedParser(file(rss("<item><slash:comments>many</slash:comments></item>")), app());
		assertNull(parser.parseArticleList(app()));
		assertEquals(RadioPup.PARSER_ERR, parser.getErrorCode());
		parser = new RadioPupFeedParser(RadioServer.base() + "/station/KATXFM/missing.rss", app());
		assertNull(parser.parseArticleList(app()));
		assertEquals(RadioPup.URL_NOT_FOUND_ERR, parser.getErrorCode());
		// With no active network, even a feed the server has gives CONNECTION_ERR.
		offline();
		parser = new RadioPupFeedParser(RadioServer.base() + "/station/KATXFM/news.rss", app());
		assertNull(parser.parseArticleList(app()));
		assertEquals(RadioPup.CONNECTION_ERR, parser.getErrorCode());
	}

	// ---- lists that start empty, reloads, the last favourite ----

	private static final List<String> KATX_TOPICS = List.of("Music", "(1)", "Events", "(1)", "Weather", "(1)", "News", "(1)");

	/** Back from the header menu: the news screen resumes and reads the station chosen meanwhile. */
	private static void reloadNews(ArticleTabView news) {
		chooseStation("KATXFM");
		// The menu covers the news screen, so going back resumes it.
		tap(news.findViewById(R.id.header_options));
		back();
	}

	@Test
	public void aFeedWithoutArticlesGivesWayToTheNextFeedsArticlesAndTopics() throws Exception {
		home();
		chooseStation("KATXFM");
		// An empty channel: the feed parses but has no items.
		app().setSharedData("settingsdefaultLocalNewsFeed", file(rss("")));
		tap("My News");
		ArticleTabView news = (ArticleTabView) Host.top();
		tab(news, 0);
		assertTrue(texts().contains("No Articles Found."));
		tab(news, 1);
		assertTrue(texts().contains("No Topics Found."));

		reloadNews(news);
		// After the reload the real feed fills both tabs, and both empty texts are gone.
		assertEquals(List.of("Texas songwriters night returns", "By Travis Cole | Posted 1 hour ago",
				"Heat advisory for Central Texas", "By Ana Ruiz | Posted 7 hours ago"), Host.texts(tab(news, 0)));
		assertFalse(texts().contains("No Articles Found."));
		assertEquals(KATX_TOPICS, Host.texts(tab(news, 1)));
		assertFalse(texts().contains("No Topics Found."));
	}

	@Test
	public void topicsMissingFromAFailedFeedComeWithTheNextOne() {
		home();
		chooseStation("KATXFM");
		// This time the first feed fails outright instead of parsing empty.
		app().setSharedData("settingsdefaultLocalNewsFeed", RadioServer.base() + "/station/KATXFM/missing.rss");
		tap("My News");
		ArticleTabView news = (ArticleTabView) Host.top();
		tab(news, 1);
		assertTrue(texts().contains("No Topics Found."));
		reloadNews(news);
		assertEquals(KATX_TOPICS, Host.texts(tab(news, 1)));
	}

	@Test
	public void theSameFeedReadAgainWhileTopicsShowKeepsTopics() {
		ArticleTabView news = openNews("KATXFM");
		assertEquals(KATX_TOPICS, Host.texts(tab(news, 1)));
		reloadNews(news);
		// Reloading keeps the same news activity, and its topics are neither cleared nor doubled.
		assertSame(news, Host.top());
		assertEquals(KATX_TOPICS, Host.texts(tab(news, 1)));
	}

	@Test
	public void unfavouritingTheLastFavouriteArticleClosesThePager() {
		ArticleTabView news = openNews("KATXFM");
		tapRow(tab(news, 0), 0);
		// One article is favourited, so the favourites pager will open with a single page.
		tap(favourite(Host.top()));
		back();
		back();
		tap("My Favorites");
		ListView list = tab((TabActivity) Host.top(), 2);
		tapRow(list, 0);
		tap(favourite(Host.top()));
		assertEquals(List.of(), favourites());
		// Unfavouriting the only page closes the pager, going back to the favourites list and its
		// empty text.
		assertFalse(Host.top() instanceof ArticleWebView);
		assertTrue(texts().contains("No Articles Found."));
	}
}
