/*
 * Shows a list of comments as rows of avatar, nickname, content and time, caching each row's views
 * in a ViewHolder stored as the row's tag. The holder field is shared and reassigned on every
 * getView call. Avatar clicks go through this adapter's onClick, which maps the clicked view's tag
 * back to its comment and passes that comment to the registered OnUserAvatarClickedListener.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.CommentEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 *附近的供,求详情界面适配器
 */
public class NearbyProvideDetailsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Must not be null, because getCount calls size on it directly.
     */
    private List<CommentEntity> commonList;
    private Context mContext;
    ViewHolder holder;
    private ImageLoader imageLoader;

    public NearbyProvideDetailsAdapter(Context context, List<CommentEntity> commonList) {
        this.mContext = context;
        this.commonList = commonList;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return commonList.size();
    }

    @Override
    public Object getItem(int position) {
        return commonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row brings its holder in the tag, so no view lookups are repeated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nearbyprovidedetails, parent, false);
            holder.image_user = (ImageView) convertView.findViewById(R.id.image_user);
            holder.txt_username = (TextView) convertView.findViewById(R.id.tv_nb_username);
            holder.txt_usercommon = (TextView) convertView.findViewById(R.id.txt_usercommon);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_username);
            convertView.setTag(holder);
        }
        if (commonList.size() > 0 && commonList != null) {
            CommentEntity commentEntity = commonList.get(position);
            holder.txt_username.setText(commentEntity.nickname);
            holder.txt_usercommon.setText(commentEntity.content);
            holder.txt_time.setText(commentEntity.ctime);

            holder.image_user.setOnClickListener(NearbyProvideDetailsAdapter.this);
            // The row position is kept as the tag so onClick can find the comment; it is reset on
            // each bind, so a recycled avatar points at its current row.
            holder.image_user.setTag(position);
            imageLoader.displayImage(commentEntity.avatar, holder.image_user, App.app.getOptions());
        }
        return convertView;
    }

    public class ViewHolder {

        ImageView image_user;
        TextView txt_username;
        TextView txt_usercommon;
        TextView txt_time;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, avatar clicks do nothing; the tag is turned back into an int
        // through its string form.
        if (listener != null) {
            listener.onUserAvatarClicked(commonList.get(Integer.parseInt(v.getTag()
                    .toString())));
        }
    }

    public interface OnUserAvatarClickedListener {
        public void onUserAvatarClicked(CommentEntity commentEntity);
    }

    private OnUserAvatarClickedListener listener;

    public void setOnUserAvatarClickedListener(OnUserAvatarClickedListener listener) {
        this.listener = listener;
    }


}
