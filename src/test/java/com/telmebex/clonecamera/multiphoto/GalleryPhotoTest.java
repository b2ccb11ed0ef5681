/*
 * Starts the app's launcher activity, GalleryPhoto, as Android would, holding its background
 * loading back so the "Loading..." dialog can be checked before and after the folder is read.
 * Tests cover the ordering and filtering of the grid, the back key, the camera button, the more
 * popup with WebActivity, and the long-press menu with its reload after a delete. The static
 * helpers are also used by GalleryPhoto1Test.
 */
package com.telmebex.clonecamera.multiphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoTest {

	/**
	 * Collects the work that AsyncTask submits, so that load decides when it runs.
	 */
	private final List<Runnable> background = new ArrayList<>();
	/**
	 * Built from external storage directly, not from a constant of the activity.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "CloneYourSelfCam");

	@After
	public void tearDown() {
		// ImageLoader is a process-wide singleton, so it is torn down after each test that set it
		// up and the next test starts it afresh.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Writes real PNG files into a folder, as wide as the letter's place in the alphabet. */
	static void photos(File folder, String... names) throws Exception {
		folder.mkdirs();
		for (String name : names) {
			// Width is the letter's place plus nothing else: a.png is 1 pixel wide and c.png 3,
			// all 2 high.
			ImageIO.write(new BufferedImage(name.charAt(0) - 'a' + 1, 2, BufferedImage.TYPE_INT_RGB),
					"png", new File(folder, name));
		}
	}

	/** Checks the entries of the open "Choose Action" menu, picks one, returns what it started. */
	static Intent pick(Activity activity, String entries, String entry) {
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			shown.add(menu.getAdapter().getItem(i).toString());
		}
		// The menu is compared as a list string such as "[View, Share, Delete]", so order and
		// count both matter, and the picked entry is then sure to be found.
		assertEquals(entries, shown.toString());
		shadowOf(menu).performItemClick(shown.indexOf(entry));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The intent that a chooser with that title offers. */
	static Intent chosen(Intent chooser, String title) {
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		// Intent.createChooser keeps the title and the wrapped intent in these two extras.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Running the main looper lets work posted by the button's handler finish before the test
		// checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a loading task that shows "Loading..." read the folder and fill the grid. */
	private void load() {
		// The dialog must be up before the held work runs and gone after the looper has delivered
		// its result.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		background.forEach(Runnable::run);
		// Cleared so a later load doesn't run the same work again.
		background.clear();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pd.isShowing());
	}

	/** Starts the launcher activity that the manifest names, as Android does. */
	private GalleryPhoto start() throws Exception {
		// Must be set before the activity is built, because the loading task starts during setup.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Context app = RuntimeEnvironment.getApplication();
		// The manifest's launch intent decides the class, so the cast fails if the launcher is not
		// GalleryPhoto.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		GalleryPhoto activity = (GalleryPhoto) Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		load();
		return activity;
	}

	@Test
	public void startShowsEachPngFileZToA() throws Exception {
		// d.jpg is left out, and the rest are shown Z to A: c, b, a, whose widths 3, 2, 1 give 3 -
		// i.
		photos(folder, "a.png", "c.png", "b.png", "d.jpg");
		GridView grid = start().findViewById(R.id.grvFiles);

		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(new File(folder, "cba".charAt(i) + ".png").getPath(), grid.getAdapter().getItem(i));
			ImageView cell = grid.getChildAt(i).findViewById(R.id.ivGphoto);
			// The loader decodes off the main thread, so this polls up to 500 times 10 ms and runs
			// the looper to let it set the image.
			for (int wait = 0; wait < 500 && cell.getDrawable() == null; wait++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(3 - i, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void backWithNoFolderSetsResultOkAndFinishes() throws Exception {
		GalleryPhoto activity = start();
		assertEquals(0, ((GridView) activity.findViewById(R.id.grvFiles)).getAdapter().getCount());

		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startButtonOpensTheCamera() throws Exception {
		GalleryPhoto activity = start();
		activity.findViewById(R.id.ib_start).performClick();
		assertEquals(CameraActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void morePopupSharesRatesAndOpensMoreApps() throws Exception {
		GalleryPhoto activity = start();
		List<Intent> started = new ArrayList<>();
		for (int entry : new int[] { R.id.llSetting, R.id.llRate, R.id.llMore }) {
			// A click on an entry dismisses the popup, so it is opened again for each entry, and
			// the started intents are kept in order: share, rate, more apps.
			activity.findViewById(R.id.more).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(entry).performClick();
			assertFalse(popup.isShowing());
			started.add(shadowOf(activity).getNextStartedActivity());
		}
		String store = "http://play.google.com/store/apps/details?id=com.telmebex.clonecamera.multiphoto";
		String text = chosen(started.get(0), "Share using").getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("CloneYourSelfCam") && text.contains(store));
		assertEquals(Intent.ACTION_VIEW, started.get(1).getAction());
		assertEquals(Uri.parse(store), started.get(1).getData());
		assertEquals(WebActivity.class.getName(), started.get(2).getComponent().getClassName());
	}

	@Test
	public void webActivityLoadsTheMoreAppsPageInside() {
		WebActivity activity = Robolectric.setupActivity(WebActivity.class);
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.more_apps_url), shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getWebViewClient());
	}

	@Test
	public void longPressActsOnThatPhoto() throws Exception {
		photos(folder, "a.png", "b.png", "c.png");
		Uri b = Uri.fromFile(new File(folder, "b.png"));
		GalleryPhoto activity = start();
		GridView grid = activity.findViewById(R.id.grvFiles);
		// The long-press menu here has a fourth entry, Set as, compared with GalleryPhoto1.
		String entries = "[View, Share, Set as, Delete]";

		View cell = grid.getChildAt(1).findViewById(R.id.ivGphoto);

		cell.performLongClick();
		Intent view = pick(activity, entries, "View");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(b, view.getData());
		assertEquals("image/*", view.getType());
		cell.performLongClick();
		assertEquals(b, chosen(pick(activity, entries, "Share"), "Send...")
				.getParcelableExtra(Intent.EXTRA_STREAM));
		cell.performLongClick();
		Intent attach = chosen(pick(activity, entries, "Set as"), "Set As");
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(b, attach.getData());
		assertEquals("image/png", attach.getType());

		cell.performLongClick();
		pick(activity, entries, "Delete");
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the delete leaves all three files.
		assertEquals(3, folder.list().length);
		cell.performLongClick();
		pick(activity, entries, "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		// A confirmed delete reloads the folder through the same "Loading..." task.
		load();
		assertEquals("[a.png, c.png]", new TreeSet<>(Arrays.asList(folder.list())).toString());
		assertEquals(2, grid.getAdapter().getCount());
		// The remaining items are c then a, so a.png sits at index 1.
		assertEquals(new File(folder, "a.png").getPath(), grid.getAdapter().getItem(1));
	}
}
