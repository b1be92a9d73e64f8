/*
 * Lets the logged-in user change their password. A tap on the header's confirm text runs a chain
 * of checks: headClick, then checkOldPwd, then checkNewPwd, then ModifyPassword, which posts the
 * request. The response comes back through the annotated ok or err callback. The new password is
 * kept in the password field between sending and the reply, so ok can write it into the stored
 * login user.
 */
package com.bm.pleaseservice.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_alter_pwd)
public class AlterPwdActivity extends BaseActivity {

    /**
     * Both helpers are created in initMenu, which runs from init. The click and response handlers
     * use them, so init has to run before any of those handlers fire.
     */
    private ToastMgr toastMgr;
    private DialogHelper dialogHelper;

    @InjectAll
    Views views;
    /**
     * Set only by checkNewPwd, and only after both new-password entries match. ModifyPassword
     * sends it as new_password, and ok copies it into the logged-in User.
     */
    private String password;

    @InjectInit
    public void init() {

        initMenu();

    }

    private void initMenu() {
        toastMgr = new ToastMgr(this);
        dialogHelper = new DialogHelper(this);
        showTopTitle(R.string.alter_pwd);
        showRightText(R.string.common_ok);
        showLeftText(R.string.common_cancel);
        hideLeftImg();
        // The colours are applied after the show/hide calls, so they override whatever those calls
        // leave on the header views.
        views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
        views.tv_left_title.setTextColor(Color.parseColor("#3e4450"));
        views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
    }

    @Override
    public void headClick(View v) {
        // The right button starts validation with the old password. The left title closes the
        // screen without sending anything.
        switch (v.getId()) {
            case R.id.tv_right_btn: // 修改密码，确定
                String oldPwd = views.et_alter_old.getText().toString().trim();
                checkOldPwd(oldPwd);
                break;
            case R.id.tv_left_title:
                finish();
                break;
        }

    }

    /**
     * 原始密码检查
     */
    private void checkOldPwd(String pwd) {
        // 原始密码
        if (pwd != null && pwd.length() > 0) {
            String pwd_again = views.et_alter_again.getText().toString().trim();
            String newPwd = views.et_alter_new.getText().toString().trim();
            // The new password and its confirmation are read only once the old password is
            // non-empty. An empty old password stops the chain with a toast and sends no request.
            checkNewPwd(newPwd, pwd_again);
        } else {// 请填写密码
            toastMgr.display(R.string.register_error4, 2);
        }

    }

    /**
     * 新密码检查
     */
    private void checkNewPwd(String pwd, String pwdAgain) {
        if (pwd != null && pwd.length() > 0) {
            // The comparison runs on the trimmed text. For example, "abc " and "abc" count as
            // equal, but "abc" and "abd" show the mismatch toast and send nothing.
            if (!(pwd.equals(pwdAgain))) {
                toastMgr.display(R.string.register_error3, 2);
            } else {
                password = pwd;
                // The progress dialog is shown before the request. Both ok and err dismiss it, so
                // each reply path has to keep that call.
                dialogHelper.showProcessDialog();
                ModifyPassword();
            }
        } else {// 请填写密码
            toastMgr.display(R.string.register_error4, 2);
        }
    }

    /**
     * 修改用户密码
     */
    private void ModifyPassword() {
        LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
        // The sign is the hash of the fixed "CasModifyPassword" text followed by Md5Tools.MD5. It
        // does not depend on the phone or the passwords.
        String md5 = "CasModifyPassword" + Md5Tools.MD5;
        postParams.put("app", "Cas");
        postParams.put("class", "ModifyPassword");
        postParams.put("sign", Md5Tools.encryption(md5));
        postParams.put("phone", App.getLoginUser().getPhone());
        // The old password is read from the field again here rather than passed in, so it is
        // trimmed the same way as in headClick.
        postParams.put("old_password", views.et_alter_old.getText().toString().trim());
        postParams.put("new_password", password);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        dialogHelper.dismissProcessDialog();
        String content = entry.getContentAsString();
        try {
            JSONObject ob = new JSONObject(content);
            int status = ob.getInt("status");
            // Status 0 means success. The user's stored password is updated and saved back through
            // App.setLoginUser, and the screen closes. Any other status keeps the screen open and
            // shows the server's msg.
            if (status == 0) {
                toastMgr.display(R.string.alter_pwd_msg, 2);
                // reset user password
                User user = App.getLoginUser();
                user.setPwd(password);
                App.setLoginUser(user);
                this.finish();
            } else {
                String msg = ob.getString("msg");
                toastMgr.display(msg, 2);
                System.out.println(msg);
            }
        } catch (JSONException e) {

            // A malformed body is only logged. The progress dialog was already dismissed above, so
            // the screen stays usable.
            e.printStackTrace();
        }

    }

    @InjectHttpErr
    private void err(ResponseEntity entry) {
        dialogHelper.dismissProcessDialog();
        Log.e("json", entry.toString());
        toastMgr.display(R.string.network_error, 2);
    }

    class Views {
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        TextView tv_right_btn, tv_left_title;

        EditText et_alter_old;
        EditText et_alter_new;
        EditText et_alter_again;
        TextView tv_top_title;

    }

}
