/*
 * Binds a list of theme entries to item_nearbyprovide rows, turning each entry's fields into
 * display text with Chinese placeholders for empty values. The TAG value given to the constructor
 * picks the mode: 0 adds the participant count, gender limit and locale label and allows the
 * price-edit button, while any other value uses area and address wording. Each row's chat button
 * carries the poster's user info as its view tag, and the shared onClick opens ChatActivity with
 * it. The price-edit button opens showDialog for its row, which checks the new amount and hands it
 * to the registered OnPriceModifyListener.
 */
package com.bm.pleaseservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.ChatActivity;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.ThemeDataListEntity;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.utils.ViewHolder;
import com.bm.pleaseservice.view.MDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
 *附近的供,求里最新界面适配器
 */
public class NearbyProvideAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Backing rows; getCount treats a null list as empty, but getItem and getView index it
     * directly.
     */
    private List<ThemeDataListEntity> themeDataListEntities;
    private LayoutInflater inflater;
    private OnPriceModifyListener onPriceModifyListener;
    private Context mContext;
    /**
     * Display mode: 0 selects the first wording plus the extra count and gender fields, and any
     * other value selects the second wording.
     */
    private int TAG = 0;
    private int SEE = 0;
    /**
     * Both helpers are created again on each showDialog call, and the dialog's button handlers
     * read these fields when clicked.
     */
    private ToastMgr toastMgr;
    private MDialog mdialog;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public NearbyProvideAdapter(Context context, List<ThemeDataListEntity> themeDataListEntities, int TAG, int SEE) {
        mContext = context;
        this.themeDataListEntities = themeDataListEntities;
        this.inflater = LayoutInflater.from(context);
        this.TAG = TAG;
        this.SEE = SEE;
    }

    @Override
    public int getCount() {

        System.out.println(themeDataListEntities);
        // A null list shows no rows.
        return themeDataListEntities == null ? 0 : themeDataListEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return themeDataListEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ThemeDataListEntity themeListEntity = themeDataListEntities.get(pos);
        ThemeUserInfoEntity userInfoEntity = themeListEntity.getInfoEntities();
        // A new row is inflated only when no recycled one is offered; a reused row still shows the
        // previous entry, so its texts are set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_nearbyprovide, null);
        }
        TextView txt_title_name = ViewHolder.get(convertView, R.id.txt_title_name);
        if (!"".equals(themeListEntity.name)) {
            txt_title_name.setText(themeListEntity.name);
        } else {
            txt_title_name.setText("暂无主题");
        }
        TextView txt_cost_type = ViewHolder.get(convertView, R.id.txt_cost_type);
        txt_cost_type.setTextColor(Color.parseColor("#FF9464"));
        txt_cost_type.setVisibility(View.GONE);
        // This mode label is always replaced further down by the reward text.
        if (TAG == 0) {
            txt_cost_type.setVisibility(View.VISIBLE);
            txt_cost_type.setText("酬金:");
        } else {
            txt_cost_type.setVisibility(View.VISIBLE);
            txt_cost_type.setText("希望酬金:");
        }
        TextView txt_hopemoney = ViewHolder.get(convertView, R.id.txt_hopemoney);
        txt_hopemoney.setVisibility(View.GONE);
        String type = themeListEntity.type;
        String cost_type = themeListEntity.cost_type;
        String reward = "";
        // The placeholder is written into the entity itself, so it stays on the list item and
        // later checks of pay_amount see a non-empty value.
        if (themeListEntity.pay_amount == null || themeListEntity.pay_amount.equals("")) {
            themeListEntity.pay_amount = "暂无";
        }
        // For type "need" with cost_type "0" the text depends on payment: with pay_amount "50",
        // payment "0" gives "酬金: 50  我请客", "1" gives "我请客  当面付 酬金:50", and null or empty gives
        // "酬金:50".
        if (type.equals("need")) {
            if (cost_type != null && !cost_type.equals("")) {
                if (cost_type.equals("0")) {
                    String s = themeListEntity.payment + "";
                    Log.e("themeListEntity.payment", s);
                    if ("0".equals(themeListEntity.payment)) {
                        reward = "酬金: " + themeListEntity.pay_amount + "  我请客";
                    }
                    if ("1".equals(themeListEntity.payment)) {
                        reward = "我请客  当面付 酬金:" + themeListEntity.pay_amount;
                    }
                    if (themeListEntity.payment == null || themeListEntity.payment.equals("")) {
                        reward = "酬金:" + themeListEntity.pay_amount;
                    }
                }
                // cost_type "1" shows "AA" whatever payment holds.
                if (cost_type.equals("1")) {
                    reward = "AA";
                }
            } else {
                // With no cost_type, only payment "0" or "1" produce text; any other value leaves
                // reward empty.
                if ("0".equals(themeListEntity.payment)) {
                    reward = "酬金: " + themeListEntity.pay_amount;
                }
                if ("1".equals(themeListEntity.payment)) {
                    reward = "当面付 酬金:" + themeListEntity.pay_amount;
                }
            }
        } else {
            // Entries whose type is not "need" always show the hoped-for reward text.
            reward = "希望酬金: " + themeListEntity.pay_amount;
        }
        txt_cost_type.setVisibility(View.VISIBLE);
        txt_cost_type.setText(reward);

        ImageView image_session = ViewHolder.get(convertView, R.id.image_session);
        image_session.setVisibility(View.GONE);
        Button image_commission = ViewHolder.get(convertView, R.id.image_commission);
        image_commission.setVisibility(View.GONE);
        // The chat button is shown only on themes posted by someone other than the logged-in user.
        if (!isUser(themeListEntity.user_id)) {
            image_session.setVisibility(View.VISIBLE);
        }
        // The poster's info rides on the view tag so the shared onClick can read it without
        // knowing the row.
        image_session.setTag(userInfoEntity);
        image_session.setOnClickListener(this);
        // The price-edit button needs mode 0 and showPayAmount, meaning the logged-in user owns
        // the theme and is_pay_amount is "1"; a cost_type of "1" keeps it hidden.
        if (TAG == 0 && showPayAmount(themeListEntity.user_id, themeListEntity.is_pay_amount)) {
            if (!"".equals(themeListEntity.pay_amount)) {
                if (themeListEntity.cost_type != null && themeListEntity.cost_type.equals("1")) {
                    image_commission.setVisibility(View.GONE);
                } else {
                    image_commission.setVisibility(View.VISIBLE);
                    // A fresh listener on each bind captures the current pos, so a recycled button
                    // edits the row it now shows.
                    image_commission.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(pos);
                        }
                    });
                }
            } else {
                image_session.setVisibility(View.GONE);
            }
        }
        ImageView image_user = ViewHolder.get(convertView, R.id.image_user);
        imageLoader.displayImage(userInfoEntity.avatar, image_user, App.app.getOptions());
        TextView txt_time = ViewHolder.get(convertView, R.id.txt_time);
        if (!"".equals(themeListEntity.serve_time)) {
            txt_time.setText(themeListEntity.serve_time);
        } else {
            txt_time.setText("暂无时间");
        }
        TextView txt_area_type = ViewHolder.get(convertView, R.id.txt_area_type);
        TextView txt_area = ViewHolder.get(convertView, R.id.txt_area);
        // In mode 0 this text is replaced further down by the participant count.
        if (!"".equals(themeListEntity.city_name)) {
            txt_area.setText(themeListEntity.city_name);
        } else {
            if (TAG == 0) {
                txt_area.setText("暂无人数");
            } else {
                txt_area.setText("暂无区域");
            }
        }
        TextView txt_locale_type = ViewHolder.get(convertView, R.id.txt_locale_type);
        TextView txt_locale = ViewHolder.get(convertView, R.id.txt_locale);
        if (!themeListEntity.adress.equals("")) {
            txt_locale.setText(themeListEntity.adress);
        } else {
            if (TAG == 0) {
                txt_locale.setText("暂无地点");
            } else {
                txt_locale.setText("暂无地址");
            }
        }
        TextView txt_title = ViewHolder.get(convertView, R.id.txt_title);
        if (!userInfoEntity.nickname.equals("")) {
            txt_title.setText(userInfoEntity.nickname);
        } else {
            txt_title.setText("暂无昵称");
        }
        TextView txt_age = ViewHolder.get(convertView, R.id.txt_age);
        TextView txt_Constellation = ViewHolder.get(convertView, R.id.txt_Constellation);
        // Age and constellation are filled only when both are non-empty; otherwise only the age
        // text is cleared.
        if ("".equals(userInfoEntity.age) || "".equals(userInfoEntity.constellation)) {
            txt_age.setText("");
        } else {
            txt_age.setText(userInfoEntity.age);
            txt_Constellation.setText(userInfoEntity.constellation);
        }
        TextView txt_look = ViewHolder.get(convertView, R.id.txt_look);
        if (!themeListEntity.click_view.equals("")) {
            String s = themeListEntity.click_view + "";
            txt_look.setText(s + "人查看");
        } else {
            txt_look.setText("0人查看");
        }
        TextView txt_common = ViewHolder.get(convertView, R.id.txt_common);
        if (!themeListEntity.comment_num.equals("")) {
            String s = themeListEntity.comment_num + "";
            txt_common.setText(s + "人评论");
        } else {
            txt_common.setText("0人评论");
        }
        TextView txt_location = ViewHolder.get(convertView, R.id.txt_location);
        // Distance is a whole number of metres: "850" shows "850M", and 1000 or more switches to
        // kilometres.
        if (!themeListEntity.distance.equals("")) {
            String distance = themeListEntity.distance;
            if (distance != null && distance.length() > 0) {
                // The value must be a plain integer string, because Integer.parseInt throws
                // NumberFormatException on text such as "12.5".
                int idistance = Integer.parseInt(distance);
                if (idistance < 1000) {
                    String s = distance + "";
                    txt_location.setText(s + "M");
                } else {
                    // Rounds up to whole kilometres: 1500 becomes 1.5 and shows "2KM", while 1000
                    // shows "1KM".
                    double ddistance = idistance / 1000.0;
                    String s = (int) Math.ceil(ddistance) + "";
                    txt_location.setText(s + "KM");
                }
            }
        } else {
            txt_location.setText("0M");
        }
        // Mode 0 shows the gender limit, relabels the area field as a participant count and
        // relabels the locale field.
        if (TAG == 0) {
            TextView txt_gender = ViewHolder.get(convertView, R.id.txt_gender);
            txt_gender.setVisibility(View.VISIBLE);
            txt_area_type.setText(R.string.commonAdapter_txt_number);
            if (!themeListEntity.number.equals("")) {
                String s = themeListEntity.number + "";
                txt_area.setText(s + "人");
            } else {
                txt_area.setText("0人");
            }
            // Gender codes "0", "1" and "2" mean no limit, men only and women only; any other code
            // leaves the text unchanged.
            if (themeListEntity.gender.equals("0")) {
                txt_gender.setText("(不限性别)");
            } else if (themeListEntity.gender.equals("1")) {
                txt_gender.setText("(仅限男士)");
            } else if (themeListEntity.gender.equals("2")) {
                txt_gender.setText("(仅限女士)");
            }
            txt_locale_type.setText(R.string.commonAdapter_txt_locale);
        }
        LinearLayout ll_registration = ViewHolder.get(convertView, R.id.ll_registration);
        TextView tv_registration = ViewHolder.get(convertView, R.id.tv_registration);
        // The registration row is shown in both modes, with the applicant count or "0人报名".
        ll_registration.setVisibility(View.VISIBLE);
        if (!"".equals(themeListEntity.apply_num)) {
            String s = themeListEntity.apply_num + "";
            tv_registration.setText(s + "人报名");
        } else {
            tv_registration.setText("0人报名");
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the chat button is handled here; clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.image_session:
                // Reads the user info stored by getView and passes it to ChatActivity as the
                // serializable "user" extra.
                ThemeUserInfoEntity userInfoEntity = (ThemeUserInfoEntity) v.getTag();
                Intent intent = new Intent(mContext, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", userInfoEntity);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * 判断是否是自己发的主题
     */
    private boolean isUser(String userId) {
        // True only when userId equals the logged-in user's id; both userId and the login user are
        // dereferenced, so neither may be null.
        boolean flag = false;
        User mloginUser = App.getLoginUser();
        if (userId.equals(mloginUser.getUserid())) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断是自己发的主题,并且is_pay_amount为"1"
     */
    private boolean showPayAmount(String userId, String is_pay_amount) {
        boolean flag = false;
        User mloginUser = App.getLoginUser();
        // A null flag means the button stays hidden, and it is checked first so equals is never
        // called on null.
        if (is_pay_amount == null) {
            return flag;
        }
        if (userId.equals(mloginUser.getUserid())) {
            if (is_pay_amount.equals("1")) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 判断酬金是否为空
     */
    private boolean isPayAmount(String pay_amount) {
        boolean flag = false;
        // The literal "" is tested first, so a null argument reaches the null test without
        // throwing; returns true for empty or null text.
        if ("".equals(pay_amount) || pay_amount == null) {
            flag = true;
        }
        return flag;

    }

    /**
     * 修改主题金额dialog
     */
    private void showDialog(final int pos) {
        // A new toast helper and dialog are built on every call and kept in fields that the button
        // handlers use.
        toastMgr = new ToastMgr(mContext);
        mdialog = new MDialog(mContext);
        mdialog.setCancelable(false);
        mdialog.setTitle(R.string.commonAdapter_dialog_title);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_report, null);
        final EditText editText = (EditText) view.findViewById(R.id.editext_report);
        editText.setHint("请输入修改的酬金,请输入大于0的数字");
        mdialog.setView(view);
        mdialog.setLeftButton(R.string.commonAdapter_dialog_btn, true, new View.OnClickListener() {
            public void onClick(View v) {
                String gold = editText.getText().toString().trim();
                // Only the part before the first dot is checked: "12.5" gives the whole part "12".
                String[] goldParts = gold.split("[.]");
                String moeny;
                // Splitting "." yields no parts at all, so the raw text is used instead and then
                // fails the digit check.
                if (goldParts.length > 0) {
                    moeny = goldParts[0];
                } else {
                    moeny = gold;
                }
                if (editText.getText().toString().trim().equals("")) {
                    toastMgr.display("金额不能为空", Toast.LENGTH_LONG);
                } else {
                    // At most nine digits keeps parseInt inside int range; ".5" leaves an empty
                    // whole part and counts as 0, so it is rejected.
                    int amount = moeny.matches("[0-9]{1,9}") ? Integer.parseInt(moeny) : 0;// 不是数字按零处理
                    if (amount <= 0) {
                        toastMgr.display("金额必须大于零", Toast.LENGTH_LONG);
                    } else {
                        // The listener gets the full trimmed text with any fraction, e.g. "12.5";
                        // without a listener a valid entry just clears and closes the dialog.
                        if (onPriceModifyListener != null) onPriceModifyListener.onPriceModified(pos, gold);
                        editText.setText("");
                        mdialog.dismiss();
                    }
                }
            }
        });

        mdialog.setRightButton(R.string.common_cancel, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the field and closes the dialog without notifying anyone.
                editText.setText("");
                mdialog.dismiss();
            }
        });
        mdialog.show();
    }

    /**
     * Called with the row position and the raw entered amount, only after the amount passes the
     * checks in showDialog.
     */
    public interface OnPriceModifyListener {
        public void onPriceModified(int pos, String price);
    }

    public void setOnPriceModifyListener(OnPriceModifyListener listener) {
        onPriceModifyListener = listener;
    }

    /**
     * Logs the current list, then asks the attached list view to redraw.
     */
    public void notifyChanged() {
        Log.e("adapter", themeDataListEntities.toString());
        notifyDataSetChanged();

    }
}
