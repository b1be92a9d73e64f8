/*
 * Lets the logged-in user set a payment password entered twice. The header's right button checks
 * the two fields and posts Cas/SetPaymentCode; the left button cancels. On a success status the
 * cached login user's pay_type becomes "1" and a dialog appears, whose button returns RESULT_OK to
 * the caller and closes the screen. Server failures show the server's message, and network errors
 * show a toast.
 */
package com.bm.pleaseservice.activity;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**设置新密码页面*/
@InjectLayer(value=R.layout.act_setpassword,parent=R.id.fl_contain)
public class SetPasswordActivity extends BaseActivity{

	@InjectAll
	Views views;
	/**请求码*/
	static final int RETURN_SET = 1;
	ToastMgr toastMgr;
	private DialogHelper dialogHelper;
	
	/**
	 * The header is set up with text buttons: cancel on the left and OK on the right, with the
	 * left image hidden.
	 */
	@InjectInit
	public void init(){
		toastMgr = new ToastMgr(this);
		dialogHelper = new DialogHelper(this);
		
		hideLeftImg();
		
		showTopTitle(R.string.ap_txt_title3);
		
		showLeftText(R.string.common_cancel);
		showRightText(R.string.common_ok);
		
	}
	
	@Override
	public void headClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_title:
			finish();
			break;
		case R.id.tv_right_btn:
			if(!"".equals(views.editText_o1.getText().toString().trim()) ||
					!"".equals(views.editText_o2.getText().toString().trim())){
				// Values are compared after trimming, e.g. " 1234" and "1234 " match and "1234" is
				// sent.
				if(views.editText_o1.getText().toString().trim().equals(views.editText_o2.getText().toString().trim())){
					// Started here and stopped in ok or err, whichever the request ends in.
					dialogHelper.startProgressDialog(15);
					setPaymentCode(views.editText_o1.getText().toString().trim());
				}else{
					toastMgr.display("密码设置不一致", 2);
				}
			}else{
				toastMgr.display("输入密码不能为空", 2);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the password with the login user's id; the reply goes to ok or err.
	 */
	private void setPaymentCode(String pay_password){
		LinkedHashMap<String, String> valuePairs = new LinkedHashMap<String, String>();
		String sign = "CasSetPaymentCode" + Md5Tools.MD5;
		
		valuePairs.put("app", "Cas");
		valuePairs.put("class", "SetPaymentCode"); 
		valuePairs.put("sign", Md5Tools.encryption(sign));
		// Concatenating with "" turns the id into a string whatever its type.
		valuePairs.put("userid", App.getLoginUser().getUserid()+"");
		valuePairs.put("pay_password", pay_password);
		
		FastHttpHander.ajax(Md5Tools.url, valuePairs,this);
	}

	/**
	 * Only key 0 is handled; replies with any other key are ignored.
	 */
	@InjectHttpOk
	private void ok(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		int key = entry.getKey();
		String content = entry.getContentAsString();
		switch (key) {
		case 0:
			try {				
				// The body is URL-decoded as UTF-8 before JSON parsing; a decode or parse failure
				// is only printed, leaving the screen as it was.
				JSONObject jsonObject = new JSONObject(URLDecoder.decode(content, "utf-8"));
				int status = jsonObject.getInt("status");
				String msg = jsonObject.getString("msg");
				// Status 0 means success; the in-memory login user is updated directly, with no
				// second request.
				if(status==0){
					App.getLoginUser().setPay_type("1");
					showDialog();
				}else{
					toastMgr.display(msg, 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@InjectHttpErr
	private void err(ResponseEntity entry) {
		dialogHelper.stopProgressDialog();
		Log.e("json", entry.toString());
		System.out.println(entry.toString());
		Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Created on the first success and reused if the dialog is needed again.
	 */
	private MDialog mdialog;
	
	private void showDialog(){
		if(mdialog ==null){
			mdialog = new MDialog(this);
			mdialog.setTitle(R.string.da_txt_title2);
			mdialog.setMessage(R.string.sp_txt_title5);
			mdialog.setLeftButton(R.string.sp_txt_title4, true, 
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The result is set before finish so the caller receives RESULT_OK.
							setResult(RESULT_OK);
							finish();
							mdialog.dismiss();
						}
					});
		}
		mdialog.show();
	}
	
	class Views{
		EditText editText_o1,editText_o2;
	}
}
