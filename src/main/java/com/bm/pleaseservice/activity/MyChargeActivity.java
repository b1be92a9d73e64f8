/*
 * Lets the user enter an amount and take payment through Billing.pay. Only if that reports success
 * does it send a signed Gold/Recharge request to credit the account. The "gold" extra, when given,
 * prefills the amount. A status 0 reply sets RESULT_OK and finishes the activity.
 */
package com.bm.pleaseservice.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import billing.Billing;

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
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要充值: 支付成功后通知服务器给用户加金币; "gold" 为需要的金额(可无)
 */
@InjectLayer(value = R.layout.act_my_charge, parent = R.id.fl_contain)
public class MyChargeActivity extends BaseActivity {

	@InjectAll
	Views views;

	class Views {
		EditText et_charge_gold;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		Button btn_charge;
	}

	private ToastMgr toastMgr;
	private DialogHelper dialogHelper;

	@InjectInit
	public void init() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		showTopTitle("我要充值");
		hideRightText();
		String gold = getIntent().getStringExtra("gold");
		// A missing extra leaves the amount field as the layout defines it.
		if (gold != null) {
			views.et_charge_gold.setText(gold);
		}
	}

	// 充值
	public void onClick(View v) {
		String money = views.et_charge_gold.getText().toString().trim();
		// The float only validates the input; anything unparsable becomes 0, so "abc" and "-5" are
		// rejected, while "12.5" passes and the trimmed string "12.5" itself is what is paid and
		// sent.
		float amount;
		try {
			amount = Float.valueOf(money);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			toastMgr.display("请输入充值金额", Toast.LENGTH_SHORT);
			return;
		}
		// Billing.pay gets the same string and its boolean result gates the server call, so
		// recharge is requested only after a reported payment.
		if (!Billing.pay(money)) {
			toastMgr.display("支付未完成", Toast.LENGTH_SHORT);
			return;
		}
		recharge(money);
	}

	private void recharge(String money) {
		dialogHelper.startProgressDialog(15);
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		String md5 = "GoldRecharge" + Md5Tools.MD5;
		postParams.put("app", "Gold");
		postParams.put("class", "Recharge");
		postParams.put("sign", Md5Tools.encryption(md5));
		postParams.put("user_id", App.getLoginUser().getUserid());
		postParams.put("money", money);
		// No InternetConfig key is set, since ok handles only this one request.
		FastHttpHander.ajax(Md5Tools.url, postParams, this);
	}

	@InjectHttpOk
	private void ok(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		try {
			JSONObject jsonObject = new JSONObject(entry.getContentAsString());
			if (jsonObject.getInt("status") == 0) {
				toastMgr.display("充值成功", Toast.LENGTH_SHORT);
				// RESULT_OK lets a caller that started this page for a result refresh its balance.
				setResult(RESULT_OK);
				finish();
			} else {
				toastMgr.display(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	private void err(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		Log.e("json", entry.toString());
		toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
	}
}
