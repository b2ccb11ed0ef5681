/*
 * Shows the PNG files of a folder named after the app on external storage in a grid, and lets the
 * user view, share, set or delete one through a context menu. onCreate sets up ads, the
 * full-screen window and the image loader, then starts LoadImagesTask, which scans the folder off
 * the UI thread and gives the sorted paths to a new SaveGallaryAlbumAdapter. A long press stores
 * the cell's position in mPosition, and each menu action reads mList at that index. The start
 * button opens CameraActivity and then shows the interstitial if it has loaded.
 */
package com.telmebex.clonecamera.multiphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryPhoto extends Activity implements OnClickListener{

	public static final String BASE = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/CloneYourSelfCam/";

	ImageButton ibStart;
	Button more, back;
	private int mPosition;
	/**
	 * Holds the paths the grid shows. It is null until the first LoadImagesTask finishes, and each
	 * later run replaces it with that run's new list.
	 */
	private ArrayList<String> mList;
	private InterstitialAd iad;

	private PowerManager pm;

	GridView grvFiles;
	/**
	 * doInBackground fills this on a worker thread, and onPostExecute then passes it to the
	 * adapter and copies the reference into mList.
	 */
	ArrayList<String> imgList;
	/**
	 * This is the process-wide loader singleton, which initImageLoader configures before the first
	 * task starts, so the adapter always gets a loader that is ready to use.
	 */
	ImageLoader imgLoader;
	public static String PACKAGE_NAME;

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to any activity that started this one for a result, then closes.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_photo);

		// Create the interstitial
		iad = new InterstitialAd(GalleryPhoto.this);
		iad.setAdUnitId(getString(R.string.advertisemententryadd));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		iad.loadAd(adRequest);

		AdView mAdView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest2 = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest2);

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The same flags serve as both mask and value, so full-screen and keep-screen-on are
		// turned on and other window flags stay untouched.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		grvFiles = (GridView) findViewById(R.id.grvFiles);
		
		// This must run before the task, because its onPostExecute hands imgLoader to the adapter.
		initImageLoader();
		new LoadImagesTask().execute();

		ibStart = (ImageButton) findViewById(R.id.ib_start);
		
		more = (Button) findViewById(R.id.more);
		
		ibStart.setOnClickListener(this);
		
		
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater inflate = (LayoutInflater) GalleryPhoto.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);

				final PopupWindow pwindow = new PopupWindow();
				// On older platform versions a PopupWindow reacts to outside touches and the back
				// key only when it has a background, so this empty drawable makes
				// setOutsideTouchable below take effect.
				pwindow.setBackgroundDrawable(new BitmapDrawable());

				View contentView = inflate.inflate(R.layout.pop_window, null);

				pwindow.setContentView(contentView);

				LinearLayout llShare = (LinearLayout) contentView
						.findViewById(R.id.llSetting);
				LinearLayout llRate = (LinearLayout) contentView
						.findViewById(R.id.llRate);
				LinearLayout llMore = (LinearLayout) contentView
						.findViewById(R.id.llMore);

				// ---share app---
				llShare.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						Intent sharingIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						// The message ends with the store page link built from this app's package
						// name.
						String shareBody = "Try this awesome application "
								+ getResources().getString(R.string.app_name)
								+ " .click the link to download now http://play.google.com/store/apps/details?id="
								+ getPackageName();
						sharingIntent.putExtra(
								android.content.Intent.EXTRA_TEXT, shareBody);
						startActivity(Intent.createChooser(sharingIntent,
								"Share using"));
						pwindow.dismiss();
					}
				});

				llRate.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						pwindow.dismiss();
						// ---rate app---
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ getPackageName())));

					}
				});

				llMore.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						pwindow.dismiss();
						// ---more app---
						Intent i = new Intent(GalleryPhoto.this, WebActivity.class);
						GalleryPhoto.this.startActivity(i);

					}
				});

				pwindow.setFocusable(true);
				pwindow.setWindowLayoutMode(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				pwindow.setOutsideTouchable(true);
				// Anchors the popup below the More button, shifted 20 px down.
				pwindow.showAsDropDown(v, 0, 20);

			}
		});

	}

	private void initImageLoader() {
		Log.d("test", "init image loader");
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves thumbnail memory.
		// Bitmaps are cached in memory and on disc and fade in over 100 ms.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// WeakMemoryCache lets the garbage collector reclaim cached bitmaps once nothing else
		// refers to them.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(defaultOptions).build();

		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			ContextMenuInfo menuInfo) {
		contextmenu.setHeaderTitle("Choose Action");
		getMenuInflater().inflate(R.menu.gallery_image_manu, contextmenu);

		// The adapter tags each cell with its position, so the menu acts on the pressed image.
		mPosition = (Integer) view.getTag();

		super.onCreateContextMenu(contextmenu, view, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returns true for the four handled ids; any other id goes to the base class.
		switch (item.getItemId()) {
		case R.id.View:
			doView();
			break;

		case R.id.Share:
			doShare();
			break;

		case R.id.Set_as:
			doAssignToContact();
			break;

		case R.id.Delete:
			doRemove();
			break;

		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private void doAssignToContact() {
		// mPosition indexes into mList, the full paths that the grid shows.
		Uri uri = Uri.fromFile(new File(mList.get(mPosition)));

		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		// ACTION_ATTACH_DATA with a PNG type lets the chooser offer apps that can use the image.
		// The mimeType extra repeats the type for receivers that read it there, and 200 is the
		// request code of the result.
		intent.setDataAndType(uri, "image/png");
		intent.putExtra("mimeType", "image/png");
		startActivityForResult(
				Intent.createChooser(intent, "Set As"), 200);
	}

	private void doRemove() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Remove...");
		builder.setMessage("Do you want remove this file?");

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						File file = new File(mList.get(mPosition));

						// The rescan that follows rebuilds the list from what is left on disk, so
						// the deleted entry drops out of the grid.
						file.delete();

						new LoadImagesTask().execute();

						// Redraws the current cells at once. The updated list reaches the grid
						// only when the task's onPostExecute installs a new adapter.
						grvFiles.invalidateViews();
					}
				});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	private void doShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(mList.get(mPosition))));
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, "Send..."));
	}

	private void doView() {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(mList.get(mPosition))), "image/*");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		try {
			// ---start second activity---

			Intent startapp = new Intent(this, CameraActivity.class);
			startapp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(startapp);

			// Show Ad
			if (iad.isLoaded()) {
				// The camera is started first, so the ad appears on top of it. If no ad has
				// finished loading, nothing is shown.
				iad.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Rescans the folder in the background and swaps a fresh adapter into the grid. Each run
     * builds a new list, so running it again after a delete refreshes the grid.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Boolean>
	{
		SaveGallaryAlbumAdapter imageadapter;
		ProgressDialog pd = null;
	    
		@Override
		protected void onPreExecute() {
			// No dialog is created while the activity is closing; onPostExecute then finds pd null
			// and skips dismissing it.
			if (!GalleryPhoto.this.isFinishing())
			{
				pd = new ProgressDialog(GalleryPhoto.this);
				pd.setMessage("Loading...");
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(true);
				pd.show();
			}
		}
		
		protected Boolean doInBackground(Void... params) {
			
			String ExternalStorageDirectoryPath = Environment
					.getExternalStorageDirectory().getPath();

			 String targetPath = ExternalStorageDirectoryPath+"/"+getResources().getString(R.string.app_name);
			// A new list is built on each run, so if the folder is missing the grid gets an empty
			// adapter.
			imgList = new ArrayList<String>();
			
			File targetDirectory = new File(targetPath);

			if (targetDirectory.exists()) {
			 
				String[] children = targetDirectory.list();

				for (String child : children) {
					
					File fileObj = new File(targetDirectory.getPath() + "/"
							 + child);

					// The suffix test is case-sensitive and needs no dot: a.png passes, a.PNG does
					// not.
					if (fileObj.getName().endsWith("png")) {
						imgList.add(fileObj.getPath());
						
					} else {
						continue;
					}
				}
				// Sorts full paths in reverse lexicographic order. Since all paths share the
				// folder prefix, this orders by file name: IMG_2.png comes before IMG_10.png
				// because '2' sorts above '1'.
				Collections.sort(imgList, Collections.reverseOrder());
			} 
			
			
			
			// Always returns true, and onPostExecute does not look at the result.
			return true;
		}

		protected void onPostExecute(Boolean result)
		{
			// pd stays null when onPreExecute skipped the dialog.
			if(pd != null && pd.isShowing()) {
				pd.dismiss(); 
	        }
			 imageadapter = new SaveGallaryAlbumAdapter(GalleryPhoto.this, imgList, imgLoader);
			 grvFiles.setAdapter(imageadapter);
			 // Only from here on do the context menu actions see the new paths, and this list
			 // object is the same one the adapter holds.
			 mList = imgList;
		}
	}
	
	


}
