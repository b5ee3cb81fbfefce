/*
 * Grid adapter that shows one square thumbnail for each CodeFile in the list it is given. It uses
 * the view holder pattern. The side length comes from GridUtils.getItemWidth, and each image is
 * loaded by file path through ImageLoaderHelper. The list is kept by reference, so changes the
 * caller makes to it appear after the adapter is told the data changed.
 */
package com.obmeren.qrcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obmeren.qrcode.R;
import com.obmeren.qrcode.model.CodeFile;
import com.obmeren.qrcode.util.GridUtils;
import com.obmeren.qrcode.util.ImageLoaderHelper;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private List<CodeFile> items;
    private Context context;

    public GalleryAdapter(Context context, List<CodeFile> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay with an item when the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Read on every call but applied only when a new view is inflated; recycled views keep the
        // size they were created with.
        int itemWidth = GridUtils.getItemWidth();
        GalleryViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery,
                    null);

            viewHolder = new GalleryViewHolder();
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.gallery_sample_image);
            // Fixes the thumbnail to an itemWidth by itemWidth square, whatever size the layout
            // file gives it.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
            viewHolder.thumbnail.setLayoutParams(params);
            // The holder is stored in the view's tag, so findViewById runs once per inflated view
            // and not on each bind.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GalleryViewHolder) convertView.getTag();
        }
        CodeFile codeFile = (CodeFile) getItem(position);
        // Runs on every bind, recycled views included, so the ImageView is always asked to show
        // the path for the current position.
        ImageLoaderHelper.displayImage(codeFile.getPath(), viewHolder.thumbnail, null);

        return convertView;
    }

    class GalleryViewHolder {
        ImageView thumbnail;
    }
}
