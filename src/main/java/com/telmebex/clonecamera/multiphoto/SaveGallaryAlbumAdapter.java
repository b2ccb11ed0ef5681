/*
 * Feeds a photo grid one cell per file path: the adapter reuses or inflates an img_item view, has
 * the shared ImageLoader fill its image view from a file URI, tags it with its position and
 * registers it with the activity for a context menu, so a long press on any cell opens that
 * activity's menu.
 */
package com.telmebex.clonecamera.multiphoto;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid adapter of GalleryPhoto: one img_item cell per full path, whose image the ImageLoader
 * displays from the file.
 */
public class SaveGallaryAlbumAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<String> mPaths;
	private ImageLoader imgLoader;
	private LayoutInflater inflater;

	public SaveGallaryAlbumAdapter(Context context, ArrayList<String> paths,
			ImageLoader imgLoader) {
		// The context must be an Activity, or this cast throws, because registerForContextMenu is
		// an Activity method.
		this.mActivity = (Activity) context;
		// Stores the caller's list itself, so getCount and getItem always read its current
		// contents.
		this.mPaths = paths;
		this.imgLoader = imgLoader;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent; a recycled convertView skips this and only gets its image
			// and tag replaced.
			convertView = inflater.inflate(R.layout.img_item, null);
		}
		ImageView imgView = (ImageView) convertView.findViewById(R.id.ivGphoto);
		imgLoader.displayImage("file://" + mPaths.get(position), imgView);

		// GalleryPhoto's onCreateContextMenu reads this tag back to set mPosition.
		imgView.setTag(position);
		mActivity.registerForContextMenu(imgView);
		return convertView;
	}
}
