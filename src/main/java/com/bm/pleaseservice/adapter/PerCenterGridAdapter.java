/*
 * Fills a personal-center album grid from a list of maps, each holding an image URL as its value,
 * with at most 8 cells. When isShowAddBtn is set and there are fewer than 8 images, one extra
 * trailing cell shows the add image. A delete label appears on image cells unless hideDelete is
 * set. Each URL is taken from its map's values().toString() and stripped of the surrounding
 * brackets by subString.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

//个人中心相册界面
public class PerCenterGridAdapter extends BaseAdapter {

    LayoutInflater inflater;
    private Map<String, String> arrayList;
    int position;
    private Context context;
    /**
     * When true, the delete label is hidden on every cell.
     */
    private boolean hideDelete;
    private boolean isShowAddBtn = true;

    public void setHideDelete(boolean hideDelete) {
        this.hideDelete = hideDelete;
    }

    public PerCenterGridAdapter(Context context, List<Map<String, String>> list_image, boolean isShowAddBtn) {

        this.list_image = list_image;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isShowAddBtn = isShowAddBtn;
    }

    private List<Map<String, String>> list_image;

    public boolean isShowAddBtn() {
        return isShowAddBtn;
    }

    public void setShowAddBtn(boolean isShowAddBtn) {
        this.isShowAddBtn = isShowAddBtn;
    }

    @Override
    public int getCount() {
        // 3 images give 4 cells with the add button and 3 without it; 8 or more images give 8
        // cells and no add cell.
        return list_image.size() < 8 ? (isShowAddBtn ? list_image.size() + 1 : list_image.size()) : 8;
    }

    @Override
    public Object getItem(int pos) {
        // Returns the bracketed string of the map's values, e.g. a map with the single value v
        // gives "[v]".
        return list_image.get(pos).values().toString();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * One shared holder, reassigned on every getView call.
     */
    ViewHolder holder = null;

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        Log.i("personalcenter", "pos:" + pos + "hideDelete" + hideDelete);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.v_person_center_gridview_item, null);
            holder.headImage = (XCRoundRectImageView) convertView.findViewById(R.id.iv_head_msg);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cell just past the last image is the add cell.
        if (pos == list_image.size()) {

            holder.headImage.setImageResource(R.drawable.addimage);

            if (pos == 8) {
                holder.headImage.setVisibility(View.GONE);
            } else {
                holder.headImage.setVisibility(View.VISIBLE);
            }

        } else {

            // The image is loaded only when the parent's current child count equals pos; otherwise
            // the cell keeps whatever image it already had.
            if (parent.getChildCount() == pos) {
                String url = list_image.get(pos).values().toString();
                System.out.println(list_image.get(pos).values().toString());

                ImageLoader.getInstance().displayImage(subString(url), holder.headImage, App.app.getOptions());
            }
        }
        if (hideDelete) {
            holder.tv_delete.setVisibility(View.GONE);
        } else {
            // Compares constant states to tell the add image from a loaded picture, so the add
            // cell never shows a delete label.
            if (!holder.headImage.getDrawable().getConstantState().equals(context.getResources().getDrawable(R.drawable.addimage).getConstantState())) {
                holder.tv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.tv_delete.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    public void refresh() {

        notifyDataSetChanged();
    }

    class ViewHolder {
        XCRoundRectImageView headImage;
        TextView tv_delete;

        public void findViews(View view) {

        }

        public void setContentView(int pos) {
            ImageLoader.getInstance().displayImage(arrayList.get(pos), headImage, App.app.getOptions());
        }

        public void setViewsListener() {

        }

    }

    public String subString(String value) {

        // Drops the first and last characters, turning "[v]" into v; each map should hold one
        // value, since two values give "a, b".
        return value.substring(1, value.length() - 1);

    }
}
