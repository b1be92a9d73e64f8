/*
 * Shows the user's gold balance and the list of gold changes, and links to the charge and cash-out
 * screens. Each time the screen starts, conn() posts a signed GoldDetail request, and the
 * framework sends the reply to resultOk or err. resultOk fills the balance text, stores the raw
 * balance in gold and builds the list, leaving out zero-amount rows. headClick hands gold on to
 * ApplyCashActivity. When the screen is destroyed, onDestroy notifies the static listener and
 * broadcasts the balance that is on screen.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.bm.pleaseservice.adapter.MyGoldItemAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.GoldDetailEntity;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package: com.bm.pleaseservice.activity
 * @ClassName: MyGoldActivity
 * @description: 我的金币
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_my_gold)
public class MyGoldActivity extends BaseActivity {
    /**
     * Reused by headClick for navigation and by onDestroy for the broadcast, so it always holds
     * the last Intent built.
     */
    @SuppressWarnings("unused")
	private Intent intent;
    
    DialogHelper dialogHelper;
    
    @InjectAll
    Views views;
    
    /**
     * Raw balance string from the last successful response. It stays null until resultOk runs, so
     * a cash-out click before then passes a null extra.
     */
    String gold;
    
    class Views {
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        ImageView iv_left_btn;
        
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        TextView tv_my_charge, tv_apply_cash;
        
        TextView tv_mygold_count;
        
        ListView my_gb_lv;
    }

    @InjectInit
    private void init() {
        showTopTitle("我的金币");
        hideRightText();
        dialogHelper = new DialogHelper(this);
    }
    
    @Override
    protected void onStart() {
        // The request is made in onStart rather than init, so returning from the charge or
        // cash-out screen reloads the balance and the list.
        super.onStart();
        conn();
    }
    
    private void conn() {
    	dialogHelper.startProgressDialog(15);
    	LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
    	// The sign is built from the app and class values joined with Md5Tools.MD5 and passed to
    	// Md5Tools.encryption. The app and class params below must match this prefix.
    	String md5 = "GoldGoldDetail" + Md5Tools.MD5;
    	postParams.put("app", "Gold");
    	postParams.put("class", "GoldDetail");
    	postParams.put("sign", Md5Tools.encryption(md5));
    	// Requires a logged-in user, because getLoginUser() is dereferenced with no check.
    	postParams.put("user_id", String.valueOf(App.getLoginUser().getUserid()));
    	FastHttpHander.ajax(Md5Tools.url, postParams, MyGoldActivity.this);
    }
    
    @InjectHttpOk
    private void resultOk(ResponseEntity entry) {
    	dialogHelper.dismissProcessDialog();
	    String jsonString = entry.getContentAsString();
	    try {
	        JSONObject jobj = new JSONObject(jsonString);
	        JSONObject datajson = jobj.getJSONObject("data");
	        Log.e("dataObject",datajson.toString());
	        gold = datajson.getString("gold");
	        views.tv_mygold_count.setText(gold);
	        JSONArray jsonArray = datajson.getJSONArray("detail");
	        ArrayList<GoldDetailEntity>  gList = new ArrayList<GoldDetailEntity> ();
	        for (int i = 0; i < jsonArray.length(); i++) {
	        	GoldDetailEntity  entity = new GoldDetailEntity();
	        	JSONObject object = (JSONObject) jsonArray.get(i);
	        	String value = object.get("value").toString();
	        	// The first character, taken to be the sign, is dropped before parsing. For
	        	// example "-5" becomes "5", and "+0.00" becomes "0.00".
	        	String unsignedValue =	value.substring(1,value.length());
	        	float amount;
	        	try {
					 amount = Float.valueOf(unsignedValue);
				} catch (Exception e) {
					// A value that fails to parse counts as nonzero, so its row is still shown.
					amount = 1;
					e.printStackTrace();
				}
	        	// Only rows whose unsigned amount parses to exactly 0 are skipped, such as
	        	// "+0.00".
	        	if(amount != 0){
	        	String time = object.get("time").toString();
	        	// Drops the last three characters of the time. For example, a 19-character time
	        	// keeps its first 16.
	        	entity.setTime(time.subSequence(0, time.length() - 3).toString());
	        	entity.setRemark(object.get("remark").toString());
	        	// The stored value is the original string, sign included, not the parsed amount.
	        	entity.setValue(object.get("value").toString());
	        	gList.add(entity);
	        	}
			}
	        // A new adapter replaces the old one on every response, so a reload never adds
	        // duplicate rows.
	        views.my_gb_lv.setAdapter(new MyGoldItemAdapter(this, gList));
        } catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
	
    @InjectHttpErr
	private void err(ResponseEntity entry) {
    	dialogHelper.dismissProcessDialog();
		Log.e("json", entry.toString());
		System.out.println("err" + entry.toString());
		Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
	}
    
    @Override
    public void headClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
                finish();
                break;
            case R.id.tv_my_charge:
                // 我要充值
                intent = new Intent();
                intent.setClass(this, MyChargeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_apply_cash:
                // 申请提现
                intent = new Intent();
                intent.setClass(this, ApplyCashActivity.class);
                // Passes the server's balance string, not the text on screen.
                intent.putExtra("gold", gold);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Static, so it is shared by every instance and stays until it is replaced. It is called once
     * per destroy.
     */
    static OnUpdateListener listener;
    public static void setListener(OnUpdateListener _listener) {
        listener = _listener;
    }

    @Override
    protected void onDestroy() {
    	// The listener runs before super.onDestroy. The broadcast comes after it, with key 1 and
    	// the balance text the screen last showed.
    	if (listener != null) {
            listener.onUpdate();
        }
        super.onDestroy();
        intent = new Intent();
        intent.setAction("com.bm.pc.receiver");
        intent.putExtra("key", 1);
        intent.putExtra("cur_gold", views.tv_mygold_count.getText().toString());
        sendBroadcast(intent);
    }
}
