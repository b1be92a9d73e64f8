/*
 * Base class for the app's screens. It supplies a shared header layout whose views are injected
 * into viewBase, helpers that show, hide and fill parts of that header, and common lifecycle
 * hooks. Subclasses declare their own layout with a parent container and call these helpers from
 * their init methods. Every header view with a bound click listener calls headClick by name, which
 * subclasses override. Each instance registers with AppManager on init and is removed on destroy,
 * and resume and pause are reported to the chat and push SDKs.
 */
package com.bm.pleaseservice.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.AppManager;
import com.easemob.chat.EMChatManager;

/**
 * Declares act_base as the parent layout; a subclass's InjectLayer names a container inside it,
 * such as fl_contain.
 */
@InjectPLayer(R.layout.act_base)
public class BaseActivity extends FragmentActivity {

    @InjectAll
    ViewBase viewBase;

    /**
     * Fields are matched to views by name; every annotated field sends its clicks to headClick,
     * which resolves to a subclass override when one exists.
     */
    public class ViewBase {
        RelativeLayout rl_top;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public TextView tv_top_title;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public TextView tv_right_btn;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public TextView tv_left_title;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_right_btn;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_right_other_btn;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_left_btn;

        LinearLayout layout_search;

        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_search_bg;
        /**
         * The search field has no click binding, so taps on it never reach headClick.
         */
        EditText iv_search_edit;

        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_name;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_city;

        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_collect;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_share;

        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_search;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        public ImageView iv_screen;

    }

    /**
     * The String overload shows text as given; the int overload below is treated by
     * TextView.setText as a string resource id.
     */
    protected void showTopTitle(String msg) {
        viewBase.tv_top_title.setVisibility(View.VISIBLE);
        viewBase.tv_top_title.setText(msg);
    }

    protected void showTopTitle(int msg) {
        viewBase.tv_top_title.setVisibility(View.VISIBLE);
        viewBase.tv_top_title.setText(msg);
    }

    protected void hideTopTitle() {
        viewBase.tv_top_title.setVisibility(View.GONE);
    }

    protected void showRightImg() {
        viewBase.iv_right_btn.setVisibility(View.VISIBLE);
    }

    protected void showRightImg(int res) {
        viewBase.iv_right_btn.setVisibility(View.VISIBLE);
        viewBase.iv_right_btn.setImageResource(res);
    }

    protected void hideRightImg() {
        viewBase.iv_right_btn.setVisibility(View.GONE);
    }

    protected void showRightText() {
        viewBase.tv_right_btn.setVisibility(View.VISIBLE);
    }

    protected void showRightText(int res) {
        viewBase.tv_right_btn.setVisibility(View.VISIBLE);
        viewBase.tv_right_btn.setText(res);
    }

    protected void showRightText(String s) {
        viewBase.tv_right_btn.setVisibility(View.VISIBLE);
        viewBase.tv_right_btn.setText(s);
    }

    /**
     * Expects a color value, not a color resource id, because it is passed straight to
     * setTextColor.
     */
    protected void setRightTextColor(int res) {
        viewBase.tv_right_btn.setTextColor(res);
    }

    protected void hideRightText() {
        viewBase.tv_right_btn.setVisibility(View.GONE);
    }

    protected void showLeftImg() {
        viewBase.iv_left_btn.setVisibility(View.VISIBLE);
    }

    protected void showLeftText(int res) {
        viewBase.tv_left_title.setVisibility(View.VISIBLE);
        viewBase.tv_left_title.setText(res);
    }

    protected void showLeftText(String text) {
        viewBase.tv_left_title.setVisibility(View.VISIBLE);
        viewBase.tv_left_title.setText(text);
    }

    protected void hideLeftText() {
        viewBase.tv_left_title.setVisibility(View.GONE);
    }

    protected void showRightOtherImg() {
        viewBase.iv_right_other_btn.setVisibility(View.VISIBLE);
    }


    protected void showRightOtherImg(int res) {
        viewBase.iv_right_other_btn.setVisibility(View.VISIBLE);
        viewBase.iv_right_other_btn.setImageResource(res);
    }

    protected void hideRightOtherImg() {
        viewBase.iv_right_other_btn.setVisibility(View.GONE);
    }

    protected void showLeftImg(int res) {
        viewBase.iv_left_btn.setVisibility(View.VISIBLE);
        viewBase.iv_left_btn.setImageResource(res);
    }

    protected void hideLeftImg() {
        viewBase.iv_left_btn.setVisibility(View.GONE);
    }

    /**
     * Filled with the display's pixel size in onDestroy.
     */
    protected int height;
    protected int width;


    /**
     * Only the back image is handled here, by closing the screen; other ids do nothing unless a
     * subclass overrides this method.
     */
    public void headClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_btn:
                finish();
                break;
        }
    }

    /**
     * Runs after injection and registers the screen with AppManager; onDestroy removes it again.
     */
    @InjectInit
    private void initBase() {
        AppManager.getAppManager().addActivity(this);
    }

    /**
     * Passing 0 for both animations turns off the transition when opening a screen; finish does
     * the same when closing.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Removes this screen from AppManager's registry and records the display width and height.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    /**
     * Tells the chat SDK the app is in the foreground and starts JPush's tracking, which onPause
     * ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EMChatManager.getInstance().activityResumed();
        JPushInterface.onResume(this);
    }
    /**
     * Hides the whole header bar, including every button in it.
     */
    protected void hideHead() {
        viewBase.rl_top.setVisibility(View.GONE);
    }
    protected void showLayoutSearch(){
        viewBase.layout_search.setVisibility(View.VISIBLE);
    }
    protected void showImageName(){
        viewBase.iv_name.setVisibility(View.VISIBLE);
    }
    protected void showImageCity(){
        viewBase.iv_city.setVisibility(View.VISIBLE);
    }
    protected void showImageCollect(){
        viewBase.iv_collect.setVisibility(View.VISIBLE);
    }
    protected void showImageShare(){
        viewBase.iv_share.setVisibility(View.VISIBLE);
    }
    protected void showImageSearch(){
        viewBase.iv_search.setVisibility(View.VISIBLE);
    }
    protected void showImageScreen(){
        viewBase.iv_screen.setVisibility(View.VISIBLE);
    }
    /**
     * Behaves the same as showLeftText(String).
     */
    protected void showLeftTitle(String msg) {
        viewBase.tv_left_title.setVisibility(View.VISIBLE);
        viewBase.tv_left_title.setText(msg);
    }
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(BaseActivity.this);
    }
}
