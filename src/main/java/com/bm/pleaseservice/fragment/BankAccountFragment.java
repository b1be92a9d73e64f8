/*
 * Collects a bank name, account number and holder name and submits them for the logged-in user.
 * The submit button is bound to onClick, which checks that all three trimmed fields are non-empty,
 * shows a progress dialog and calls SetBankpay. SetBankpay posts the request, and the reply comes
 * back through ok or err, both of which close the dialog first. On a status of 0, ok shows a
 * toast, sets RESULT_OK and finishes the host activity; otherwise it shows the server's message.
 */
package com.bm.pleaseservice.fragment;

import android.app.Activity;
import android.content.Context;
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

public class BankAccountFragment extends Fragment {
    @InjectAll
    Views views;
    ToastMgr toastMgr;
    Context activity;
    private DialogHelper dialogHelper;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_bank_account, container,
                false);
        // Views are bound first; the toast and dialog helpers are created here so they exist
        // before any click or response handler runs.
        Handler_Inject.injectFragment(this, rootView);

        toastMgr = new ToastMgr(getActivity());
        dialogHelper = new DialogHelper(getActivity());
        return rootView;
    }

    /**
     * Fields are trimmed, so whitespace-only input counts as empty. They are checked in the order
     * bank name, holder name, account, and every missing field shows the same error string.
     */
    public void onClick(View view) {
        String bankname = views.et_bank_bankname.getText().toString().trim();
        String account = views.et_bank_accout.getText().toString().trim();
        String name = views.et_bank_name.getText().toString().trim();
        if (bankname != null && bankname.length() > 0) {
            if (name != null && name.length() > 0) {
                if (account != null && account.length() > 0) {
                    // The dialog opened here is closed by ok or err when the request finishes.
                    dialogHelper.showProcessDialog();
                    SetBankpay(bankname, account, name);
                } else {
                    toastMgr.display(R.string.withdraw_error2,
                            2);
                }
            } else {
                toastMgr.display(R.string.withdraw_error2, 2);
            }
        } else {
            toastMgr.display(R.string.withdraw_error2, 2);
        }
    }

    /**
     * The sign is Md5Tools.encryption of the endpoint name joined with Md5Tools.MD5.
     * App.getLoginUser() must return a user, since its id is read directly, and the account number
     * is sent as bankpay.
     */
    private void SetBankpay(String bankname, String account, String name) {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        String md5 = "CasSetBankpay" + Md5Tools.MD5;

        postParams.put("app", "Cas");
        postParams.put("class", "SetBankpay");
        postParams.put("sign", Md5Tools.encryption(md5));
        postParams.put("user_id", App.getLoginUser().getUserid() + "");
        postParams.put("bankpay", account);
        postParams.put("bankname", bankname);
        postParams.put("bank_username", name);
        InternetConfig config = new InternetConfig();
        // Neither ok nor err reads this key; there is only one request type here.
        config.setKey(1);
        FastHttpHander.ajax(Md5Tools.url, postParams, config, this);

    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        dialogHelper.dismissProcessDialog();
        String jsonString = entry.getContentAsString();

        try {
            // Unlike the list fragment, the body is parsed as-is, without URL-decoding.
            JSONObject jsonObject = new JSONObject(jsonString);
            int status = jsonObject.getInt("status");
            if (status == 0) {
                toastMgr.display(R.string.withdraw_msg, 2);
                // RESULT_OK lets the activity that started this screen know the account was saved
                // before it closes.
                this.getActivity().setResult(Activity.RESULT_OK);
                this.getActivity().finish();
            } else {
                String message = jsonObject.getString("msg");
                toastMgr.display(message, 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @InjectHttpErr
    private void err(ResponseEntity entry) {
        dialogHelper.dismissProcessDialog();
        Log.e("json", entry.toString());

        System.out.println("err" + entry.toString());
        toastMgr.display("网络连接失败", 2);

    }

    class Views {
        /**
         * Binds the submit button's click to the onClick method by name.
         */
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        Button btn_bank_submit;

        EditText et_bank_accout;
        EditText et_bank_name;
        EditText et_bank_bankname;

    }

}
