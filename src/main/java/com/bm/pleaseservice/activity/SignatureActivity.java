/*
 * Edits one profile field, chosen by the hex "CodeId" extra: signature, school, company, features,
 * hobby, age or height (0 to 6). getCodeId sets the title and hint, then calls the matching Get*
 * method. That method posts the field's current text to a Cas endpoint, tagging the request with
 * the field's number as its key. The same requests are used twice: on open they load the stored
 * value into the edit box, and after submit sets isUpdate they save the edited text. ok chooses
 * between these by checking isUpdate. It then uses the response key to pick which JSON field to
 * read.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(value = R.layout.act_signature, parent = R.id.fl_contain)
public class SignatureActivity extends BaseActivity {

	@InjectAll
	Views views;
	ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	/**
	 * Holds the trimmed edit-box text at the moment the latest request was built.
	 */
	String currentSignature = "";
	private String codeId = null;
	private String userId = null;

	/**
	 * False while loading the stored value; submit sets it to true, and it is never reset, so
	 * every reply after that is treated as a save.
	 */
	boolean isUpdate = false;

	@InjectInit
	public void init() {
		initMenu();
	}

	/**
	 * Reads the "CodeId" and "Userid" extras and immediately issues the load request for that
	 * field.
	 */
	private void initMenu() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		showRightText(R.string.signature_right_btn);
		views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
		views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));

		Intent intent = getIntent();
		codeId = intent.getStringExtra("CodeId");
		userId = intent.getStringExtra("Userid");

		getCodeId(codeId);
	}

	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_btn:
			finish();
			break;
		case R.id.tv_right_btn:
			submit();

			break;
		default:
			break;
		}
	}

	/**
	 * Parses the code as hexadecimal, e.g. "6" gives 6 and "a" gives 10. Values outside 0 to 6
	 * match no case and send no request. A null or non-hex code throws NumberFormatException.
	 */
	private void getCodeId(String CodeId) {
		Integer codeId = Integer.parseInt(CodeId, 16);
		dialogHelper.showProcessDialog();
		switch (codeId) {
		case 0:
			showTopTitle(R.string.signature);
			views.et_signature.setHint("请提交您的个性签名, 100字以内");
			GetSign();

			break;
		case 1:
			showTopTitle(R.string.school);
			views.et_signature.setHint("请提交您的学校名称");
			GetSchool();

			break;
		case 2:
			showTopTitle(R.string.company);
			views.et_signature.setHint("请提交您的公司名称");
			GetCompany();

			break;
		case 3:
			showTopTitle(R.string.features);
			views.et_signature.setHint("请提交您的特长");
			GetFeatures();

			break;
		case 4:
			showTopTitle(R.string.hobby);
			views.et_signature.setHint("请提交您的爱好");
			GetHobby();

			break;
		case 5:
			showTopTitle(R.string.age);
			views.et_signature.setHint("请提交您的年龄");
			// Age and height limit the keyboard to digits; the other fields keep the layout's
			// input type.
			views.et_signature.setInputType(InputType.TYPE_CLASS_NUMBER);
			GetAge();

			break;
		case 6:
			showTopTitle(R.string.height);
			views.et_signature.setHint("请提交您的身高");
			views.et_signature.setInputType(InputType.TYPE_CLASS_NUMBER);
			GetHeight();
			break;
		}
	}

	/**
	 * Sends the edit box's current text under "signature". When called from initMenu it sends
	 * whatever the box holds before loading; when called from submit it sends the edited value.
	 */
	private void GetSign() {
		currentSignature = views.et_signature.getText().toString().trim();
		LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
		String sign = "CasGetSign" + Md5Tools.MD5;

		valuePairs.put("app", "Cas");
		valuePairs.put("class", "GetSign");
		valuePairs.put("sign", Md5Tools.encryption(sign));
		valuePairs.put("userid", userId);
		System.out.println(userId);
		valuePairs.put("signature", currentSignature);
		InternetConfig config = new InternetConfig();
		// The key comes back through entry.getKey in ok, which uses it to read the matching field
		// from the reply.
		config.setKey(0);
		FastHttpHander.ajax(Md5Tools.url, valuePairs, config, this);
	}

	/**
	 * Same request shape as GetSign, with class GetSchool, parameter school and key 1.
	 */
	private void GetSchool() {
		currentSignature = views.et_signature.getText().toString().trim();
		LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
		String sign = "CasGetSchool" + Md5Tools.MD5;

		valuePairs.put("app", "Cas");
		valuePairs.put("class", "GetSchool");
		valuePairs.put("sign", Md5Tools.encryption(sign));
		valuePairs.put("userid", userId);
		System.out.println(userId);
		valuePairs.put("school", currentSignature);
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, valuePairs, config, this);
	}

	/**
	 * Same request shape as GetSign, with class GetCompany, parameter company and key 2.
	 */
	private void GetCompany() {
		currentSignature = views.et_signature.getText().toString().trim();
		LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
		String sign = "CasGetCompany" + Md5Tools.MD5;

		valuePairs.put("app", "Cas");
		valuePairs.put("class", "GetCompany");
		valuePairs.put("sign", Md5Tools.encryption(sign));
		valuePairs.put("userid", userId);
		System.out.println(userId);
		valuePairs.put("company", currentSignature);
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajax(Md5Tools.url, valuePairs, config, this);
	}

	/**
	 * Same request shape as GetSign, with class GetFeatures, parameter features and key 3.
	 */
	private void GetFeatures() {
		currentSignature = views.et_signature.getText().toString().trim();
		LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
		String sign = "CasGetFeatures" + Md5Tools.MD5;

		valuePairs.put("app", "Cas");
		valuePairs.put("class", "GetFeatures");
		valuePairs.put("sign", Md5Tools.encryption(sign));
		valuePairs.put("userid", userId);
		System.out.println(userId);
		valuePairs.put("features", currentSignature);
		InternetConfig config = new InternetConfig();
		config.setKey(3);
		FastHttpHander.ajax(Md5Tools.url, valuePairs, config, this);
	}

	/**
	 * Same request shape as GetSign, with class GetHobby, parameter hobby and key 4.
	 */
	private void GetHobby() {
		currentSignature = views.et_signature.getText().toString().trim();
		LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
		String sign = "CasGetHobby" + Md5Tools.MD5;

		valuePairs.put("app", "Cas");
		valuePairs.put("class", "GetHobby");
		valuePairs.put("sign", Md5Tools.encryption(sign));
		valuePairs.put("userid", userId);
		System.out.println(userId);
		valuePairs.put("hobby", currentSignature);
		InternetConfig config = new InternetConfig();
		config.setKey(4);
		FastHttpHander.ajax(Md5Tools.url, valuePairs, config, this);
	}

	/**
	 * Same request shape as GetSign, with class GetAge, parameter age and key 5.
	 */
	private void GetAge() {
		currentSignature = views.et_signature.getText().toString().trim();
		LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
		String sign = "CasGetAge" + Md5Tools.MD5;

		valuePairs.put("app", "Cas");
		valuePairs.put("class", "GetAge");
		valuePairs.put("sign", Md5Tools.encryption(sign));
		valuePairs.put("userid", userId);
		System.out.println(userId);
		valuePairs.put("age", currentSignature);
		InternetConfig config = new InternetConfig();
		config.setKey(5);
		FastHttpHander.ajax(Md5Tools.url, valuePairs, config, this);
	}

	/**
	 * Same request shape as GetSign, with class GetHeight, parameter height and key 6.
	 */
	private void GetHeight() {
		currentSignature = views.et_signature.getText().toString().trim();
		LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
		String sign = "CasGetHeight" + Md5Tools.MD5;

		valuePairs.put("app", "Cas");
		valuePairs.put("class", "GetHeight");
		valuePairs.put("sign", Md5Tools.encryption(sign));
		valuePairs.put("userid", userId);
		System.out.println(userId);
		valuePairs.put("height", currentSignature);
		InternetConfig config = new InternetConfig();
		config.setKey(6);
		FastHttpHander.ajax(Md5Tools.url, valuePairs, config, this);
	}

	/**
	 * Handles every Get* reply. It first dismisses the dialog that getCodeId showed. Then it
	 * either finishes after a save or fills the edit box after a load.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		dialogHelper.dismissProcessDialog();
		int key = entry.getKey();
		String json = entry.getContentAsString();
		try {
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			String msg = jsonObject.getString("msg");
			if (status == 0) {
				// After submit, any success status counts as a saved edit: the toast is shown and
				// the screen closes, whatever the key.
				if (isUpdate) {
					toastMgr.display(R.string.signature_msg, 2);
					finish();
				} else {
					JSONArray myJsonArray = jsonObject.getJSONArray("data");
					// A load reply carries the stored value in the first element of the data
					// array.
					JSONObject item = (JSONObject) myJsonArray.get(0);
					String str = null;
					// The key maps back to the field name the request used, e.g. key 5 reads
					// "age".
					switch (key) {
					case 0:
						str = item.getString("signature");
						break;
					case 1:
						str = item.getString("school");
						break;
					case 2:
						str = item.getString("company");
						break;
					case 3:
						str = item.getString("features");
						break;
					case 4:
						str = item.getString("hobby");
						break;
					case 5:
						str = item.getString("age");
						break;
					case 6:
						str = item.getString("height");
						break;
					}
					views.et_signature.setText(str);
					// Puts the cursor after the loaded text so the user can append to it.
					views.et_signature.setSelection(str.length());
				}
			} else {
				// A non-zero status shows the server's msg and keeps the screen open.
				toastMgr.display(msg, 2);
				System.out.println(msg);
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
		 * The back image and the right text button both route clicks to headClick.
		 */
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		ImageView iv_left_btn;// 左侧返回按钮
		EditText et_signature; // 签名编辑框
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		TextView tv_right_btn;
		TextView tv_top_title;
	}

	/**
	 * Validates the trimmed text, then re-runs getCodeId, so the same Get* request is sent again,
	 * this time with the edited text.
	 */
	private void submit() {
		isUpdate = true;
		String signature = views.et_signature.getText().toString().trim();

		if (signature!= null&&signature.length() > 0) {
			// The 100-character limit applies to every field type, not only the signature; e.g.
			// 101 characters are rejected with no request sent.
			if (signature.length() > 100) {
				toastMgr.display(R.string.signature_error2, 2);

			} else {
				getCodeId(codeId);
			}

		} else {
			toastMgr.display(R.string.signature_error1, 2);
		}
	}
}
