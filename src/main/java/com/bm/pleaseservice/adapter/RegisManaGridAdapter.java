/*
 * Fills the applicant grid for one theme, choosing each cell's layout and buttons by the
 * applicant's status from 0 to 5. Status 0 offers an agree action that is refused when the theme's
 * publish_status is 2 or when count has reached the theme's number; status 2 offers a complaint
 * and a confirm-complete action; status 3 offers an evaluation; status 5 offers the complaint
 * only. The complaint flow is a two-step MDialog: a complaint about the user collects a reason and
 * hands it to the OnComplainUserListeners callback, while a complaint about the fee opens
 * ComplaintDialogFirstActivity. count is recomputed in the constructor and in
 * notifyDataSetChanged, and click handlers read it when clicked. The intent, bundle and view
 * fields are shared and overwritten by whichever cell is built or clicked last.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.AgreeDialogActivity;
import com.bm.pleaseservice.activity.CompDialogActivity;
import com.bm.pleaseservice.activity.ComplaintDialogFirstActivity;
import com.bm.pleaseservice.activity.PjDialogActivity;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.RegiManaEntity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of applicants for one theme, the one at themePosition in announList.
 */
public class RegisManaGridAdapter extends BaseAdapter {

    /**
     * These view fields hold only the views of the most recently built cell. The click handlers
     * capture position and read the lists rather than these fields.
     */
    private TextView tvNickName;
    private Context context;
    private TextView tvAgree;
    private TextView vrm_tsgyh;
    private TextView vrm_qrywc;
    private TextView vrm_yty;
    private TextView vrm_ywc;
    private TextView vrm_yqxbm;
    private TextView vrm_pj;
    private LayoutInflater inflater;
    private ArrayList<User> arrayList = new ArrayList<User>();
    private ArrayList<RegiManaEntity> announList;
    private ToastMgr toastMgr;
    private Intent intent;
    private Bundle bundle;
    private ImageView ivHead;
    private ImageView regis_manager_bottom_icon;
    private int status;
    private ImageLoader loader;
    /**
     * Index of this grid's theme in announList. Every bind and click reads
     * announList.get(themePosition), so it must stay a valid index.
     */
    private int themePosition;
    private HashMap<Integer, View> map = new HashMap<Integer, View>();
    private OnComplainUserListeners listener;
    private int pos;
    /**
     * count is the number of users with status 1, 2 or 3. number is the theme's limit, parsed
     * again on each getView.
     */
    int count = 0;
    int number = 0;

    /**
     * count() runs here so the agree limit check works before notifyDataSetChanged is ever called.
     */
    public RegisManaGridAdapter(Context context, ArrayList<User> list, ArrayList<RegiManaEntity> announList, int themePosition) {
        this.context = context;
        toastMgr = new ToastMgr(context);
        this.arrayList = list;
        inflater = LayoutInflater.from(context);
        this.announList = announList;
        this.themePosition = themePosition;
        loader = ImageLoader.getInstance();
        count();
    }

    /**
     * When no listener is set, a confirmed complaint only closes its dialog.
     */
    public void setOnComplainUserListener(OnComplainUserListeners listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // counts users whose status is 1, 2 or 3
    private void count() {
        count = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getStatus() == 1 || arrayList.get(i).getStatus() == 2 || arrayList.get(i).getStatus() == 3) {
                count++;
            }
        }
        Log.e("count", count + "");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The theme's number is a String. A null or non-numeric value throws NumberFormatException
        // here.
        number = Integer.parseInt(announList.get(themePosition).number);
        status = arrayList.get(position).getStatus();

        // Each case from 0 to 5 inflates a fresh layout, so convertView is never recycled for
        // those statuses. Any other status leaves convertView as passed in.
        switch (status) {

            case 0:
                convertView = inflater.inflate(R.layout.v_regis_manager_gridview_item_1, null);
                tvAgree = (TextView) convertView.findViewById(R.id.regis_manager_isagree);
                tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The expired-theme check runs before the limit check. Example: number 3
                        // and count 3 gives the limit toast, while count 2 opens
                        // AgreeDialogActivity with people_count, user_id and theme_id.
                        if (announList.get(themePosition).publish_status == 2) {
                            new ToastMgr(context).display("该主题已失效", 2);
                        } else if (count >= number) {
                            new ToastMgr(context).display("报名人数已达上限", 2);
                        } else {
                            intent = new Intent();
                            bundle = new Bundle();
                            bundle.putString("people_count", announList.get(themePosition).number);
                            bundle.putString("user_id", String.valueOf(arrayList.get(position).getUserid()));
                            bundle.putString("theme_id", String.valueOf(announList.get(themePosition).theme_id));
                            intent.putExtras(bundle);
                            intent.setClass(context, AgreeDialogActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
                break;
            // Status 1 shows the plain cell with no buttons.
            case 1:
                convertView = inflater.inflate(R.layout.v_regis_manager_gridview_item_2, null);
                break;
            // Status 2 binds a complaint button and a confirm-complete button.
            case 2:
                convertView = inflater.inflate(R.layout.v_regis_manager_gridview_item_3, null);
                vrm_tsgyh = (TextView) convertView.findViewById(R.id.vrm_tsgyh);
                vrm_qrywc = (TextView) convertView.findViewById(R.id.vrm_qrywc);
                vrm_tsgyh.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first dialog only picks the complaint type. Its left button leads to
                        // a reason dialog; its right button opens the fee complaint activity.
                        final MDialog dialog = new MDialog(context);
                        dialog.setTitle("请选择投诉类型");
                        dialog.setLeftButton("投诉该用户", true, new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                                // This new dialog shadows the outer one, which was dismissed on
                                // the line above.
                                final MDialog dialog = new MDialog(context);
                                View view = LayoutInflater.from(context).inflate(R.layout.d_my_regis, null);
                                final EditText editText = (EditText) view.findViewById(R.id.my_regis_editext);
                                editText.setHint("投诉原因");

                                dialog.setView(view);
                                dialog.setLeftButton("确认", true, new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        // The reason is trimmed before checking. An empty reason
                                        // or one longer than 100 characters shows a toast and
                                        // keeps the dialog open. Example: 100 characters pass, 101
                                        // fail.
                                        String comm = editText.getText().toString().trim();
                                        if (comm.length() <= 0) {
                                            toastMgr.display("投诉原因不能为空", 2);
                                            return;
                                        }
                                        if (comm.length() > 100) {
                                            toastMgr.display("投诉原因字数100字以内", 2);
                                            return;
                                        }
                                        dialog.dismiss();
                                        if (listener != null) {
                                            // In RegiManageAdapter this forwards to
                                            // RegisManagerActivity.complainUser with the
                                            // applicant's id and the reason.
                                            listener.onComplainUser(arrayList.get(position).getUserid(), comm);
                                        }

                                    }
                                });
                                dialog.show();
                            }
                        });
                        dialog.setRightButton("对酬金投诉", true, new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                                intent = new Intent();
                                intent.setClass(context, ComplaintDialogFirstActivity.class);
                                bundle = new Bundle();
                                // In this flow user_id is the logged-in user and the applicant
                                // goes as parent_id. The confirm-complete flow sends the applicant
                                // as user_id instead.
                                bundle.putString("user_id", String.valueOf(App.getLoginUser().getUserid()));
                                bundle.putString("theme_id", String.valueOf(announList.get(themePosition).theme_id));
                                bundle.putString("parent_id", String.valueOf(arrayList.get(position).getUserid()));
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                });
                vrm_qrywc.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens CompDialogActivity with the applicant's user_id and the theme_id.
                        intent = new Intent();
                        intent.setClass(context, CompDialogActivity.class);
                        bundle = new Bundle();
                        bundle.putString("user_id", String.valueOf(arrayList.get(position).getUserid()));
                        bundle.putString("theme_id", String.valueOf(announList.get(themePosition).theme_id));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                break;
            // Status 3 binds the evaluation button, which sends theme_id and the applicant as
            // parent_id.
            case 3:
                convertView = inflater.inflate(R.layout.v_regis_manager_gridview_item_5, null);
                vrm_pj = (TextView) convertView.findViewById(R.id.vrm_pj);
                vrm_pj.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent();
                        intent.setClass(context, PjDialogActivity.class);
                        bundle = new Bundle();
                        bundle.putString("theme_id", String.valueOf(announList.get(themePosition).theme_id));
                        bundle.putString("parent_id", String.valueOf(arrayList.get(position).getUserid()));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
                // An is_comment of "1" hides the evaluation button, and any other non-empty value
                // shows it. When is_comment is null or empty, the layout's default visibility
                // stays.
                String is_comment = arrayList.get(position).getIs_comment();
                if (is_comment != null && !is_comment.equals("")) {
                    if (is_comment.equals("1")) {
                        vrm_pj.setVisibility(View.GONE);
                    } else {
                        vrm_pj.setVisibility(View.VISIBLE);
                    }
                }

                break;
            // Status 4 shows its layout with no buttons.
            case 4:
                convertView = inflater.inflate(R.layout.v_regis_manager_gridview_item_6, null);
                break;
            // Status 5 repeats the status 2 complaint flow on layout item_4, without the
            // confirm-complete button.
            case 5:
                convertView = inflater.inflate(R.layout.v_regis_manager_gridview_item_4, null);
                vrm_tsgyh = (TextView) convertView.findViewById(R.id.vrm_tsgyh);
                vrm_tsgyh.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final MDialog dialog = new MDialog(context);
                        dialog.setTitle("请选择投诉类型");
                        dialog.setLeftButton("投诉该用户", true, new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                                final MDialog dialog = new MDialog(context);
                                View view = LayoutInflater.from(context).inflate(R.layout.d_my_regis, null);
                                final EditText editText = (EditText) view.findViewById(R.id.my_regis_editext);
                                editText.setHint("投诉原因");

                                dialog.setView(view);
                                dialog.setLeftButton("确认", true, new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        String comm = editText.getText().toString().trim();
                                        if (comm.length() <= 0) {
                                            toastMgr.display("投诉原因不能为空", 2);
                                            return;
                                        }
                                        if (comm.length() > 100) {
                                            toastMgr.display("投诉原因字数100字以内", 2);
                                            return;
                                        }
                                        dialog.dismiss();
                                        if (listener != null) {
                                            listener.onComplainUser(arrayList.get(position).getUserid(), comm);
                                        }

                                    }
                                });
                                dialog.show();
                            }
                        });
                        dialog.setRightButton("对酬金投诉", true, new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                                intent = new Intent();
                                intent.setClass(context, ComplaintDialogFirstActivity.class);
                                bundle = new Bundle();
                                bundle.putString("user_id", String.valueOf(App.getLoginUser().getUserid()));
                                bundle.putString("theme_id", String.valueOf(announList.get(themePosition).theme_id));
                                bundle.putString("parent_id", String.valueOf(arrayList.get(position).getUserid()));
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                });
                break;
        }
        // Shared by every status. Each layout used above must contain regis_manager_nick_name,
        // iv_head_msg and regis_manager_bottom_icon, or the calls below fail.
        tvNickName = (TextView) convertView.findViewById(R.id.regis_manager_nick_name);
        tvNickName.setText(arrayList.get(position).getNickname());
        ivHead = (ImageView) convertView.findViewById(R.id.iv_head_msg);
        // The avatar URL is Md5Tools.imageUrl followed by the user's avatar path. Display options
        // come from App.app.
        loader.displayImage(Md5Tools.imageUrl + arrayList.get(position).getAvatar(), ivHead, App.app.getOptions());
        regis_manager_bottom_icon = (ImageView) convertView.findViewById(R.id.regis_manager_bottom_icon);
        String User_lv_name = arrayList.get(position).getUser_lv_name();
        // The level icon is only ever hidden. Because every cell is freshly inflated, a user with
        // a level name gets the layout's default visibility.
        if (User_lv_name == null || User_lv_name.equals("")) {
            regis_manager_bottom_icon.setVisibility(View.GONE);
        }
        map.put(position, convertView);

        return convertView;

    }

    @Override
    public void notifyDataSetChanged() {
        count();
        super.notifyDataSetChanged();
    }

    public interface OnComplainUserListeners {
        public void onComplainUser(String userId, String reason);
    }
}
