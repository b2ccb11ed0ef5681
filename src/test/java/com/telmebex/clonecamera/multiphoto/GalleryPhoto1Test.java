/*
 * Tests GalleryPhoto1's photo grid on PNG files written into its BASE folder with the helpers of
 * GalleryPhotoTest. It covers which entries become cells and are sent for media scanning, the back
 * button, and the View, Share and Delete menu. It also checks the state of the grid after a
 * delete, including while frames are held back.
 */
package com.telmebex.clonecamera.multiphoto;

import static com.telmebex.clonecamera.multiphoto.GalleryPhotoTest.answer;
import static com.telmebex.clonecamera.multiphoto.GalleryPhotoTest.chosen;
import static com.telmebex.clonecamera.multiphoto.GalleryPhotoTest.photos;
import static com.telmebex.clonecamera.multiphoto.GalleryPhotoTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class GalleryPhoto1Test {

	private final File folder = new File(GalleryPhoto1.BASE);

	/** BASE is fixed in the first test's storage, so what an earlier test left there goes. */
	@Before
	public void emptyBase() {
		empty(folder);
	}

	/**
	 * Deletes only the direct entries of the folder; a missing folder gives null and is skipped,
	 * and a subfolder goes only if it is empty, since delete fails on a non-empty folder.
	 */
	static void empty(File folder) {
		File[] left = folder.listFiles();
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}
	}

	@Test
	public void gridShowsEachPlainFileAndBackFinishes() throws Exception {
		photos(folder, "a.png", "b.png", "c.png");
		// A subfolder next to the photos must not get a cell, so three cells are expected.
		new File(folder, "album").mkdir();
		GalleryPhoto1 activity = Robolectric.setupActivity(GalleryPhoto1.class);

		assertEquals(3, ((GridView) activity.findViewById(R.id.grvFiles)).getChildCount());
		List<Uri> scanned = new ArrayList<>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.getAction());
			scanned.add(sent.getData());
		}
		// Four scan requests against three cells, so scanning is not limited to the files the grid
		// shows.
		assertEquals(4, scanned.size());
		assertTrue(scanned.contains(Uri.fromFile(new File(folder, "b.png"))));

		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapOrLongPressActsOnThatPhoto() throws Exception {
		photos(folder, "a.png", "b.png", "c.png");
		GalleryPhoto1 activity = Robolectric.setupActivity(GalleryPhoto1.class);
		GridView grid = activity.findViewById(R.id.grvFiles);
		ImageView second = grid.getChildAt(1).findViewById(R.id.ivGphoto);
		// The file behind the second cell is read from its bitmap's source path, so the test
		// doesn't rely on the grid's order.
		File photo = new File(shadowOf(((BitmapDrawable) second.getDrawable()).getBitmap())
				.getCreatedFromPath());
		// A tap and a long press open the same three-entry menu, which has no Set as entry.
		String entries = "[View, Share, Delete]";

		second.performClick();
		Intent view = pick(activity, entries, "View");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(photo), view.getData());
		assertEquals("image/*", view.getType());
		second.performLongClick();
		assertEquals(Uri.fromFile(photo), chosen(pick(activity, entries, "Share"), "Send...")
				.getParcelableExtra(Intent.EXTRA_STREAM));

		second.performClick();
		pick(activity, entries, "Delete");
		// Cancelling keeps the file, and confirming deletes it and drops the grid to two cells
		// without a loading step.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(photo.exists());
		second.performClick();
		pick(activity, entries, "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(photo.exists());
		assertEquals(2, folder.list().length);
		assertEquals(2, grid.getChildCount());
	}

	@Test
	public void scrollRightAfterDeleteShowsTheRest() throws Exception {
		// Nine photos; after deleting the first, eight remain, at positions 0 to 7.
		photos(folder, "a.png", "b.png", "c.png", "d.png", "e.png", "f.png", "g.png", "h.png", "i.png");
		GalleryPhoto1 activity = Robolectric.setupActivity(GalleryPhoto1.class);
		GridView grid = activity.findViewById(R.id.grvFiles);
		grid.getChildAt(0).findViewById(R.id.ivGphoto).performClick();
		pick(activity, "[View, Share, Delete]", "Delete");
		// As on a device, the grid lays itself out again only at the next frame.
		ShadowChoreographer.setPaused(true);
		answer(DialogInterface.BUTTON_POSITIVE);

		grid.scrollListBy(1000);
		// Last visible position 7 shows that the grid already counts eight items although no new
		// frame has run.
		assertEquals(7, grid.getLastVisiblePosition());
	}
}
