/*
 * Backs a list of ColorProfile2 themes: getView inflates or reuses R.layout.item rows and has the
 * ImageLoader fill in the image and name, rendering missing thumbnails on its worker thread. The
 * other methods pass cache and pixel-buffer requests to the loader, then call notifyDataSetChanged
 * so the visible rows ask again.
 */
package com.allarix.wp.lib.gl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows a list of themes, one row each with its thumbnail and name. The list passed in is the one
 * shown, so changes to it appear after sort or a notify.
 */
public class LazyAdapter extends BaseAdapter {
	private final Activity mActivity;
	private final ArrayList<ColorProfile2> mData;
	private final LayoutInflater mInflater;
	public ImageLoader imageLoader;

	public LazyAdapter(Activity activity, ArrayList<ColorProfile2> data, JokoRenderer renderer) {
		mActivity = activity;
		mData = data;
		mInflater = LayoutInflater.from(activity);
		imageLoader = new ImageLoader(renderer);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when sort reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = mInflater.inflate(R.layout.item, parent, false);
		}
		ImageView image = (ImageView) row.findViewById(R.id.image);
		TextView text = (TextView) row.findViewById(R.id.text);
		// A recycled row's image view is keyed to its new theme here, so a render finishing for
		// its old theme no longer lands on it.
		imageLoader.DisplayImage(mData.get(position), mActivity, image, text);
		return row;
	}

	public void sort(Comparator<ColorProfile2> comparator) {
		Collections.sort(mData, comparator);
		notifyDataSetChanged();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void destroyPixelBuffer() {
		imageLoader.destroyPixelBuffer();
	}

	public void refreshThumbnail(ColorProfile2 profile) {
		imageLoader.refresh(profile);
		notifyDataSetChanged();
	}

	public void clearCache(boolean dropQueued) {
		imageLoader.clearCache(dropQueued);
		notifyDataSetChanged();
	}
}
