/*
 * Supplies rows for a list of emoji packages, each with a cover image loaded through ImageLoader
 * over a grey placeholder, plus the package name. The adapter works on the caller's list directly:
 * removePackage, insertPackage and setPackages change or replace it and then call
 * notifyDataSetChanged so the attached view redraws. Row views come from SortItemViewFactory,
 * whose name-to-id map tag is swapped for a SortViewHolder when the view is first created.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.SortItemViewFactory;

import java.util.List;
import java.util.Map;

public class EmojiPackageAdapter extends BaseAdapter {

	private List<EmojiPackage> packages;
	private Context context;
	private SortViewHolder viewHolder;

	/**
	 * Returns the live list itself, so changes made through it reach the adapter without a
	 * refresh.
	 */
	public List<EmojiPackage> getPackages() {
		return packages;
	}

	public EmojiPackageAdapter(List<EmojiPackage> packageList, Context context) {
		this.context = context;
		this.packages = packageList;
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removal needs a position within 0..size-1 and insertion a position within 0..size, following
	 * List rules; the list must also be modifiable.
	 */
	public void removePackage(int position) {
		packages.remove(position);
		this.notifyDataSetChanged();
	}

	public void insertPackage(EmojiPackage pkg, int position) {
		this.packages.add(position, pkg);
		this.notifyDataSetChanged();
	}

	public void setPackages(List<EmojiPackage> packages) {
		this.packages = packages;
		this.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder built here is used only when a new view is created; for a reused view, the
		// holder stored on it replaces this one.
		viewHolder = new SortViewHolder();
		EmojiPackage pack = (EmojiPackage) getItem(position);

		if (convertView == null) {
			convertView = SortItemViewFactory.createSortItemView(context);

			// the created view carries a map from view names to their ids as its tag
			Map<String, Integer> idMap = (Map<String, Integer>) convertView.getTag();
			viewHolder.itemImage = (ImageView) convertView.findViewById(idMap.get("sortItemImageView"));
			viewHolder.nameText = (TextView) convertView.findViewById(idMap.get("sortItemTextViewName"));
			viewHolder.sortImage = (ImageView) convertView.findViewById(idMap.get("sortItemImagesort"));
			viewHolder.splitLine = (TextView) convertView.findViewById(idMap.get("sortItemSpliteline"));
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (SortViewHolder) convertView.getTag();
		}
		// The cover is loaded on every bind, so a recycled row's image is replaced rather than
		// kept.
		ImageLoader.with(viewHolder.itemImage).placeholder("bqmm_ui_image_bg", 0xffcfcfcf).load(pack.getCover());

		// A null name leaves the name view's text as it was.
		if (pack.getName() != null) {
			viewHolder.nameText.setText(pack.getName());
		}

		return convertView;
	}

	/**
	 * sortImage and splitLine are looked up but never changed in getView.
	 */
	class SortViewHolder {
		ImageView itemImage;
		TextView nameText;
		ImageView sortImage;
		TextView splitLine;
	}
}
