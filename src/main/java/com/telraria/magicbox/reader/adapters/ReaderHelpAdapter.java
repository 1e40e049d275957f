/*
 * Supplies the views for a list or grid of reader help entries, each showing a title, a
 * description and a picture. getView inflates reader_help_item only when no recycled view is
 * offered, keeps its three child views in a HelpGridItem stored as the view's tag, and fills them
 * from the ReaderHelpModel at that position. Pictures are read from the app assets under
 * readerHelp/images/, and the ic_book_default drawable is shown instead when that asset cannot be
 * opened or decoded.
 */
package com.telraria.magicbox.reader.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.reader.model.ReaderHelpModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ReaderHelpAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private ArrayList<ReaderHelpModel> items = null;
	private static LayoutInflater inflater = null;
	private AssetManager assetManager;
	
	/**
	 * Holds a row's child views; it is stored in the row's tag so that a recycled row skips the
	 * findViewById lookups.
	 */
	public class HelpGridItem {
		TextView mHelpTitle;
		TextView mHelpDescription;
		ImageView mHelpImageView;
	}
	
	/**
	 * The list is stored by reference, so getCount and getView always read its current contents.
	 */
	public ReaderHelpAdapter(Activity mActivity, ArrayList<ReaderHelpModel> items) {
		this.mActivity = mActivity;
		this.items = items;
		inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		assetManager = mActivity.getAssets();
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HelpGridItem mHelpGridItem;
		View child = convertView;
		if (child == null) {
				LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				child = inflater.inflate(R.layout.reader_help_item, null);
				mHelpGridItem = new HelpGridItem();
				mHelpGridItem.mHelpTitle = (TextView) child.findViewById(R.id.help_title);
				mHelpGridItem.mHelpDescription = (TextView) child.findViewById(R.id.help_description);
				mHelpGridItem.mHelpImageView = (ImageView) child.findViewById(R.id.help_image);		
				child.setTag(mHelpGridItem);
				
		} else {

			// A recycled view already carries the holder that was attached when it was first
			// inflated.
			mHelpGridItem = (HelpGridItem) child.getTag();
		}
		
		mHelpGridItem.mHelpTitle.setText(items.get(position).getHelpTitle());
		mHelpGridItem.mHelpDescription.setText(items.get(position).getHelpDescription());
		
		InputStream bit;
		try {
			// The image path is relative to the assets folder; for example, step1.png opens
			// readerHelp/images/step1.png.
			bit = assetManager.open("readerHelp/images/" + items.get(position).getImagePath());
		} catch (IOException e) {
			bit = null;
			e.printStackTrace();
		}
		Bitmap bmp = BitmapFactory.decodeStream(bit);
		// The stream is closed only after decoding, and only if it was opened.
		if (bit != null) {
			try {
				bit.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// bmp is null both when the asset failed to open and when its bytes could not be decoded.
		if (bmp != null)
			mHelpGridItem.mHelpImageView.setImageBitmap(bmp);
		else {
			Bitmap bitmap = BitmapFactory.decodeResource(
					MagicBoxApp.getAppInstance().getResources(),
					R.drawable.ic_book_default);
			mHelpGridItem.mHelpImageView.setImageBitmap(bitmap);
		}
		return child;
	}

}
