/*
 * Shows the image field of each ImagesEntity in an item_grid_addpic cell, loaded through the
 * shared ImageLoader with the app-wide display options. getItem and getItemId carry no data and
 * return null and 0.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.ImagesEntity;
import com.bm.pleaseservice.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 *图片列表适配器
 */
public class PhotoDetailsAdapter extends BaseAdapter {
    private List<ImagesEntity> imagesList;
    private LayoutInflater inflater;
    private Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    public PhotoDetailsAdapter(Context context, List<ImagesEntity> imagesList) {
        mContext = context;
        this.imagesList = imagesList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows no cells.
        return imagesList == null ? 0 : imagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new cell is inflated only when no recycled one is offered; the image is then set
            // again for the current position.
            convertView = inflater.inflate(R.layout.item_grid_addpic, null);
        }
        ImageView imageView = ViewHolder.get(convertView, R.id.imageView);
        // Nothing is loaded while the list is empty.
        if (imagesList.size() > 0 && imagesList != null) {
            imageLoader.displayImage(imagesList.get(position).image, imageView, App.app.getOptions());
        }
        return convertView;
    }
}
