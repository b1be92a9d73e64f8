/*
 * Signs the logged-in user up for a theme. It fills the user's phone number, requests a
 * verification code for it, and then submits the sign-up. Theme id, gender and gold amounts arrive
 * as Intent extras, which initMenu reads. Both requests go through FastHttpHander with different
 * config keys, and resultOk uses entry.getKey() to tell the verification-code reply (0) from the
 * sign-up reply (1).
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 报名
 *
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_baoming)
public class ApplyActivity extends BaseActivity {

    /**
     * Filled from the data.vcode field of a successful verification-code reply.
     */
    private String vcode;
    private ToastMgr toastMgr;
    private DialogHelper dialogHelper;
    @InjectAll
    Views views;
    private String theme_id;
    private String user_id;
    private String gender;
    private String hopemoney;
    /**
     * Gold amount from the "person_gold" extra. setTextColor parses it as a float, so it must be
     * numeric text.
     */
    private String person_gold;

    @InjectInit
    public void init() {
        showTopTitle("报名");
        // initMenu has to run before the hopemoney check and setTextColor, because those read the
        // fields it fills from the Intent.
        initMenu();
        // An empty "gold" extra becomes "0". A missing extra (null) is left unchanged by this
        // check.
        if ("".equals(hopemoney)) {
            hopemoney = "0";
        }
        setTextColor();
    }

    private void setTextColor() {
        StringBuffer allScore = new StringBuffer();
        float sparescore = Float.parseFloat(person_gold) / 10;
        allScore.append("如您的报名被同意，完成任务后您将获得" + person_gold + "枚金币，可兑换" + person_gold + "元人民币。");

        SpannableStringBuilder builder = new SpannableStringBuilder(allScore);
        // Index 18 is the length of the fixed prefix, so the first highlight starts at the amount.
        // For person_gold "50" it covers "50枚金币", ending at the last "，". The second highlight
        // covers the text between "换" and "。", which is "50元人民币".
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7a3f")), 18, allScore.lastIndexOf("，"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7a3f")), allScore.lastIndexOf("换") + 1, allScore.lastIndexOf("。"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        views.tv_baoming_tip_top.setText(builder);

    }

    private void initMenu() {
        toastMgr = new ToastMgr(this);
        dialogHelper = new DialogHelper(this);

        // 从intent 中取值
        Intent intent = getIntent();
        theme_id = intent.getStringExtra("theme_id");
        user_id = String.valueOf(App.getLoginUser().getUserid());
        gender = intent.getStringExtra("gender");
        hopemoney = intent.getStringExtra("gold");
        person_gold = intent.getStringExtra("person_gold");
    }

    /**
     * header Click
     */
    @Override
    public void headClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
                finish();
                break;
            case R.id.tv_right_btn:
                // Submit sends the typed phone and code. It does not use the vcode field, and no
                // empty-field check happens on this side.
                dialogHelper.startProgressDialog(15);
                Apply(user_id, theme_id, views.et_baoming_phone_number.getText().toString().trim(), views.et_baoming_yanzhengma.getText().toString().trim(), gender);
                break;
            default:
                break;
        }
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.tv_baoming_send_yanzheng:
                // The send-code view has no binder in Views, so it reaches this method some other
                // way. The phone is sent as typed, with only trimming.
                dialogHelper.startProgressDialog(15);
                GetVcode(views.et_baoming_phone_number.getText().toString().trim());
                break;

            default:
                break;
        }
    }

    private void GetVcode(String number) {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String md5 = "CasGetVcode" + Md5Tools.MD5;
        postParams.put("app", "Cas");
        postParams.put("class", "GetVcode");
        // The "apply" action tells the server which flow this verification code is for.
        postParams.put("action", "apply");
        postParams.put("sign", Md5Tools.encryption(md5));
        postParams.put("phone", number);
        InternetConfig config = new InternetConfig();
        // Key 0 makes resultOk handle this reply in its case 0 branch.
        config.setKey(0);// 获取验证码
        FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
    }

    private void Apply(String user_id, String theme_id, String phone, String vcode, String gender) {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String md5 = "ThemeApply" + Md5Tools.MD5;
        postParams.put("app", "Theme");
        postParams.put("class", "Apply");
        postParams.put("sign", Md5Tools.encryption(md5));
        postParams.put("user_id", user_id);
        postParams.put("theme_id", theme_id);
        postParams.put("phone", phone);
        postParams.put("vcode", vcode);
        postParams.put("gender", gender);
        InternetConfig config = new InternetConfig();
        // Key 1 sends this reply to case 1 in resultOk.
        config.setKey(1);// 提交报名
        FastHttpHander.ajax(Md5Tools.url, postParams, config, this);

    }

    @InjectHttpOk
    private void resultOk(ResponseEntity entry) {
        // The dialog is dismissed before branching, so both keys close it, even when the JSON
        // fails to parse.
        dialogHelper.dismissProcessDialog();
        int key = entry.getKey();
        String content = entry.getContentAsString();
        switch (key) {
            case 0:
                try {
                    // The body is URL-decoded as UTF-8 before JSON parsing. Any failure in
                    // decoding or in the fields is caught and only printed.
                    JSONObject ob = new JSONObject(URLDecoder.decode(content, "utf-8"));
                    int status = ob.getInt("status");
                    String msg = ob.getString("msg");
                    if (status == 0) {
                        toastMgr.display(R.string.register_msg1, 2);
                        String dataTemp = ob.getString("data");
                        JSONObject dataObj = new JSONObject(dataTemp);
                        // The data field is a string holding JSON, so it is parsed a second time
                        // to get vcode.
                        vcode = dataObj.get("vcode").toString();
                    } else {
                        toastMgr.display("验证码获取失败" + msg, 2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    JSONObject ob = new JSONObject(URLDecoder.decode(content, "utf-8"));
                    int status = ob.getInt("status");
                    String msg = ob.getString("msg");
                    if (status == 0) {
                        toastMgr.display("提交报名" + msg, Toast.LENGTH_LONG);
                        // Only a successful sign-up closes the screen. A failure shows the
                        // server's msg and leaves the form open for another try.
                        ApplyActivity.this.finish();
                    } else {
                        toastMgr.display(msg, Toast.LENGTH_LONG);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @InjectHttpErr
    private void err(ResponseEntity entry) {
        // Network errors also close the progress dialog, so a failed request does not leave the
        // spinner running.
        dialogHelper.dismissProcessDialog();
        Log.e("json", entry.toString());
        System.out.println("err" + entry.toString());
        toastMgr.display("网络连接失败", Toast.LENGTH_LONG);
    }

    class Views {

        /**
         * Both header views send clicks to headClick. iv_left_btn is declared as a TextView here,
         * even though its id is matched in headClick.
         */
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        TextView iv_left_btn, tv_right_btn;

        TextView tv_baoming_tip_top;
        EditText et_baoming_phone_number;
        EditText et_baoming_yanzhengma;
        TextView tv_baoming_send_yanzheng;
        TextView tv_top_title;
    }

}
