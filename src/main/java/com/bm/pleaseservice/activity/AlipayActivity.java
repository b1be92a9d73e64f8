/*
 * Takes a payment password entered one character per field across six fields and sends a theme
 * payment request for the gold amount passed in through the Intent. init fills the header, then
 * wires the fields so that typing a character moves focus to the next one. Pressing confirm in
 * headClick joins the six fields and calls ThemePayment. ThemePayment posts with key 1, and the
 * reply comes back to ok, or to err on a network failure. ok sets RESULT_OK and closes on success,
 * and shows the server message otherwise.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @content 支付宝支付
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_alipay)
public class AlipayActivity extends BaseActivity {

	@InjectAll
	Views views;
	/**
	 * Amount read from the "gold" Intent extra. It is both shown in the header text and sent
	 * unchanged as the gold request parameter.
	 */
	private String gold;
	 ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	private MDialog okdialog;
	private MDialog errordialog;
	/**
	 * Password fields in the order focus travels through them. The watchers find the focused field
	 * in this list and move to the entry after it, so the list order alone sets the direction.
	 */
	private ArrayList<EditText> mEditList = new ArrayList<EditText>();
	
	
	@InjectInit
	public void init() {
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		showTopTitle(R.string.ap_txt_title4);
		gold=getIntent().getStringExtra("gold");
		views.head.setText("你的“主题”需要支付"+gold+"金币的酬金，发布的信息需要将酬金提交至平台后才能展示，请输入你的支付密码：");
		Log.e("gold", gold);
		// Must run after the Views fields are injected, because it reads editText_o1 to
		// editText_o6.
		ChangEditText();
		
		
	}

	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.st_password:   //      重置支付密码
			startActivity(new Intent(this, SetPasswordActivity.class));
			break;
		case R.id.forget_password:      //  忘记密码
			Intent intent=new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("TAG", "1");
			startActivity(intent);
			
			break;
		case R.id.iv_left_btn:   
			finish();
			break;
		case R.id.tv_right_btn:   //     输入完成了    提交网络请求
			// Joins the six fields into one string, so "1","2","3","","","" gives "123". Only the
			// case where all six are empty is rejected here. A partly filled password is still
			// sent, and the server decides whether it is valid.
			String password=views.editText_o1.getText().toString()+views.editText_o2.getText()+views.editText_o3.getText()
					+views.editText_o4.getText()+views.editText_o5.getText()+views.editText_o6.getText();
			if("".equals(password)){
				toastMgr.display("支付密码不能为空", 2);
			}else{
				// The progress dialog started here is stopped in ok or in err, whichever way the
				// request ends.
				dialogHelper.startProgressDialog(15);
				ThemePayment(password);// 主题支付
			}
			
			break;
		default:
			break;
		}
	}

	// 主题支付
	private void ThemePayment(String pay_password) {
		LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		// The sign hashes only the fixed app and class names plus Md5Tools.MD5. It is the same on
		// every call and does not cover userid, password or gold.
		String temp = "CasThemePayment" + Md5Tools.MD5;
		postParams.put("app", "Cas");
		postParams.put("class", "ThemePayment");
		postParams.put("sign", Md5Tools.encryption(temp));
		postParams.put("userid", App.getLoginUser().getUserid());
		postParams.put("pay_password", pay_password);
		postParams.put("gold", gold);
		InternetConfig config = new InternetConfig();
		// Key 1 tags this request so that its reply is handled by case 1 in ok.
		config.setKey(1);
		FastHttpHander.ajax(Md5Tools.url, postParams, config, this);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity entry) throws UnsupportedEncodingException, JSONException {
		dialogHelper.stopProgressDialog();
		
		// The key is the one set on InternetConfig when the request was made, so it tells which
		// request this reply answers.
		final int key = entry.getKey();
		final String jsonString = entry.getContentAsString();
		switch (key) {
		case 0:
			 try {
				int status=new JSONObject(URLDecoder.decode(jsonString, "utf-8")).getInt("status");
				if(status==0){
					showOKDialog();
				}else{
					showErrorDialog();
					ChangEditText2();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// The body is URL-decoded as UTF-8 before JSON parsing. Any decode or JSON error here
			// is not caught and leaves through the method's throws clause. Status 0 sets RESULT_OK
			// for the caller and closes the screen; any other status shows the server's msg text.
			JSONObject jsonData = new JSONObject(URLDecoder.decode(jsonString, "utf-8"));
			int status = jsonData.getInt("status");
			if (status == 0) {
				setResult(RESULT_OK);
				finish();
				

			} else {
				String err = jsonData.getString("msg");
				toastMgr.display(err, 2);
			}
			break;

		default:
			break;
		}
	}
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// The progress dialog must be stopped on this failure path too, or it would stay on screen
		// after a failed call.
		dialogHelper.stopProgressDialog();
		Log.e("json", entry.toString());
		System.out.println(entry.toString());
		toastMgr.display("网络连接失败", Toast.LENGTH_SHORT);
	}

	private void showOKDialog() { //   密码正确的提示
		// The dialog is built on first use and reused afterwards. Its only button opens
		// MyChargeActivity, clears all six fields and dismisses the dialog.
		if (okdialog == null) {
			okdialog = new MDialog(this);
			okdialog.setCancelable(false);
			okdialog.setTitle(R.string.da_txt_title2);
			okdialog.setMessage(R.string.ap_txt_title7);
			okdialog.setLeftButton(R.string.sp_txt_title4, true,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(AlipayActivity.this, MyChargeActivity.class));
							//  类似  清空输入密码
							views.editText_o1.setText("");
							views.editText_o2.setText("");
							views.editText_o3.setText("");
							views.editText_o4.setText("");
							views.editText_o5.setText("");
							views.editText_o6.setText("");
							okdialog.dismiss();
						}
					});
		}
		okdialog.show();
	}

	private void showErrorDialog() { //   密码错误的提示
		// The dialog is built once and cannot be cancelled, so the user has to press a button. The
		// left button opens SetPasswordActivity and the right button only dismisses.
		if (errordialog == null) {
			errordialog = new MDialog(this);
			errordialog.setCancelable(false);
			errordialog.setTitle(R.string.da_txt_title2);
			errordialog.setMessage(R.string.da_txt_title);
			errordialog.setLeftButton(R.string.da_txt_setpassword, true,  //    重新设置
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(AlipayActivity.this,
									SetPasswordActivity.class));
							errordialog.dismiss();
						}
					});
			errordialog.setRightButton(R.string.da_txt_setting, true,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							errordialog.dismiss();
						}
					});
		}
		errordialog.show();
	}
	
	
	
	//   切换焦点
	private void ChangEditText(){
		// Adds one watcher per field. When a field reaches one character, focus moves to the list
		// entry after whichever field currently has focus.
		mEditList.add(views.editText_o1);
		mEditList.add(views.editText_o2);
		mEditList.add(views.editText_o3);
		mEditList.add(views.editText_o4);
		mEditList.add(views.editText_o5);
		mEditList.add(views.editText_o6);
		for (int i = 0; i < mEditList.size(); i++) {
			mEditList.get(i).addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (s.length() == 1) {
								//获取当前获得焦点的控件ID
								int done_input_id = getCurrentFocus().getId();
								for (int j = 0; j < mEditList.size(); j++) {
									if (mEditList.get(j).getId() == done_input_id) {
										int next_index = j + 1;
										try {
											//获取下一个需要获取焦点的Edittext
											EditText next_edit = mEditList.get(next_index);
											next_edit.requestFocus();
										} catch (Exception e) {
										}
									}
								}
							}
						}
						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
						}
					});
		}
	}
	//  切换焦点2
	private void  ChangEditText2(){
		// Refills the shared list in reverse order, o6 first, and adds a second watcher to every
		// field. When a field becomes empty, focus moves to the next entry of this reversed list,
		// which is the field to its left. Watchers added by ChangEditText stay attached and now
		// walk the same reversed list.
		mEditList.clear();
		mEditList.add(views.editText_o6);
		mEditList.add(views.editText_o5);
		mEditList.add(views.editText_o4);
		mEditList.add(views.editText_o3);
		mEditList.add(views.editText_o2);
		mEditList.add(views.editText_o1);
		for (int i = 0; i < mEditList.size(); i++) {
			mEditList.get(i).addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() == 0) {
						//获取当前获得焦点的控件ID
						int done_input_id = getCurrentFocus().getId();
						for (int j = 0; j < mEditList.size(); j++) {
							if (mEditList.get(j).getId() == done_input_id) {
								int next_index = j + 1;
								try {
									//获取下一个需要获取焦点的Edittext
									EditText next_edit = mEditList.get(next_index);
									next_edit.requestFocus();
								} catch (Exception e) {

								}
							}
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence arg0,
						int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	
	}
	
	public static final int RETURN_FB = 26;

	class Views {
		/**
		 * st_password and forget_password send their clicks to headClick. The remaining fields are
		 * only read or written by the activity.
		 */
		@InjectBinder(listeners = OnClick.class, method = "headClick")
		LinearLayout st_password;

		@InjectBinder(listeners = OnClick.class, method = "headClick")
		LinearLayout forget_password;

		TextView head; // 头部说明
		EditText editText_o1; // 第一个密码输入框
		EditText editText_o2; // 第二个密码输入框
		EditText editText_o3; // 第三个密码输入框
		EditText editText_o4; // 第四个密码输入框
		EditText editText_o5; // 第五个密码输入框
		EditText editText_o6; // 第六个密码输入框

	}

}
