/*
 * Collects a real name, an ID number and an ID photo, then submits them for verification. The
 * photo comes from the camera or the gallery through showDialog and onActivityResult. It is scaled
 * and saved again by the PersonCenterActivity helpers and then sent by upLoadPhoto under request
 * key 1. A successful upload stores the returned URL in idimg and sets isImageUploaded. Tapping
 * the right header text runs checkInputInfo, which calls Certificate (key 0) only when both fields
 * are filled and the upload has succeeded. Both replies arrive in ok, which branches on
 * entry.getKey().
 */
package com.bm.pleaseservice.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bm.pleaseservice.utils.JSONTool;
import com.bm.pleaseservice.utils.Md5Tools;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.MDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证界面
 */
@InjectLayer(parent = R.id.fl_contain, value = R.layout.act_authentication)
public class AuthenticationActivity extends BaseActivity {

    /**
     * Injected by field name; it includes header views that also exist in BaseActivity.ViewBase,
     * so this screen can recolor them through its own fields.
     */
    @InjectAll
    Views views;
    private Bitmap bitmap;
    private Uri imageUri;
    private File outputFile;
    private Intent cropIntent;
    private ToastMgr toastMgr;
    private DialogHelper dialogHelper;
    String fileName;
    String filePath;
    private Intent intent;
    ProgressDialog proDialog;
    private MDialog dialog;
    private String name;
    private String id;
    /**
     * Set only by a successful key 1 reply in ok; checkInputInfo refuses to submit while it is
     * false.
     */
    private boolean isImageUploaded = false;
    private String idimg; // 上传后的身份证照片地址


    @InjectInit
    public void init() {
        initMenu();
    }

    private void initMenu() {
        // Created once and reused by cropImage, which sets its data and extras again on every
        // call.
        cropIntent = new Intent("com.android.camera.action.CROP");
        toastMgr = new ToastMgr(this);
        dialogHelper = new DialogHelper(this);
        createTempImageFile();
        showTopTitle(R.string.authentication);
        showRightText(R.string.common_ok);
        showLeftText(R.string.common_cancel);
        hideLeftImg();
        // The header colors are set after the texts are shown, overriding the base layout's colors
        // for this screen.
        views.tv_right_btn.setTextColor(Color.parseColor("#ff6720"));
        views.tv_left_title.setTextColor(Color.parseColor("#3e4450"));
        views.tv_top_title.setTextColor(Color.parseColor("#3e4450"));
    }

    /**
     * Overrides BaseActivity.headClick, so the base back-image case is not handled here; the left
     * text, labelled cancel, closes the screen instead.
     */
    @Override
    public void headClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_btn:
                checkInputInfo(views.et_name.getText().toString().trim(), views.et_id.getText().toString().trim());
                break;
            case R.id.tv_left_title:
                finish();
                break;
        }
    }

    /**
     * 创建临时文件
     */
    private void createTempImageFile() {
        // A fixed name in the external storage root; any leftover file is deleted and recreated
        // empty, imageUri points at it, and onDestroy removes it.
        outputFile = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");
        try {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
            imageUri = Uri.fromFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The upload placeholder and the change button open the same source chooser.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upload:
                showDialog();
                break;
            case R.id.btn_change:
                showDialog();
                break;
        }
    }

    /**
     * 检查输入的信息
     *
     */
    private void checkInputInfo(String name, String id) {
        // The caller trims both inputs, so whitespace-only text counts as empty. The checks run in
        // order (name, then ID, then photo), and the first failure shows its message and stops.
        if (name == null || name.length() <= 0) {
            toastMgr.display(R.string.authentication_error1, 2);
            return;
        }
        if (id == null || id.length() <= 0) {
            toastMgr.display(R.string.authentication_error2, 2);
            return;
        }
        if (!isImageUploaded) {
            toastMgr.display(R.string.authentication_error4, 2);
            return;
        }
        this.name = name;
        this.id = id;
        // The progress dialog is dismissed in ok or err when the verification reply arrives.
        dialogHelper.showProcessDialog();
        Certificate();
    }

    /**
     * 显示对话框
     */
    private void showDialog() {
        dialog = new MDialog(this);
        dialog.setTitle(R.string.authentication_msg1);
        dialog.setLeftButton(R.string.common_camera, true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    Toast.makeText(AuthenticationActivity.this, "请检查SD卡是否可用", Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is built from the current time and kept in the fileName field, because
                // the camera result carries no path and the RETURN_CAMERA branch rebuilds it from
                // this field.
                fileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                File pathdir = new File(Environment.getExternalStorageDirectory()
                        + "/DCIM/Camera");
                if (!pathdir.exists()) {
                    pathdir.mkdirs();
                }
                // EXTRA_OUTPUT makes the camera write the full photo to this file instead of
                // returning a thumbnail.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(pathdir, fileName)));
                startActivityForResult(intent,
                        RETURN_CAMERA);
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.common_photo, true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_PICK over the external images store lets the user choose an existing
                // photo; the chosen URI comes back in the result intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, RETURN_PHOTO);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Request codes that tell onActivityResult which started activity is replying.
     */
    static final int RETURN_PHOTO = 90;
    static final int RETURN_CAMERA = 91;
    static final int RETURN_CROP = 92;

    /**
     * 裁剪图片
     *
     * @param isFromCamera 图片来源
     * @param uri       图片URI路径
     * @param code      请求回调码
     */
    private void cropImage(boolean isFromCamera, Uri uri, int code) {
        // For camera images the temp file's imageUri is used and the uri argument is ignored.
        if (isFromCamera) {
            cropIntent.setDataAndType(imageUri, "image/*");
        } else {
            cropIntent.setDataAndType(uri, "image/*");
        }
        cropIntent.putExtra("scale", true);
        // aspectX aspectY 是宽高的比例
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // return-data asks the crop activity to put the cropped bitmap in the result extras rather
        // than write it to a file.
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("return-data", true);
        startActivityForResult(cropIntent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so nothing is uploaded and the previous state
        // stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RETURN_PHOTO:
                    try {
                        final Uri uri = data.getData();
                        // The gallery URI is turned into a file path, decoded with the bounds 300
                        // and 500, and saved again scaled; any exception on the way shows the
                        // unsupported-format toast and returns before uploading.
                        filePath = getImagePathFromUri(uri);
                        Bitmap bm = PersonCenterActivity.getBitmapFromUrl(filePath, 300, 500);
                        filePath = PersonCenterActivity.saveScalePhoto(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                        toastMgr.display("您选择的文件格式不支持", 2);
                        return;
                    }
                    break;
                case RETURN_CAMERA: // 关闭相机
                    // Rebuilds the path the camera was told to write to, using the fileName chosen
                    // when the camera was launched.
                    filePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + fileName;
                    Bitmap bm = PersonCenterActivity.getBitmapFromUrl(filePath, 300, 500);
                    filePath = PersonCenterActivity.saveScalePhoto(bm);
                    break;
            }
            if (filePath == null) { // 图片解不开
                toastMgr.display("您选择的文件格式不支持", 2);
                return;
            }
            // The upload starts as soon as an image is chosen; its key 1 reply swaps the
            // placeholder for the returned image.
            upLoadPhoto(new File(filePath));
        }
    }

    /**
     * Sends the name and ID stored by checkInputInfo together with the idimg URL from the earlier
     * upload.
     */
    private void Certificate() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String sign = "CasCertificate" + Md5Tools.MD5;
        params.put("app", "Cas");
        params.put("class", "Certificate");
        params.put("sign", Md5Tools.encryption(sign));
        params.put("userid", App.getLoginUser().getUserid() + "");
        params.put("realname", name);
        params.put("idcard", id);
        params.put("idimg", idimg);
        InternetConfig config = new InternetConfig();
        // Key 0 marks this reply so that ok treats it as the verification result.
        config.setKey(0);
        FastHttpHander.ajax(Md5Tools.url, params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        // Both dialogs are dismissed for either request key before the reply is parsed.
        proDialog.dismiss();
        dialogHelper.dismissProcessDialog();
        String result = entry.getContentAsString();
        JSONObject ob;
        try {
            ob = new JSONObject(result);
            int status = ob.getInt("status");
            String msg = ob.getString("msg");
            // A status of 0 means success; any other status shows the server's msg after the
            // failure prefix and leaves the screen open.
            if (status == 0) {
                switch (entry.getKey()) {
                    case 0:
                        toastMgr.display(R.string.authentication_msg, 2);
                        // Reports success to the calling screen before closing.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 1:
                        // The upload reply's data.avatar holds the stored image URL; it is shown
                        // in iv_show, the placeholder is hidden, and the preview layout with the
                        // change button appears.
                        JSONObject data = JSONTool.getJsonObject(ob, "data");
                        String url = JSONTool.getString(data, "avatar");
                        ImageLoader.getInstance().displayImage(url, views.iv_show);
                        views.iv_upload.setVisibility(View.GONE);
                        views.ll_img.setVisibility(View.VISIBLE);
                        isImageUploaded = true;
                        // This URL is what Certificate later sends as idimg.
                        idimg = url;
                        break;
                }
            } else {
                toastMgr.display("认证失败" + msg, 2);
                System.out.println(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles network failure for both the upload and the verification request.
     */
    @InjectHttpErr
    private void err(ResponseEntity entry) {
        proDialog.dismiss();
        dialogHelper.dismissProcessDialog();
        Log.e("json", entry.toString());
        toastMgr.display(R.string.network_error, 2);
    }

    /**
     * Each field is bound to the view with the same id; the listed listeners call headClick or
     * onClick by name.
     */
    class Views {

        @InjectBinder(listeners = OnClick.class, method = "headClick")
        TextView tv_left_title;
        @InjectBinder(listeners = OnClick.class, method = "headClick")
        TextView tv_right_btn;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        ImageView iv_upload;
        @InjectBinder(listeners = OnClick.class, method = "onClick")
        Button btn_change;
        LinearLayout ll_img;
        EditText et_name;
        EditText et_id;
        ImageView iv_show;
        TextView tv_top_title;
    }

    /**
     * Removes the temp file that createTempImageFile made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * 上传头像方法
     *
     */
    private void upLoadPhoto(File file) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        InternetConfig config = new InternetConfig();
        // Key 1 routes the reply to the upload branch of ok; the image goes as the multipart part
        // "avatar".
        config.setKey(1);
        files.put("avatar", file);
        String sign = "CasUploadImage" + Md5Tools.MD5;
        params.put("app", "Cas");
        params.put("class", "UploadImage");
        params.put("action", "1");
        params.put("sign", Md5Tools.encryption(sign));
        params.put("user_id", App.getLoginUser().getUserid() + "");
        FastHttpHander.ajaxForm(Md5Tools.url, params, files, config, this);
        // The dialog is created after the request is queued and is dismissed in ok or err.
        proDialog = ProgressDialog.show(this, null,"正在上传图片请稍候");
    }

    /**
     * Converts a gallery URI into a file path. A content URI is looked up in MediaStore's DATA
     * column; a file URI is used directly after stripping the scheme. Either way "/mnt" is
     * prefixed when the path starts with neither "/storage" nor "/mnt". Any other scheme, a null
     * URI or an empty cursor gives null.
     */
    public String getImagePathFromUri(Uri fileUrl) {
        String fileName = null;
        Uri filePathUri = fileUrl;
        if (fileUrl != null) {
            if (fileUrl.getScheme().toString().compareTo("content") == 0) {
                // content://开头的uri
                Cursor cursor = getContentResolver().query(fileUrl, null, null,
                        null, null);
                // When the query returns no row, fileName stays null.
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    fileName = cursor.getString(column_index); // 取出文件路径
                    if (!fileName.startsWith("/storage")
                            && !fileName.startsWith("/mnt")) {
                        // 检查是否有”/mnt“前缀
                        fileName = "/mnt" + fileName;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else if (fileUrl.getScheme().compareTo("file") == 0) {
                // file:///开头的uri
                fileName = filePathUri.toString();
                // Overwrites the value just assigned with the scheme stripped.
                fileName = filePathUri.toString().replace("file://", "");
                // 替换file://
                int index = fileName.indexOf("/sdcard");
                if (index != -1 && !fileName.startsWith("/storage")) {
                    fileName = fileName.substring(index);
                }
                if (!fileName.startsWith("/mnt") && !fileName.startsWith("/storage")) {
                    // 加上"/mnt"头
                    fileName = "/mnt" + fileName;
                }
            }
        }
        return fileName;
    }
}
