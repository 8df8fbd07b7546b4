/*
 * Checks the video and photo screens and the feed parsing behind them. The job tests start each
 * screen either from the menu or, as the app's own code does, from the activity on top. They then
 * read view texts, toasts, outgoing intents and the favourite images table. The rule tests write
 * feeds into temporary folders and hand them, as file: URLs, to RadioPupFeedParser or to a screen,
 * and a last test checks RemoteImageView's spinner and listener. grid() serves the video grid, the
 * gallery list and a gallery alike, since all three use one grid view ID.
 */
package com.cynomex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.cynomex.CustomDialog.CustomOKDialog;
import com.cynomex.CustomDialog.GalleryMenuActivity;
import com.cynomex.CustomDialog.ShareThisDialog;
import com.cynomex.data.GalleryData;
import com.cynomex.data.GalleryListInfo;
import com.cynomex.data.PhotoData;
import com.cynomex.data.VideoData;
import com.cynomex.database.DBAdapter;
import com.cynomex.gallery.GalleryGridView;
import com.cynomex.gallery.GalleryListGridView;
import com.cynomex.gallery.GalleryView;
import com.cynomex.parser.RadioPupFeedParser;
import com.cynomex.videos.VideosGridView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import radiohost.Host;
import radiohost.RadioServer;

import static org.junit.Assert.*;

/** Videos and photos (issue 13): the video grid, the gallery screens as the code starts them, favourite photos. */
public class MediaTest extends AppTest {

	private static GridView grid() {
		return (GridView) Host.top().findViewById(R.id.gallery_gridview);
	}

	/**
	 * Clicks the child view at that position, with the position as its ID; only cells already laid
	 * out as children can be tapped.
	 */
	private static void tapCell(int position) {
		GridView grid = grid();
		grid.performItemClick(grid.getChildAt(position), position, position);
		Host.settle();
	}

	/** Starts that screen from the one on top, as the app's own code does. */
	private static void start(Intent intent) {
		// Started from the top activity so that back returns to it.
		Host.top().startActivity(intent);
		Host.settle();
	}

	/**
	 * Opens the shared database for this one read and closes it again; each favourite reads as
	 * title / credit / URL, in table order.
	 */
	private static List<String> savedPhotos() {
		DBAdapter db = DBAdapter.sharedManager();
		db.open();
		List<String> photos = new ArrayList<String>();
		for (PhotoData p : db.getAllFavoritedImages())
			photos.add(p.title() + " / " + p.photoBy() + " / " + p.photoUrl());
		db.close();
		return photos;
	}

	/**
	 * An image URL on RadioServer: photo("WLKRFM", 1, 2) is the base plus
	 * "/img/WLKRFM_g1_p2_640x480.png", the second photo of gallery 1, which is what the favourite
	 * test expects after tapping cell 1.
	 */
	private static String photo(String id, int gallery, int n) {
		return RadioServer.base() + "/img/" + id + "_g" + gallery + "_p" + n + "_640x480.png";
	}

	/** A folder holding that feed under that name, as a file: URL. */
	private static String folder(String name, String xml) throws Exception {
		File dir = Files.createTempDirectory("feeds").toFile();
		dir.deleteOnExit();
		Files.writeString(new File(dir, name).toPath(), xml);
		// The trailing slash is cut so that a caller can append "/name". A screen given the folder
		// as its station URL appends the feed name itself, which is why video feeds are written
		// under the name videos.
		return dir.toURI().toString().replaceAll("/$", "");
	}

	// ---- the jobs ----

	@Test
	public void videosAskForAStationThenOpenTheTappedVideo() {
		home();
		menu("More");
		tap("Videos");
		// With no station set, Videos shows the settings prompt instead of a grid, and OK leads to
		// Settings.
		assertEquals(List.of("My Videos", "Choose your radio station or news source by changing your settings.", "Change Settings Now"), texts());
		tap(Host.top().findViewById(R.id.custom_ok_button));
		chooseInSettings(0, 0); // Austin, TX: Texas Country (KATXFM)

		assertTrue(Host.top() instanceof VideosGridView);
		assertEquals(1, grid().getAdapter().getCount());
		// The thumbnail's URL is held as the image view's tag, which is where the test reads it.
		String thumb = (String) grid().getChildAt(0).findViewById(R.id.gallery_grid_thumb).getTag();
		assertTrue(thumb, thumb.startsWith(RadioServer.base() + "/img/KATXFM_video1_320x180.png?w="));
		tapCell(0);
		// Tapping a cell opens the video in another app, with the link in its /v/ form.
		Intent video = lastOutside();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(Uri.parse("http://www.youtube.com/v/rpWriters01"), video.getData());
	}

	@Test
	public void aVideoWhileAStationPlaysAsksFirstAndStopsTheStreamOnOk() {
		home();
		chooseStation("WGJZFM");
		PlayerTest.play("Genres", "Jazz", "WGJZFM");
		menu("More");
		tap("Videos");
		tapCell(0);
		// With a stream playing, a tapped video first shows the interruption dialog, and the
		// stream keeps playing while the dialog is up.
		assertTrue(Host.top() instanceof CustomOKDialog);
		assertEquals(List.of("Video Alert", "Viewing this video will interrupt your radio stream", "Ok", "Cancel"), texts());
		assertTrue(app().isPlaying());
		tap(Host.top().findViewById(R.id.custom_ok_button));
		assertFalse(app().isPlaying());
		// Ok stops the stream, and then the video goes out.
		assertEquals(Uri.parse("http://www.youtube.com/v/rpJazzStud1"), lastOutside().getData());
	}

	@Test
	public void photosGoFromTheGalleriesToAPhotoWithItsCaptionFavouriteShareAndMenu() {
		home();
		chooseStation("WLKRFM");
		start(new Intent(Host.top(), GalleryListGridView.class)); // as the "Photos" action does
		// Grid mode shows the gallery's photo count, and the toggle's label names the other mode.
		assertEquals(List.of("Menu", "List", "3"), texts());
		tap(Host.top().findViewById(R.id.galleryGrid_toggle)); // one wide column, with the title
		// List mode uses one column and adds the gallery title to the count.
		assertEquals(List.of("Menu", "Grid", "3", "Summer Concert Series"), texts());
		assertEquals(1, grid().getNumColumns());

		tapCell(0);
		assertTrue(Host.top() instanceof GalleryGridView);
		assertEquals(3, grid().getAdapter().getCount());
		tapCell(1);
		GalleryView viewer = (GalleryView) Host.top();
		// The viewer opens on the tapped photo, showing its title, credit and description; the
		// description's trailing space is what is left where the credit was cut out, as the parser
		// test shows.
		assertEquals(List.of("Share", "Favorite", "Headliners", "Photo by Kate Holt", "The Lake Effect on the main stage "), texts());
		tap(viewer.findViewById(R.id.galleryView_fav_toggle));
		assertEquals("You have favorited this image", toast());
		// Favouriting stores the photo's title, credit and URL; cell 1 is the second photo, p2.
		assertEquals(List.of("Headliners / Photo by Kate Holt / " + photo("WLKRFM", 1, 2)), savedPhotos());

		tap(viewer.findViewById(R.id.galleryView_share));
		assertTrue(Host.top() instanceof ShareThisDialog);
		// Share passes the type, the gallery's title and the gallery's page URL, not the photo's.
		assertEquals("photo", Host.top().getIntent().getStringExtra("sharetype"));
		assertEquals("Summer Concert Series", Host.top().getIntent().getStringExtra("title"));
		assertEquals(RadioServer.base() + "/station/WLKRFM/gallery/1.html", Host.top().getIntent().getStringExtra("posturl"));
		back();

		viewer.openOptionsMenu();
		Host.settle();
		// The options menu is an activity of its own; with the photo a favourite, its last row
		// reads Unfavorite.
		assertTrue(Host.top() instanceof GalleryMenuActivity);
		assertEquals(List.of("Share", "Information", "Unfavorite"), texts());
		tap("Unfavorite");
		assertEquals(List.of(), savedPhotos());
		// The viewer under the menu unchecks its toggle once the row is gone.
		assertFalse(((ToggleButton) viewer.findViewById(R.id.galleryView_fav_toggle)).isChecked());
	}

	@Test
	public void favouritePhotosAreListedInFavouriteModeAndRemovedThere() {
		home();
		// The gallery grid can also start straight from a gallery URL. Cell 2 is its third photo,
		// and the two backs close the viewer and then the grid.
		start(new Intent(Host.top(), GalleryGridView.class).putExtra("galleryURL", RadioServer.base() + "/station/WLKRFM/gallery/1"));
		tapCell(2);
		tap(Host.top().findViewById(R.id.galleryView_fav_toggle));
		back();
		back();

		// favoriteMode makes the grid show the favourite images instead of a feed: here, the one
		// photo saved above.
		start(new Intent(Host.top(), GalleryGridView.class).putExtra("favoriteMode", true));
		assertEquals(1, grid().getAdapter().getCount());
		tapCell(0);
		// The toggle reads Favorited while checked.
		assertEquals(List.of("Share", "Favorited", "Encore", "Photo by Staff", "Lights over the river "), texts());
		tap(Host.top().findViewById(R.id.galleryView_fav_toggle));
		// the last favourite gone, the viewer closes and the grid shows none
		assertEquals(List.of(), savedPhotos());
		assertTrue(Host.top() instanceof GalleryGridView);
		assertEquals(View.INVISIBLE, grid().getVisibility());
	}

	// ---- the rules they rest on ----

	private static String videos(String... mediaUrls) {
		// Builds a video-set feed with one entry per media URL, numbered from 0. Each thumbnail
		// path has a space and a query, so the parser test can check the encoding and the dropped
		// query.
		StringBuilder b = new StringBuilder("<video-set>");
		for (int i = 0; i < mediaUrls.length; i++)
			b.append("<video><id>").append(i).append("</id><post-title>V").append(i).append("</post-title><post-thumbnail>http://img.example/my v")
					.append(i).append(".png?w=9</post-thumbnail><media-url>").append(mediaUrls[i]).append("</media-url></video>");
		return b.append("</video-set>").toString();
	}

	@Test
	public void videoLinksOpenInTheFormTheCodeBuilds() throws Exception {
		home();
		// Three link forms: short video links and watch?v= links both open in the /v/<id> form,
		// and any other link opens exactly as given.
		app().setSharedData("settingslocalstationurl", folder("videos", videos("http://youtu.be/shortId", "http://www.youtube.com/watch?v=longId", "http://media.example/clip.mp4")));
		start(new Intent(Host.top(), VideosGridView.class));
		List<Uri> opened = new ArrayList<Uri>();
		for (int i = 0; i < 3; i++) {
			tapCell(i);
			opened.add(lastOutside().getData());
		}
		assertEquals(List.of(Uri.parse("http://www.youtube.com/v/shortId"), Uri.parse("http://www.youtube.com/v/longId"), Uri.parse("http://media.example/clip.mp4")), opened);
		back();

		// An empty video-set gives the empty text instead of a grid.
		app().setSharedData("settingslocalstationurl", folder("videos", videos()));
		start(new Intent(Host.top(), VideosGridView.class));
		assertTrue(texts().contains("No Videos Available"));
	}

	@Test
	public void galleryAndVideoFeedsParseAndANetworkErrorSaysInternetNotAvailable() throws Exception {
		// Three galleries, of which two must be dropped: one with a count of 0, and one whose
		// count is not a number.
		String list = folder("list", "<gallery-set>"
				+ "<gallery><gallery_api_url>http://g.example/1</gallery_api_url><post-title>One</post-title><post-thumbnail>http://g.example/a b.png</post-thumbnail><photo-count>2</photo-count></gallery>"
				+ "<gallery><post-title>Empty</post-title><post-thumbnail>http://g.example/e.png</post-thumbnail><photo-count>0</photo-count></gallery>"
				+ "<gallery><post-title>Unknown</post-title><post-thumbnail>http://g.example/u.png</post-thumbnail><photo-count>many</photo-count></gallery></gallery-set>") + "/list";
		List<GalleryListInfo> galleries = new RadioPupFeedParser(list, app()).parseGalleryList();
		assertEquals(1, galleries.size()); // galleries with no countable photos are dropped
		assertEquals("One", galleries.get(0).title());
		// The space in the thumbnail path comes back encoded as +.
		assertEquals("http://g.example/a+b.png", galleries.get(0).thumbnailUrl());

		String gallery = folder("gallery", "<gallery-set><gallery><post-title>G</post-title><post-url>http://g.example/g</post-url><photo-set>"
				+ "<photo><photo-url>http://g.example/1.png</photo-url><photo-title>A</photo-title><photo-description>Stage (Photo by Kim)</photo-description></photo>"
				+ "<photo><photo-url>http://g.example/2.png</photo-url><photo-title>B</photo-title><photo-description>Crowd</photo-description></photo>"
				+ "</photo-set></gallery></gallery-set>") + "/gallery";
		GalleryData photos = new RadioPupFeedParser(gallery, app()).parseGallery(app());
		assertEquals("G", photos.title());
		List<String> read = new ArrayList<String>();
		for (PhotoData p : photos.getPhotos())
			read.add(p.title() + "|" + p.description() + "|" + p.photoBy() + "|" + p.photoUrl());
		// A bracketed credit in the description moves into photoBy and leaves the text before it,
		// space included; a description without one gives an empty credit.
		assertEquals(List.of("A|Stage |Photo by Kim|http://g.example/1.png", "B|Crowd||http://g.example/2.png"), read);

		List<VideoData> videos = new RadioPupFeedParser(folder("videos", videos("http://youtu.be/x")) + "/videos", app()).parseVideosGallery(app());
		assertEquals("http://img.example/my+v0.png", videos.get(0).thumbUrl()); // encoded, its query dropped
		// The media link is kept as given; the /v/ rewrite happens when a cell is tapped.
		assertEquals("http://youtu.be/x", videos.get(0).mediaUrl());

		String missing = RadioServer.base() + "/station/NONE/gallery-list";
		RadioPupFeedParser parser = new RadioPupFeedParser(missing, app());
		// A path the server does not have returns null and records URL_NOT_FOUND_ERR.
		assertNull(parser.parseGalleryList());
		assertEquals(RadioPup.URL_NOT_FOUND_ERR, parser.getErrorCode());

		home();
		// home() runs first because the screens below are started from the activity on top.
		offline();
		RadioPupFeedParser[] parsers = { new RadioPupFeedParser(list, app()), new RadioPupFeedParser(gallery, app()), new RadioPupFeedParser(list, app()) };
		// With no active network each parse fails with CONNECTION_ERR, even for file: URLs, so the
		// network check comes before any read.
		assertNull(parsers[0].parseGalleryList());
		assertNull(parsers[1].parseGallery(app()));
		assertNull(parsers[2].parseVideosGallery(app()));
		for (RadioPupFeedParser p : parsers)
			assertEquals(RadioPup.CONNECTION_ERR, p.getErrorCode());
		for (Intent screen : new Intent[] { new Intent(Host.top(), GalleryListGridView.class).putExtra("galleryURL", list),
				new Intent(Host.top(), GalleryGridView.class).putExtra("galleryURL", gallery) }) {
			// Reset so that the toast read belongs to this screen and not the one before it.
			ShadowToast.reset();
			start(screen);
			assertEquals("Internet not available.", toast());
		}
	}

	@Test
	public void rssGalleryCreditsTheOwnersNameOnlyToItsPhoto() throws Exception {
		String rss = folder("rss", "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
				+ "<item><title>A</title><media:content url=\"http://g.example/1.png\"/><media:credit role=\"owner\">Kim Lee</media:credit></item>"
				+ "<item><title>B</title><media:content url=\"http://g.example/2.png\"/><media:credit>Staff</media:credit></item>"
				+ "<item><title>C</title><media:content url=\"http://g.example/3.png\"/></item></channel></rss>") + "/rss";
		GalleryData photos = new RadioPupFeedParser(rss, app()).parseRSSGallery(app());
		List<String> read = new ArrayList<String>();
		for (PhotoData p : photos.getPhotos())
			read.add(p.title() + "|" + p.photoBy());
		// Only a media:credit with role owner becomes the photo's credit; a plain credit, or none,
		// leaves it empty.
		assertEquals(List.of("A|Kim Lee", "B|", "C|"), read);
	}

	// ---- images ----

	@Test
	public void imagesDropTheirSpinnerWhenLoadedOrFailedAndTellTheirListener() throws Exception {
		home();
		android.support.v4.view.ViewPager pager = Host.top().findViewById(R.id.featuredview_viewpager);
		// The featured pager tags each page's image view with its position, so the current page is
		// found by that tag.
		com.cynomex.view.RemoteImageView featured = pager.findViewWithTag(pager.getCurrentItem());
		assertTrue(featured.isLoaded());
		List<android.graphics.Bitmap> told = new ArrayList<android.graphics.Bitmap>();
		featured.setRemoteImageViewListener((view, image) -> told.add(image));
		featured.loadImage();
		Host.settle();
		// Loading again calls the listener once, with a decoded bitmap.
		assertEquals(1, told.size());
		assertNotNull(told.get(0));

		File png = File.createTempFile("photo", ".png");
		png.deleteOnExit();
		// An 8 by 8 PNG written to a temp file, so that a local load has a real image to decode.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		com.cynomex.view.RemoteImageView local = new com.cynomex.view.RemoteImageView(Host.top(), 0, null, false);
		local.loadLocalImage(png.getPath());
		Host.settle();
		// A local load hides the spinner and marks the view loaded.
		assertEquals(View.GONE, local.getProgressView().getVisibility());
		assertTrue(local.isLoaded());

		// thumbnails the server has not got
		app().setSharedData("settingslocalstationurl", folder("videos", videos("http://youtu.be/a", "http://youtu.be/b")));
		start(new Intent(Host.top(), VideosGridView.class));
		for (int i = 0; i < 2; i++) {
			com.cynomex.view.RemoteImageView thumb = grid().getChildAt(i).findViewById(R.id.gallery_grid_thumb);
			// Thumbnails that fail to load still hide their spinner but stay not loaded.
			assertEquals(View.GONE, thumb.getProgressView().getVisibility());
			assertFalse(thumb.isLoaded());
		}
	}
}
