/*
 * Runs CameraActivity under Robolectric and plays the camera's answer back to it. Two OK results
 * must each leave a real PNG file in GalleryPhoto.BASE and start GalleryPhoto1, and a cancelled
 * result must add nothing.
 */
package com.telmebex.clonecamera.multiphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Native graphics, so that the saved pictures are real PNG files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

	/**
	 * Checks that creating the activity asked for image capture, hands it the given result code
	 * and data, and asserts it finishes whatever the result was.
	 */
	private CameraActivity takePicture(int result, Intent data) {
		CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(activity).receiveResult(camera, result, data);
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void savesEachPictureAsPngAndShowsTheSavedPhotos() throws Exception {
		File folder = new File(GalleryPhoto.BASE);
		// Starts from an empty folder so the file counts below see only this test's pictures.
		GalleryPhoto1Test.empty(folder);

		// Two widths, 5 and 7, so that the two saved files can be told apart by size.
		for (int width : new int[] { 5, 7 }) {
			Intent data = new Intent().putExtra("data", Bitmap.createBitmap(width, 3, Bitmap.Config.ARGB_8888));
			CameraActivity activity = takePicture(Activity.RESULT_OK, data);
			assertEquals(GalleryPhoto1.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// createTempFile names can't be predicted, so each file is reduced to a line and the
		// sorted set makes the check independent of listing order.
		Set<String> saved = new TreeSet<>();
		for (File file : folder.listFiles()) {
			BufferedImage photo = ImageIO.read(file);
			// A PNG signature has "PNG" in bytes 1 to 3, which this reads as text.
			saved.add(new String(Files.readAllBytes(file.toPath()), 1, 3, "ISO-8859-1") + " "
					+ file.getName().endsWith(".png") + " " + photo.getWidth() + "x" + photo.getHeight());
		}
		assertEquals("[PNG true 5x3, PNG true 7x3]", saved.toString());

		// A cancelled result comes with null data and must leave the count at the two files saved
		// above.
		takePicture(Activity.RESULT_CANCELED, null);
		assertEquals(2, folder.list().length);
	}
}
