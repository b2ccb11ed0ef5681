package com.telmebex.clonecamera.multiphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture through the device's camera app, saves it as a PNG file into GalleryPhoto.BASE
 * and opens GalleryPhoto1 to show the saved photos. A cancelled camera saves nothing.
 */
public class CameraActivity extends Activity {

	private static final int CAMERA_REQUEST = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
				CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			try {
				File folder = new File(GalleryPhoto.BASE);
				folder.mkdirs();
				// createTempFile picks a name that no file in the folder has yet.
				FileOutputStream out = new FileOutputStream(
						File.createTempFile("IMG_", ".png", folder));
				photo.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();

				startActivity(new Intent(this, GalleryPhoto1.class));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
