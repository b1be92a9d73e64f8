/*
 * Turns URL-encoded JSON server responses into the app's entity objects: theme pages with their
 * rows and poster info, one theme's detail with its images, and comment lists. Each parser
 * URL-decodes the text as UTF-8 and parses it, then walks nested objects, several of which are
 * held as text and parsed a second time. Each parser appends into the list the caller passes in,
 * or into a new one when that is null, and returns it; an empty nested object returns null
 * instead. A parse failure is printed and swallowed, so callers get back whatever was appended
 * before it. Four small getters wrap single lookups with fallback values.
 */
package com.bm.pleaseservice.utils;

import com.bm.pleaseservice.entity.CommentEntity;
import com.bm.pleaseservice.entity.ImagesEntity;
import com.bm.pleaseservice.entity.ThemeDataEntity;
import com.bm.pleaseservice.entity.ThemeDataListEntity;
import com.bm.pleaseservice.entity.ThemeUserInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONTool {

    /**
     * Returns the string under the key, or "" when the key is missing or the lookup throws; the
     * stack trace is printed and nothing is rethrown.
     */
    public static String getString(JSONObject obj, String lable) {
        String result = "";
        try {
            result = obj.getString(lable);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same pattern as getString, but the fallback is null, so unboxing the result into an int
     * throws NullPointerException when the key is absent.
     */
    public static Integer getInt(JSONObject obj, String lable) {
    	Integer result = null;
        try {
            result = obj.getInt(lable);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns null, not an empty array, when the key is missing or holds no array.
     */
    public static JSONArray getJsonArray(JSONObject obj, String lable) {
    	JSONArray result = null;
        try {
            result = obj.getJSONArray(lable);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * Returns null when the key is missing or holds no object; errors are only printed.
     */
    public static JSONObject getJsonObject(JSONObject obj, String lable) {
    	JSONObject result = null;
        try {
            result = obj.getJSONObject(lable);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }
    
	/**
	 * Parses one page of a theme list into a single ThemeDataEntity holding pageCount and the
	 * rows, and appends it to themeData. Expected nesting: the top object has "data" text holding
	 * "content" and "pageCount"; "content" text holds a "data" array of rows; each row has a
	 * "user_info" text.
	 */
	public static List<ThemeDataEntity> getThemeDataByJson(String jsonData, List<ThemeDataEntity> themeData,List<ThemeDataListEntity> themeDataList,ThemeUserInfoEntity userInfoList) 
	{
		// A null list is replaced with a new one, so the caller must use the returned reference to
		// see the result.
		if(themeData==null) 
		{
			themeData = new ArrayList<ThemeDataEntity>();
		}
		try 
		{
			// URLDecoder turns %XX escapes into UTF-8 characters and '+' into a space before the
			// JSON is parsed; malformed escapes throw and end in the catch.
			JSONObject jsonObject = new JSONObject(java.net.URLDecoder.decode(jsonData, "utf-8"));
			String str = jsonObject.getString("data");
			// A missing "data" key has already thrown in getString and gone to the catch; only an
			// empty string reaches this early return, with the list unchanged.
			if (str == null || "".equals(str)) 
			{
				return themeData;
			}
			JSONObject jsonStr = new JSONObject(str);
			
			String content = jsonStr.getString("content");
			if (content.equals("") || content == null) {
				return themeData; 
			}
			JSONObject jsonContent = new JSONObject(content);

			// An empty content object "{}" returns null rather than the list, so callers must
			// check for null.
			if (jsonContent == null || jsonContent.length() <= 0) {
				return null;
			}
			
			// Created before the loop but added only after it finishes, so a failure in any row
			// leaves themeData without this page.
			ThemeDataEntity themeDataEntity = new ThemeDataEntity();
			JSONArray arrayData = jsonContent.getJSONArray("data");
			List<ThemeDataListEntity> themeDataList1 = new ArrayList<ThemeDataListEntity>();
			// Each row must carry every key read below; one missing key throws and drops the whole
			// page.
			for (int i = 0; i < arrayData.length(); i++) 
			{
				ThemeDataListEntity themeDataListEntity = new ThemeDataListEntity();
				JSONObject jsonDataList = arrayData.getJSONObject(i);
				String userInfo = jsonDataList.getString("user_info");
				// A fresh user-info entity per row; when user_info is "" it stays blank rather
				// than null and is still attached to the row.
				ThemeUserInfoEntity themeUserInfoEntity = new ThemeUserInfoEntity();
				if (!userInfo.equals("") &&!(userInfo==null)) {
					
					JSONObject jsonUserInfo = new JSONObject(userInfo);
					String constellation = jsonUserInfo.getString("constellation");
					String user_lv_name = jsonUserInfo.getString("user_lv_name");
					String realname = jsonUserInfo.getString("realname");
					String avatar = jsonUserInfo.getString("avatar");
					
					String nickname = jsonUserInfo.getString("nickname");
					String age = jsonUserInfo.getString("age");
					String username = jsonUserInfo.getString("username");
					String userid = jsonUserInfo.getString("userid");
					themeUserInfoEntity.setConstellation(constellation);
					themeUserInfoEntity.setUser_lv_name(user_lv_name);
					themeUserInfoEntity.setRealname(realname);
					themeUserInfoEntity.setAvatar(avatar);
					themeUserInfoEntity.setNickname(nickname);
					themeUserInfoEntity.setAge(age);
					themeUserInfoEntity.setUsername(username);
					themeUserInfoEntity.setUserid(userid);
			
		}
				String pay_amount = jsonDataList.getString("pay_amount"); 
				String maplat = jsonDataList.getString("maplat");
				String city_name = jsonDataList.getString("city_name");
				String click_view = jsonDataList.getString("click_view");
				String cost_type = jsonDataList.getString("cost_type");
				String number = jsonDataList.getString("number");
				String serve_time = jsonDataList.getString("serve_time");
				String theme_id = jsonDataList.getString("theme_id");
				String apply_num = jsonDataList.getString("apply_num");
				String adress = jsonDataList.getString("adress");
				String item_id = jsonDataList.getString("item_id");
				String name = jsonDataList.getString("name");
				String is_pay_amount = jsonDataList.getString("is_pay_amount");
				String comment_num = jsonDataList.getString("comment_num");
				String gender = jsonDataList.getString("gender");
				String user_id = jsonDataList.getString("user_id");
				String maplng = jsonDataList.getString("maplng");
				themeDataListEntity.setInfoEntities(themeUserInfoEntity);
				themeDataListEntity.setPay_amount(pay_amount);
				themeDataListEntity.setMaplat(maplat);
				themeDataListEntity.setCity_name(city_name);
				themeDataListEntity.setClick_view(click_view);
				themeDataListEntity.setCost_type(cost_type);
				themeDataListEntity.setNumber(number);
				themeDataListEntity.setServe_time(serve_time);
				themeDataListEntity.setTheme_id(theme_id);
				themeDataListEntity.setApply_num(apply_num);
				themeDataListEntity.setAdress(adress);
				themeDataListEntity.setItem_id(item_id);
				themeDataListEntity.setName(name);
				themeDataListEntity.setIs_pay_amount(is_pay_amount);
				themeDataListEntity.setComment_num(comment_num);
				themeDataListEntity.setGender(gender);
				themeDataListEntity.setUser_id(user_id);
				themeDataListEntity.setMaplng(maplng);
				themeDataList1.add(themeDataListEntity);
			}
			
			
			
			
			// pageCount comes from the object parsed from "data", one level above the rows inside
			// "content".
			String pageCount = jsonStr.getString("pageCount");
			
			themeDataEntity.setPageCount(pageCount);
			themeDataEntity.setThemeDataListEntities(themeDataList1);
			// A call that gets this far appends exactly one entry, so passing the same list across
			// calls collects one entry per page.
			themeData.add(themeDataEntity);

		}
		catch (Exception e) 
		{
			// Because the only add is the last step in the try, the list comes back as it was
			// before this call.
			e.printStackTrace();
		}
		return themeData;
	}	
	/**
	 * Same parsing path as getThemeDataByJson, also reading the row keys type, publish_status,
	 * distance and offer_time. Unlike that method, a row whose user_info is empty gets a null
	 * user-info entity instead of a blank one.
	 */
	public static List<ThemeDataEntity> getThemeNBDataByJson(String jsonData, List<ThemeDataEntity> themeData,List<ThemeDataListEntity> themeDataList,List<ThemeUserInfoEntity> userInfoList) 
	{
		if(themeData==null) 
		{
			themeData = new ArrayList<ThemeDataEntity>();
		}
		try 
		{
			JSONObject jsonObject = new JSONObject(java.net.URLDecoder.decode(jsonData, "utf-8"));
			String str = jsonObject.getString("data");
			if (str == null || "".equals(str)) 
			{
				return themeData;
			}
			JSONObject jsonStr = new JSONObject(str);
			
			String content = jsonStr.getString("content");
			if (content.equals("") || content == null) {
				return themeData; 
			}
			JSONObject jsonContent = new JSONObject(content);

			if (jsonContent == null || jsonContent.length() <= 0) {
				return null;
			}
			
			ThemeDataEntity themeDataEntity = new ThemeDataEntity();
			JSONArray arrayData = jsonContent.getJSONArray("data");
			List<ThemeDataListEntity> themeDataList1 = new ArrayList<ThemeDataListEntity>();
			ThemeUserInfoEntity themeUserInfoEntity = null;
			for (int i = 0; i < arrayData.length(); i++) 
			{
				ThemeDataListEntity themeDataListEntity = new ThemeDataListEntity();
				JSONObject jsonDataList = arrayData.getJSONObject(i);
				String userInfo = jsonDataList.getString("user_info");
				themeUserInfoEntity = null;// 空的user_info不沿用上一条的
				List<ThemeUserInfoEntity> userInfoList1 = new ArrayList<ThemeUserInfoEntity>();
				if (!userInfo.equals("") &&!(userInfo==null)) {
					// The entity is created only when user_info is non-empty, so readers of the
					// row must handle null.
					themeUserInfoEntity = new ThemeUserInfoEntity();
					JSONObject jsonUserInfo = new JSONObject(userInfo);
					String constellation = jsonUserInfo.getString("constellation");
					String user_lv_name = jsonUserInfo.getString("user_lv_name");
					String realname = jsonUserInfo.getString("realname");
					String avatar = jsonUserInfo.getString("avatar");
					
					String nickname = jsonUserInfo.getString("nickname");
					String age = jsonUserInfo.getString("age");
					String username = jsonUserInfo.getString("username");
					String userid = jsonUserInfo.getString("userid");
					themeUserInfoEntity.setConstellation(constellation);
					themeUserInfoEntity.setUser_lv_name(user_lv_name);
					themeUserInfoEntity.setRealname(realname);
					themeUserInfoEntity.setAvatar(avatar);
					themeUserInfoEntity.setNickname(nickname);
					themeUserInfoEntity.setAge(age);
					themeUserInfoEntity.setUsername(username);
					themeUserInfoEntity.setUserid(userid);
					userInfoList1.add(themeUserInfoEntity);
			
		}
				String pay_amount = jsonDataList.getString("pay_amount"); 
				String maplat = jsonDataList.getString("maplat");
				String city_name = jsonDataList.getString("city_name");
				String click_view = jsonDataList.getString("click_view");
				String cost_type = jsonDataList.getString("cost_type");
				String number = jsonDataList.getString("number");
				String type = jsonDataList.getString("type");
				String publish_status = jsonDataList.getString("publish_status");
				String serve_time = jsonDataList.getString("serve_time");
				String theme_id = jsonDataList.getString("theme_id");
				String distance = jsonDataList.getString("distance");
				String apply_num = jsonDataList.getString("apply_num");
				String adress = jsonDataList.getString("adress");
				String item_id = jsonDataList.getString("item_id");
				String name = jsonDataList.getString("name");
				String comment_num = jsonDataList.getString("comment_num");
				String gender = jsonDataList.getString("gender");
				String user_id = jsonDataList.getString("user_id");
				String maplng = jsonDataList.getString("maplng");
				String offer_time = jsonDataList.getString("offer_time");
				themeDataListEntity.setInfoEntities(themeUserInfoEntity);
				themeDataListEntity.setPay_amount(pay_amount);
				themeDataListEntity.setMaplat(maplat);
				themeDataListEntity.setCity_name(city_name);
				themeDataListEntity.setClick_view(click_view);
				themeDataListEntity.setCost_type(cost_type);
				themeDataListEntity.setNumber(number);
				themeDataListEntity.setType(type);
				themeDataListEntity.setDistance(distance);
				themeDataListEntity.setPublish_status(publish_status);
				themeDataListEntity.setServe_time(serve_time);
				themeDataListEntity.setTheme_id(theme_id);
				themeDataListEntity.setApply_num(apply_num);
				themeDataListEntity.setAdress(adress);
				themeDataListEntity.setItem_id(item_id);
				themeDataListEntity.setName(name);
				themeDataListEntity.setComment_num(comment_num);
				themeDataListEntity.setGender(gender);
				themeDataListEntity.setUser_id(user_id);
				themeDataListEntity.setMaplng(maplng);
				themeDataList1.add(themeDataListEntity);
				// Set after the row was added; the list holds the same object, so the value still
				// appears in the result.
				themeDataListEntity.setOffer_time(offer_time);
			}
			
			
			
			// A missing pageCount throws after all rows were parsed and the page is not appended.
			String pageCount = jsonStr.getString("pageCount");
			
			themeDataEntity.setPageCount(pageCount);
			themeDataEntity.setThemeDataListEntities(themeDataList1);
			themeData.add(themeDataEntity);

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return themeData;
	}	
	
	/**
	 * Parses one theme's detail, where "data" decodes to a single row object rather than a list,
	 * and appends one ThemeDataListEntity carrying the poster info, the image list and fields such
	 * as phone and payment. It returns the passed list, or a new one when that is null.
	 */
	public static List<ThemeDataListEntity> getThemeDataListByJson(String jsonData, List<ThemeDataListEntity> themeDataList,List<ThemeUserInfoEntity> userInfoList,List<ImagesEntity> imageList) 
	{
		if(themeDataList==null) 
		{
			themeDataList = new ArrayList<ThemeDataListEntity>();
		}
		// Declared outside the try and left null when user_info is empty, so the row then gets a
		// null user-info entity.
		ThemeUserInfoEntity themeUserInfoEntity = null;
		try 
		{
			JSONObject jsonObject = new JSONObject(java.net.URLDecoder.decode(jsonData, "utf-8"));
			String str = jsonObject.getString("data");
			if (str == null || "".equals(str)) 
			{
				return themeDataList;
			}
			JSONObject jsonDataList = new JSONObject(str);
			
			// An empty "{}" detail object returns null instead of the list.
			if (jsonDataList == null || jsonDataList.length() <= 0) {
				return null;
			}
				ThemeDataListEntity themeDataListEntity = new ThemeDataListEntity();
				String userInfo = jsonDataList.getString("user_info");
				List<ThemeUserInfoEntity> userInfoList1 = new ArrayList<ThemeUserInfoEntity>();
				if (!userInfo.equals("") &&!(userInfo==null)) {
					themeUserInfoEntity = new ThemeUserInfoEntity();
					JSONObject jsonUserInfo = new JSONObject(userInfo);
					String constellation = jsonUserInfo.getString("constellation");
					String user_lv_name = jsonUserInfo.getString("user_lv_name");
					String realname = jsonUserInfo.getString("realname");
					String avatar = jsonUserInfo.getString("avatar");
					String username = jsonUserInfo.getString("username");
					String nickname = jsonUserInfo.getString("nickname");
					String age = jsonUserInfo.getString("age");
					String userid = jsonUserInfo.getString("userid");
					themeUserInfoEntity.setConstellation(constellation);
					themeUserInfoEntity.setUser_lv_name(user_lv_name);
					themeUserInfoEntity.setRealname(realname);
					themeUserInfoEntity.setAvatar(avatar);
					themeUserInfoEntity.setNickname(nickname);
					themeUserInfoEntity.setUsername(username);
					themeUserInfoEntity.setAge(age);
					themeUserInfoEntity.setUserid(userid);
					userInfoList1.add(themeUserInfoEntity);
				}
				// imgs is first read as text only to test it for "", then the same key is read
				// again as an array of objects, each giving one "image" string.
				String imgs = jsonDataList.getString("imgs");
				List<ImagesEntity> imageList1 = new ArrayList<ImagesEntity>();
				if (!imgs.equals("") &&!(imgs==null)) {
				JSONArray arrayImages = jsonDataList.getJSONArray("imgs");
				for (int i = 0; i < arrayImages.length();i++) 
				{
					ImagesEntity imagesEntity = new ImagesEntity();
					JSONObject jsonImages = arrayImages.getJSONObject(i);
					String image =jsonImages.getString("image");
					imagesEntity.setImage(image);
					imageList1.add(imagesEntity);
				}
			}
				// Every key from here on must be present; one missing key throws after the images
				// were parsed, and nothing is appended.
				String pay_amount = jsonDataList.getString("pay_amount"); 
				String city_name = jsonDataList.getString("city_name");
				String maplat = jsonDataList.getString("maplat");
				String phone = jsonDataList.getString("phone");
				String payment = jsonDataList.getString("payment");
				String click_view = jsonDataList.getString("click_view");
				String cost_type = jsonDataList.getString("cost_type");
				String number = jsonDataList.getString("number");
				String phone_status = jsonDataList.getString("phone_status");
				String serve_time = jsonDataList.getString("serve_time");
				String theme_id = jsonDataList.getString("theme_id");
				String adress = jsonDataList.getString("adress");
				String distance = jsonDataList.getString("distance");
				String name = jsonDataList.getString("name");
				String gender = jsonDataList.getString("gender");
				String user_id = jsonDataList.getString("user_id");
				String relname_status = jsonDataList.getString("relname_status");
				String maplng = jsonDataList.getString("maplng");
				String relname = jsonDataList.getString("relname");
				String is_apply = jsonDataList.getString("is_apply");
				String offer_time = jsonDataList.getString("offer_time");
				String note = jsonDataList.getString("note");
				
				themeDataListEntity.setPhone(phone);
				themeDataListEntity.setPhone_status(phone_status);
				themeDataListEntity.setRelname_status(relname_status);
				themeDataListEntity.setRelname(relname);
				themeDataListEntity.setIs_apply(is_apply);
				themeDataListEntity.setOffer_time(offer_time);
				themeDataListEntity.setInfoEntities(themeUserInfoEntity);
				themeDataListEntity.setPay_amount(pay_amount);
				themeDataListEntity.setMaplat(maplat);
				themeDataListEntity.setCity_name(city_name);
				themeDataListEntity.setPayment(payment);
				themeDataListEntity.setClick_view(click_view);
				themeDataListEntity.setCost_type(cost_type);
				themeDataListEntity.setNumber(number);
				themeDataListEntity.setServe_time(serve_time);
				themeDataListEntity.setTheme_id(theme_id);
				themeDataListEntity.setDistance(distance);
				themeDataListEntity.setAdress(adress);
				themeDataListEntity.setImgs(imageList1);
				themeDataListEntity.setName(name);
				themeDataListEntity.setGender(gender);
				themeDataListEntity.setNote(note);
				themeDataListEntity.setUser_id(user_id);
				themeDataListEntity.setMaplng(maplng);
				// The only add, as the last step, so on any failure the list comes back unchanged.
				themeDataList.add(themeDataListEntity);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return themeDataList;
	}	
	/**
	 * Parses a comment page: "data" text decodes to an object with a "list" object whose "data"
	 * array holds the comments, and one CommentEntity per element is appended to commonlist.
	 */
	public static List<CommentEntity> getCommonListByJson(String jsonData, List<CommentEntity> commonlist) 
	{
		if(commonlist==null) 
		{
			commonlist = new ArrayList<CommentEntity>();
		}
		try 
		{
			JSONObject jsonObject = new JSONObject(java.net.URLDecoder.decode(jsonData, "utf-8"));
			String str = jsonObject.getString("data");
			if (str == null || "".equals(str)) 
			{
				return commonlist;
			}
			JSONObject jsonStr = new JSONObject(str);
			// An empty "{}" object returns null.
			if (jsonStr == null || jsonStr.length() <= 0) {
				return commonlist = null;
			}
			if (jsonStr == null || jsonStr.length() <= 0) {
				return null;
			}
			// A missing "list" or "data" key throws here, before any comment is appended.
			JSONObject jsList = jsonStr.getJSONObject("list");
			JSONArray arrayData = jsList.getJSONArray("data");
			// Writes the raw comment array to standard output on every call.
			System.out.println(arrayData.toString());
			for (int i = 0; i < arrayData.length(); i++) 
			{
				CommentEntity commentEntity = new CommentEntity();
				JSONObject jsonDataList = arrayData.getJSONObject(i);
				String comment_id = jsonDataList.getString("comment_id");
				String parent_id = jsonDataList.getString("parent_id");
				String user_id = jsonDataList.getString("user_id");
				String ctime = jsonDataList.getString("ctime");
				String content = jsonDataList.getString("content");
				String username = jsonDataList.getString("username");
				String avatar = jsonDataList.getString("avatar");
				
				commentEntity.setComment_id(comment_id);
				commentEntity.setParent_id(parent_id);
				commentEntity.setUser_id(user_id);
				commentEntity.setCtime(ctime);
				commentEntity.setContent(content);
				commentEntity.setUsername(username);
				commentEntity.setAvatar(avatar);
				commentEntity.nickname = jsonDataList.getString("nickname");
				// Unlike the theme parsers, comments are appended one at a time, so a failure
				// partway keeps the earlier ones: if the third comment lacks "nickname", the first
				// two stay in the list.
				commonlist.add(commentEntity);
			}
		}
		catch (Exception e) 
		{
			// The caller receives the list with whatever comments were added before the failure.
			e.printStackTrace();
		}
		return commonlist;
	}
	
}
