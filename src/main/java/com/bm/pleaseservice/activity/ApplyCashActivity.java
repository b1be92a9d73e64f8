/*
 * Lets a user withdraw gold as cash. They enter an amount and a payment password and choose one of
 * two payout modes. The available gold arrives in the "gold" extra; it is shown in the header text
 * and is also the upper limit in conn. The mode is chosen in headClick, and conn checks the input
 * and then posts the request. resultOk maps the server's status code to a toast, or to a dialog
 * that closes the screen or leads to another screen.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.adapter.MsgInfoAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请提现
 *
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_apply_cash)
public class ApplyCashActivity extends BaseActivity {
    TextView tvTopTitle;
    ImageView ivRightSearch;
    MsgInfoAdapter adapter;

    @InjectAll
    Views views;
    /**
     * 提示框
     */
    MDialog dialog;

    Intent intent;
    private ToastMgr toastMgr;
    /**
     * Payout mode, 1 by default. headClick sets it to 1 or 2 along with the two checkmark images,
     * and conn sends it as paytype.
     */
    private int mode = 1;
    /**
     * Status from the last reply, parsed in resultOk and used only to pick a branch there.
     */
    private int status;
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageView ivMode1;
    ImageView ivMode2;
    /**
     * Gold balance from the Intent, kept as text. conn parses it as a float for the upper bound,
     * so it must be numeric text.
     */
    String gold = "";

    @InjectInit
    private void init() {
        showTopTitle("申请提现");
        showRightText("提交申请");
        setRightTextColor(getResources().getColor(R.color.tv_right_color));
        intent = getIntent();
        gold = intent.getStringExtra("gold");
        // For gold "100" the text reads 当前金币100，可提现100元以内现金.
        String txt = "当前金币" + gold + "，可提现" + gold + "元以内现金";
        views.tv_gold.setText(txt);
    }

    /**
     * 申请提现
     */
    private void conn() {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String md5 = "GoldCashGold" + Md5Tools.MD5;
        postParams.put("app", "Gold");
        postParams.put("class", "CashGold");
        postParams.put("sign", Md5Tools.encryption(md5));
        postParams.put("user_id", String.valueOf(App.getLoginUser().getUserid()));

        String count = views.apply_cash_size.getText().toString();
        String pwd = views.apply_cash_pwd.getText().toString();
        // Text that does not match the number pattern counts as 0, which the lower bound then
        // rejects. For example, "25.5" becomes 25.5, while "abc", "-5" and "1e3" become 0.
        float cou = count.matches("\\d+\\.?\\d*|\\.\\d+") ? Float.valueOf(count) : 0;
        // The amount must be between 20 and the gold balance, inclusive. With gold "100", 20 and
        // 100 pass, while 19.9 and 100.5 show the toast and send nothing, even though the sign and
        // user_id were already added.
        if (count.equals("") || cou < 20 || cou > Float.valueOf(gold)) {
            Toast.makeText(this, "不合法金额", Toast.LENGTH_SHORT).show();
            return;
        }
        postParams.put("money", count);
        postParams.put("pay_password", pwd);
        System.out.println("mode" + mode);
        postParams.put("paytype", String.valueOf(mode));
        // No InternetConfig key is passed, because this screen sends only one kind of request and
        // resultOk does not check the key.
        FastHttpHander.ajax(Md5Tools.url, postParams, this);

    }

    @InjectHttpOk
    private void resultOk(ResponseEntity entry) {
        String content = entry.getContentAsString();

        System.out.println("金币充值：" + content);
        try {
            JSONObject ob = new JSONObject(content);
            // Status comes as a string and is parsed. A non-numeric value throws
            // NumberFormatException, which the JSONException catch below does not handle.
            status = Integer.valueOf(ob.getString("status"));
            switch (status) {
                case 0:
                    // On success the dialog's close button finishes the screen. The toasted
                    // failure codes keep the screen open.
                    dialog = new MDialog(ApplyCashActivity.this);
                    dialog.setTitle("申请结果");
                    dialog.setMessage("您的现金1-3个工作日会到账，同时您的金币会减少等同的数额，请注意查收信息");
                    dialog.setLeftButton("关闭", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    dialog.show();
                    break;
                case 1:
                    Toast.makeText(this, "提现失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Status 2 means no payment password is set. The dialog can't be dismissed
                    // with back, and its button opens SetPasswordActivity while this screen stays
                    // open.
                    final MDialog mDialog = new MDialog(this);
                    mDialog.setMessage("您还未设置支付密码");
                    mDialog.setCancelable(false);
                    mDialog.setLeftButton("设置支付密码", true,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getApplicationContext(), SetPasswordActivity.class));
                            mDialog.dismiss();
                        }
                    });
                    mDialog.show();
                    break;
                case 3:
                    Toast.makeText(this, "支付密码不正确", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(this, "您今天提现过", Toast.LENGTH_SHORT).show();
                    break;
                // Statuses 6 and 7 both open the dialog that asks for a withdrawal account.
                case 6:
                    showDialog();
                    break;
                case 7:
                    showDialog();
                    break;
                case 8:
                    Toast.makeText(this, "提现金额超出余额，请重新输入", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // msg is only logged. If it is missing, getString throws and the catch only prints the
            // exception, after the status branch has already run.
            System.out.println("msg" + ob.getString("msg"));
            ob.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    private void err(ResponseEntity entry) {
        // Unlike the other two screens, no progress dialog is shown or dismissed here.
        Log.e("json", entry.toString());
        System.out.println("err" + entry.toString());
        Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
    }

    public void showDialog() {
        dialog = new MDialog(this);
        toastMgr = new ToastMgr(this);
        dialog.setTitle("申请结果");
        dialog.setMessage("你还没有提现账号，请在提现账号提交资料。");
        // 屏蔽系统点击back按钮消息
        dialog.setCancelable(false);
        dialog.setLeftButton("提交资料", true, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ApplyCashActivity.this, WithdrawAccountActivity.class);
                // The account screen opens with request code 11, and the dialog is closed right
                // after.
                startActivityForResult(intent, 11);

                dialog.dismiss();
            }
        });
        dialog.setRightButton("取消", false, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void headClick(View view) {
        // The two mode rows act as radio buttons: each tap sets one image to selected and the
        // other to not selected, and keeps mode in step.
        switch (view.getId()) {
            case R.id.ll_apply_cash_mode1:
                views.iv_apply_cash_mode1.setImageResource(R.drawable.apply_cash_isselect);
                views.iv_apply_cash_mode2.setImageResource(R.drawable.apply_cash_notselect);
                mode = 1;
                break;
            case R.id.ll_apply_cash_mode2:
                views.iv_apply_cash_mode1.setImageResource(R.drawable.apply_cash_notselect);
                views.iv_apply_cash_mode2.setImageResource(R.drawable.apply_cash_isselect);
                mode = 2;
                break;
            case R.id.tv_myaccount:
                startActivity(new Intent(this, WithdrawAccountActivity.class));
                break;
            case R.id.iv_left_btn:
                finish();
                break;
            case R.id.tv_right_btn:
                conn();
                break;
        }
    }

    /**
     * The injector binds these fields to views by name. Every annotated field sends clicks to
     * headClick, which tells them apart by id.
     */
    class Views {

        @InjectBinder(listeners = OnClick.class, method = "headClick")
        LinearLayout ll_apply_cash_mode1, ll_apply_cash_mode2;

        @InjectBinder(listeners = OnClick.class, method = "headClick")
        TextView tv_myaccount, tv_right_btn;

        @InjectBinder(listeners = OnClick.class, method = "headClick")
        ImageView iv_left_btn;

        EditText apply_cash_size, apply_cash_pwd;
        ImageView iv_apply_cash_mode1, iv_apply_cash_mode2;
        TextView tv_gold;
    }

}
