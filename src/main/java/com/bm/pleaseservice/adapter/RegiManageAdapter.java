/*
 * Binds a list of themes (RegiManaEntity) to rows that show the theme name, the number of people
 * needed and a nested grid of applicants. Each row's grid gets a fresh RegisManaGridAdapter that
 * indexes back into the same announList by row position. A tap on a grid cell opens
 * PersonDetailActivity for that applicant. Complaints raised inside a grid come back through
 * onComplainUser and go to the hosting RegisManagerActivity, so the adapter must be built with
 * that activity as its Context. Row views and their collapsed flags are kept per position for the
 * adapter's whole life.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.PersonDetailActivity;
import com.bm.pleaseservice.activity.RegisManagerActivity;
import com.bm.pleaseservice.entity.RegiManaEntity;
import com.bm.pleaseservice.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class RegiManageAdapter extends BaseAdapter implements RegisManaGridAdapter.OnComplainUserListeners {

    private static String TAG = "MsgAdapter";
    Context context;
    LayoutInflater inflater;
    RegisManaGridAdapter adapter;
    /**
     * One inflated row per position. The contentView offered by the list is never used, so a
     * position is inflated once and the same View is handed back on every later call.
     */
    private HashMap<Integer, View> map = new HashMap<Integer, View>();

    // true when the user list of that position is collapsed
    private HashMap<Integer, Boolean> tag = null;

    private ArrayList<RegiManaEntity> announList = new ArrayList<RegiManaEntity>();

    /**
     * The list is stored by reference, so getCount and getItem see later changes made by the
     * caller to that list.
     */
    public RegiManageAdapter(Context context, ArrayList<RegiManaEntity> list) {
        this.context = context;
        this.announList = list;
        inflater = LayoutInflater.from(context);
        tag = new HashMap<Integer, Boolean>();
    }

    /**
     * Only swaps the reference. The list redraws after notifyDataSetChanged, and cached rows in
     * map are reused by position with their text rebound.
     */
    public void setList(ArrayList<RegiManaEntity> list) {
        this.announList = list;
    }

    public void addList(ArrayList<RegiManaEntity> list) {
        this.announList = list;
    }

    @Override
    public int getCount() {
        return announList.size();
    }

    @Override
    public Object getItem(int pos) {
        return announList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        // On the first visit the row starts expanded (tag false). Later visits reuse the cached
        // row, so its holder and collapse state survive scrolling.
        if (map.get(position) == null) {
            view = inflater.inflate(R.layout.regi_mana_list_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_bmrs = (TextView) view.findViewById(R.id.tv_bmrs);
            holder.iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
            holder.ll_wrap = (LinearLayout) view.findViewById(R.id.ll_wrap);
            holder.ll_arrow = (LinearLayout) view.findViewById(R.id.ll_arrow);
            holder.gv_users = (NoScrollGridView) view.findViewById(R.id.gv_users);

            map.put(position, view);
            tag.put(position, false);
            view.setTag(holder);
        } else {
            view = map.get(position);
            holder = (ViewHolder) view.getTag();
        }

        final RegiManaEntity colEntity = announList.get(position);


        holder.tv_name.setText(colEntity.name);
        holder.tv_num.setText("需要人数：" + colEntity.number);

        // A new grid adapter is built on every getView call, so the grid always reflects the
        // current users list of this theme.
        if (colEntity.users != null && colEntity.users.size() > 0) {
            holder.tv_bmrs.setText("报名人员");
            // The row position is passed as the grid's themePosition, which the grid uses as an index
            // into announList. The field keeps only the last grid adapter built.
            adapter = new RegisManaGridAdapter(context, colEntity.users, announList, position);
            adapter.setOnComplainUserListener(this);
            holder.gv_users.setAdapter(adapter);
            holder.gv_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e("colEntity.users", colEntity.users.size() + "");
                    Intent intent = new Intent();
                    intent.setClass(context, PersonDetailActivity.class);
                    intent.putExtra("userid", colEntity.users.get(position).getUserid());
                    intent.putExtra("apply_id", colEntity.users.get(position).getApply_id() + "");
                    context.startActivity(intent);
                }
            });
        } else {
            holder.tv_bmrs.setText("暂无报名");
            // Clearing the adapter empties a grid that may have held users from an earlier bind of
            // this cached row.
            holder.gv_users.setAdapter(null);
        }

        // Re-set on every bind. tag.get(position) is never null here because the first inflate put
        // false for it. Example: first tap sees false, hides ll_wrap, shows the down arrow and
        // stores true; the next tap restores it.
        holder.ll_arrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tag.get(position)) {
                    holder.ll_wrap.setVisibility(View.VISIBLE);
                    holder.iv_arrow.setImageResource(R.drawable.mana_up);
                    tag.put(position, false);
                } else {
                    holder.ll_wrap.setVisibility(View.GONE);
                    holder.iv_arrow.setImageResource(R.drawable.mana_down);
                    tag.put(position, true);
                }
            }
        });

        return view;

    }

    public class ViewHolder {
        TextView tv_name;
        TextView tv_num;
        TextView tv_bmrs;
        ImageView iv_arrow;
        LinearLayout ll_wrap;
        LinearLayout ll_arrow;
        NoScrollGridView gv_users;
    }

    @Override
    public void onComplainUser(String userId, String reason) {
        Log.e("ssss", "sssss");
        ((RegisManagerActivity) context).complainUser(userId, reason);
    }
}
