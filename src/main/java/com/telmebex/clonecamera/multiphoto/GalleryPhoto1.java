/*
 * Shows every file directly inside the BASE folder in a grid whose cells are a third of the screen
 * wide, decoding each image on the UI thread at a quarter of its size. FillList lists the folder
 * into mList as names relative to BASE and sends each entry to the media scanner; the ImageAdapter
 * constructor calls it, so the list exists before the grid asks for a count. Tapping or
 * long-pressing a cell stores its position in mPosition and opens the context menu, whose actions
 * rebuild the full path as BASE plus the stored name.
 */
package com.telmebex.clonecamera.multiphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

public class GalleryPhoto1 extends Activity implements OnClickListener {

	/**
	 * Set in onCreate from the app_name string, and doAssignToContact builds its type strings from
	 * it.
	 */
	static String AppName;
	public static final String BASE = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/CloneYourSelfCam/";

	ImageAdapter mAdapter;
	GridView grvFiles;
	ImageButton ibStart;
	Button back;
	private int mPosition;
	/**
	 * Holds file names relative to BASE, rebuilt by FillList. Every action puts BASE in front of
	 * the name again to reach the file.
	 */
	private ArrayList<String> mList;
	/**
	 * Keeps the listing from the latest FillList, with directories included.
	 */
	private File[] mListFiles;

	private PowerManager pm;

	/**
	 * Cell size in pixels, which the ImageAdapter constructor fills in.
	 */
	int width = 0, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_photo1);

		AppName = getResources().getString(R.string.app_name);

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		grvFiles = (GridView) findViewById(R.id.grvFiles);
		
		// The constructor fills mList and the cell size, so both are ready when the grid is
		// attached.
		mAdapter = new ImageAdapter(this);
		grvFiles.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		grvFiles.invalidateViews();
		System.gc();
		// The back button goes through onBackPressed, which only finishes and sets no result.
		back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		

	}

	@SuppressWarnings("deprecation")
	private void doAssignToContact() {
		// Builds the full path from BASE and the stored relative name.
		Uri uri = Uri.fromFile(new File(BASE + mList.get(mPosition)));
		
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(uri, AppName + "/png");
		intent.putExtra("mimeType", AppName + "/png");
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

						File file = new File(BASE + mList.get(mPosition));

						file.delete();
						
						// Rebuilds mList from disk, tells the grid that its count changed, and
						// invalidateViews then redraws the cells from the new list.
						FillList();
						mAdapter.notifyDataSetChanged();
						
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
				Uri.fromFile(new File(BASE + mList.get(mPosition))));
		intent.setType("image/*");
		
		startActivity(Intent.createChooser(intent, "Send..."));
	}

	private void doView() {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(BASE + mList.get(mPosition))), "image/*");
		startActivity(intent);
	}

	public class ImageAdapter extends BaseAdapter implements OnClickListener {

		private String mPath;
		private Context mContext;
		private LayoutInflater inflater;
		BitmapFactory.Options options;

		public ImageAdapter(Context context) {
			this.mContext = context;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, which is 1/16 of the pixels: a
			// 4000x3000 photo becomes 1000x750.
			options.inSampleSize = 4;

			FillList();
			
			
			
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int screen_width = dm.widthPixels;
			// The cell is a third of the screen wide, and its height adds 73 px. On a screen 1080
			// px wide this gives 360 x 433.
			width = screen_width / 3;
			height = width + 73;
			
		}
		
		

		@Override
		public int getCount() {
			// Reads mList on each call, so calling notifyDataSetChanged after FillList picks up
			// the new count.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the file name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {

			ImageView imgView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A holder is created and tagged only for new cells; recycled cells reuse the
			// ImageView found earlier.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.img_item, null);
				holder = new ViewHolder();
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.ivGphoto);
				convertView.setTag(holder);
				holder.imgView.setAdjustViewBounds(true);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			if (mList.size() > 0) {

				// The file is decoded from disk on every bind with no cache, so scrolling back to
				// a cell reads the file again.
				holder.imgView.setImageBitmap(BitmapFactory.decodeFile(BASE
						+ mList.get(position), options));

				holder.imgView.setLayoutParams(new RelativeLayout.LayoutParams(
						width, height));
				
				// Both ImageAdapter.onClick and onCreateContextMenu read this position tag to pick
				// the file.
				holder.imgView.setTag(position);
				// A plain tap opens the same context menu that a long press does, through onClick
				// below.
				holder.imgView.setOnClickListener(this);
				GalleryPhoto1.this.registerForContextMenu(holder.imgView);
			}
			System.gc();
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Records the target before calling openContextMenu, which then calls
			// onCreateContextMenu for this view.
			mPosition = (Integer) v.getTag();
			openContextMenu(v);
		}

	}

	private void FillList() {
		try {
			// Builds a new list on each call. If BASE is missing, listFiles returns null, the loop
			// throws, the catch swallows the exception and mList stays empty.
			mList = new ArrayList<String>();
			File targetDirectory = new File(BASE);
			mListFiles = targetDirectory.listFiles();

			for (File child : mListFiles) {

				// Every entry, whether directory or not, is sent to the media scanner.
				refreshGallery(child);

				if(!child.isDirectory()){
					// Relativizing against the URI of BASE leaves just the name, so BASE +
					// clone_1.png gives clone_1.png.
					String relativePath = new File(BASE).toURI().relativize(child.toURI()).getPath();
					mList.add(relativePath);
				}
				
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Broadcasts the file's Uri so the system media scanner indexes it.
	 */
	private void refreshGallery(File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	@Override
	public void onBackPressed() {
		finish();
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

	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			ContextMenuInfo menuInfo) {
		contextmenu.setHeaderTitle("Choose Action");
		getMenuInflater().inflate(R.menu.gallery_image_manu, contextmenu);
		// Hides the third inflated item (index 2), so only three of the four actions are offered
		// here.
		MenuItem item = contextmenu.getItem(2);
		item.setVisible(false);

		// The tag is the cell position set in getView. A long press reaches this point without
		// going through ImageAdapter.onClick, so this assignment is what selects the file in that
		// case.
		mPosition = (Integer) view.getTag();

		super.onCreateContextMenu(contextmenu, view, menuInfo);
	}

	@Override
	public void onClick(View v) {

	}

}
