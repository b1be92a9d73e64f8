/*
 * Fragment that saves an Alipay withdrawal account. It checks the two text fields, shows a waiting
 * dialog, posts the account and real name to the server, and then handles the reply. The submit
 * button is bound to onClick through the Views holder. The request is sent with this fragment as
 * its receiver, and the annotated ok or err method ends the round trip by closing the dialog. On
 * success the host activity returns RESULT_OK and closes.
 */
package com.bm.pleaseservice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现账号：支付宝账号
 */
public class ZhifubaoAccountFragment extends Fragment {
    @InjectAll
    Views views;
    ToastMgr toastMgr;
    private DialogHelper dialogHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_zhifubao_account, container,
                false);
        // Must run before any click arrives, since onClick reads the EditText fields of views that
        // this call fills in.
        Handler_Inject.injectFragment(this, rootView);

        toastMgr = new ToastMgr(getActivity());
        dialogHelper = new DialogHelper(getActivity());
        return rootView;
    }

    /**
     * Input is trimmed, so text made only of spaces counts as empty and shows the matching prompt.
     * The account is checked before the name, and the request is sent only when both have text.
     */
    public void onClick(View view) {
        String account = views.et_zhifubao_account.getText().toString().trim();
        String name = views.et_zhifubao_name.getText().toString().trim();
        if (account.length() <= 0) {
            toastMgr.display("请输入支付宝账号", 2);
        } else if (name.length() <= 0) {
            toastMgr.display("请输入真实姓名", 2);
        } else {
            dialogHelper.showProcessDialog();
            SetAlipay(account, name);
        }
    }

    /**
     * 保存支付宝账号（与银行账号同一接口）
     */
    private void SetAlipay(String account, String name) {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        // The signature is the MD5 of the app name, the class name and the shared key joined in
        // that order. It must match the "app" and "class" values sent below, so changing either
        // value means changing this string too.
        String md5 = "CasSetBankpay" + Md5Tools.MD5;

        postParams.put("app", "Cas");
        postParams.put("class", "SetBankpay");
        postParams.put("sign", Md5Tools.encryption(md5));
        postParams.put("user_id", App.getLoginUser().getUserid() + "");
        postParams.put("alipay", account);
        postParams.put("alipay_username", name);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        // The dialog is closed before parsing, so a reply that fails to parse still clears it.
        dialogHelper.dismissProcessDialog();
        String jsonString = entry.getContentAsString();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status = jsonObject.getInt("status");
            // Status 0 is success. Any other status shows the server's msg text and leaves the
            // screen open for another try.
            if (status == 0) {
                toastMgr.display("提现账号保存成功", 2);
                this.getActivity().setResult(Activity.RESULT_OK);
                this.getActivity().finish();
            } else {
                toastMgr.display(jsonObject.getString("msg"), 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    private void err(ResponseEntity entry) {
        dialogHelper.dismissProcessDialog();
        Log.e("json", entry.toString());
        toastMgr.display("网络连接失败", 2);
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        Button btn_zhifubao_submit;

        EditText et_zhifubao_account;
        EditText et_zhifubao_name;
    }

}
