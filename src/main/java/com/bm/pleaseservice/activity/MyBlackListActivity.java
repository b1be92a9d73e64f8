/*
 * Fetches the logged-in user's blacklist from the server when the screen initializes, with a
 * progress dialog shown until a response or error arrives. The injected ok handler parses the
 * JSON; only status "0" turns its data array into User objects shown in a grid. Any other status,
 * or a parse failure, leaves the grid as it was. The injected err handler dismisses the dialog and
 * shows a toast. The back image, bound through injection, finishes the activity.
 */
package com.bm.pleaseservice.activity;

import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.bm.pleaseservice.adapter.ColAdapter;
import com.bm.pleaseservice.adapter.MyBlackGridAdapter;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.entity.ColEntity;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.DialogHelper;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@InjectLayer(parent=R.id.fl_contain,value=R.layout.act_black_list)
public class MyBlackListActivity extends BaseActivity {
	
		@InjectAll 
		Views views;
		/**
		 * Created in init before getBlacklist runs, because the request shows its progress dialog
		 * at once.
		 */
		private DialogHelper dialogHelper;
		 private User user;
		  private JSONObject object;
		private ToastMgr toastMgr;
		
		@InjectInit
		private void init(){
			dialogHelper =new DialogHelper(MyBlackListActivity.this);
			toastMgr = new ToastMgr(MyBlackListActivity.this);
			showTopTitle("我的黑名单");
			getBlacklist();
			hideRightText();
		}
		/**
		 * The request is signed by hashing "Cas" plus "GetBlacklist" concatenated with
		 * Md5Tools.MD5 through Md5Tools.encryption. The LinkedHashMap keeps the parameters in
		 * insertion order. The reply goes to this activity's annotated ok or err method.
		 */
		private void getBlacklist() {
		    dialogHelper.showProcessDialog();
		    LinkedHashMap<String, String> postParams = new LinkedHashMap<String, String>();
		    String md5="CasGetBlacklist"+ Md5Tools.MD5;
		    postParams.put("app", "Cas");
		    postParams.put("class", "GetBlacklist");
		    postParams.put("sign", Md5Tools.encryption(md5));
		    // Needs a logged-in user; a null App.getLoginUser() would throw here, before any
		    // request is sent.
		    postParams.put("user_id", App.getLoginUser().getUserid());
		    System.out.println("user_id"+App.getLoginUser().getUserid());
		    FastHttpHander.ajax(Md5Tools.url, postParams, this);
		    Log.e("postParams", postParams.toString());
		}
		
		  /**
		   * The dialog is dismissed before parsing, so it closes even when parsing throws. Any
		   * exception is only printed and the grid is left untouched.
		   */
		  @InjectHttpOk
		  private void ok(ResponseEntity entry) {
		      dialogHelper.dismissProcessDialog();
		      String jsonString = entry.getContentAsString();
		      System.out.println("我的黑名单"+jsonString);
		      try {
		    	  JSONObject jsonObject=new JSONObject(jsonString);
		    	  String status=jsonObject.getString("status");
		    	  List<User> list=new ArrayList<User>();
		    	  if (status.equals("0")) {
		    		JSONArray array=jsonObject.getJSONArray("data");
		    		for (int i = 0; i < array.length(); i++) {
		    			// A new User is created on each pass, so the list entries are distinct
		    			// even though the user and object fields are reused.
		    			user=new User();
		    			object=(JSONObject) array.get(i);
				        String imagePath=object.getString("avatar");
				        String nickname=object.getString("nickname");
				        String realname=object.getString("realname");
				        String user_lv_name=object.getString("user_lv_name");
				        user.setNickname(nickname);
				        // The avatar value is URL-decoded as UTF-8 before it is stored, so the
				        // grid receives the decoded path.
				        user.setAvatar( URLDecoder.decode(imagePath, "utf-8"));
				        System.out.println(URLDecoder.decode(imagePath, "utf-8"));
				        user.setRealname(realname);
				        user.setUser_lv_name(user_lv_name);
				        list.add(user);
					}
		    		MyBlackGridAdapter adapter=new MyBlackGridAdapter(MyBlackListActivity.this, list, views.my_black_list_grid);
		    		views.my_black_list_grid.setAdapter(adapter);
		    	}
		      } catch (Exception e) {
		          e.printStackTrace();
		      }
		  }
		  
		  /**
		   * Covers network failures; no retry is made and the grid stays empty.
		   */
		  @InjectHttpErr
		  private void err(ResponseEntity entry) {
		      dialogHelper.dismissProcessDialog();
		      System.out.println("err");
		      Log.e("json", entry.toString());
		      Toast.makeText(MyBlackListActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
		  }
		ArrayList<ColEntity> list;
		ColAdapter adapter ;
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		/**
		 * Only the back image is bound to this handler, through the InjectBinder on iv_left_btn;
		 * any other id falls through to default and does nothing.
		 */
		public void onClick(View view){
			switch (view.getId()) {
			case R.id.iv_left_btn:
				finish();
				break;

			default:
				break;
			}
		}
		
		class Views{
			GridView my_black_list_grid;
			@InjectBinder(listeners = OnClick.class, method = "onClick")
			ImageView iv_left_btn;
		}
		
}
