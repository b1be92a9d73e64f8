/*
 * Builds a request form screen: the injection library binds views from the inflated layout, then
 * initMenu sets the window mode, orientation and a picture grid whose first tile opens the
 * gallery. onClick routes taps by view id to a date/hour/minute picker, a reused 0–99 count
 * picker, a phone edit toggle, and a map activity started through the host activity.
 * onActivityResult appends picked pictures to imageItem, the list shared with the grid adapter,
 * and swaps the map row for a filled, disabled text field. setContext must be given an FbActivity3
 * before the map row is tapped.
 */
package com.bm.pleaseservice.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.util.Handler_Inject;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.activity.FbActivity3;
import com.bm.pleaseservice.activity.GaoDeMapActivity;
import com.bm.pleaseservice.utils.ToastMgr;
import com.bm.pleaseservice.view.DialogPicker;
import com.bm.pleaseservice.view.DialogPickerThree;
import com.bm.pleaseservice.view.MDialog;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

public class NeedFragment extends Fragment {

	private Context context;
	private ToastMgr toastMgr;
	private DialogPicker dp;
	private DialogPickerThree dpt;
	private MDialog tdialog;
	private MDialog pdialog;
	private View mPicker;
	private SimpleAdapter simpleAdapter;
	/**
	 * Backing list of the grid adapter; index 0 holds the add-picture tile, which no click path
	 * removes, and later entries are picked pictures in the order added.
	 */
	private ArrayList<HashMap<String, Object>> imageItem;
	private Bitmap bmp;
	/**
	 * Request code for the gallery pick, matched in onActivityResult.
	 */
	private final int IMAGE_OPEN = 1;
	private View rootview;
	/**
	 * Labels for the count picker, filled with 0 to 99 only when dp is first created, so later
	 * taps do not append duplicates.
	 */
	private ArrayList<String> data = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater
				.inflate(R.layout.fragment_need, container, false);
		// Binds the Views fields and their click listeners from rootview; the annotations name
		// onClick as the handler.
		Handler_Inject.injectFragment(this, rootview);
		return rootview;
	}

	@SuppressWarnings("unused")
	class Views {

		@InjectBinder(listeners = OnClick.class, method = "onClick")
		LinearLayout layout_select_time, layout_select_num,
				layout_editText_02_need, layout_fee;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		EditText editText_01, editText_02, editText_03;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView revise_phone_need;
		@InjectBinder(listeners = OnClick.class, method = "onClick")
		TextView txt_recharge_need;

		TextView txt_phone_need, txt_gold;
		EditText editText_04;
		GridView image_grid_need;
	}

	@InjectAll
	Views views;

	@InjectInit
	public void init() {
		initMenu();
	}

	/**
	 * Must receive the host FbActivity3; onClick casts it to start the map activity, so a null or
	 * other context fails there.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	private void initMenu() {

		// Pan mode keeps a focused field visible above the keyboard without resizing the layout.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		toastMgr = new ToastMgr(getActivity());

		if ("约会".equals("约会")) {
			views.layout_fee.setVisibility(View.VISIBLE);
		}

		bmp = BitmapFactory.decodeResource(getResources(),
				com.bm.pleaseservice.R.drawable.gridview_addpic);
		// The grid starts with one entry, the add tile, so the first picked picture lands at
		// position 1.
		imageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemImage", bmp);
		imageItem.add(map);
		simpleAdapter = new SimpleAdapter(getActivity(), imageItem,
				com.bm.pleaseservice.R.layout.item_grid_addpic, new String[] { "itemImage" },
				new int[] { com.bm.pleaseservice.R.id.imageView });
		// Returns true only for an ImageView with a Bitmap; false leaves binding to
		// SimpleAdapter's default handling.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean flag = false;
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap((Bitmap) data);
					flag = true;
				}
				return flag;
			}
		});
		views.image_grid_need.setAdapter(simpleAdapter);
		views.image_grid_need.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// Nine entries mean the add tile plus eight pictures; at that size every tap, even
				// on a picture, only shows the full message.
				if (imageItem.size() == 9) {
					toastMgr.display("图片数8张已满", 2);
				} else if (position == 0) {
					toastMgr.display("添加图片", 2);
					// The chosen image comes back through onActivityResult with IMAGE_OPEN.
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent,IMAGE_OPEN);
				} else {

					// Any other position is a picture; with the tile and two pictures, tapping
					// position 2 offers to remove the second picture and the toast reports 3,
					// since position + 1 counts the tile.
					dialog(position);
					toastMgr.display("点击第" + (position + 1) + "张图片", 2);
				}
			}
		});
	}

	protected void dialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认移除已添加图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes by the index captured when the dialog opened;
						// notifyDataSetChanged redraws the grid from imageItem.
						imageItem.remove(position);
						simpleAdapter.notifyDataSetChanged();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case com.bm.pleaseservice.R.id.layout_select_time:

			// A new picker and dialog are built on each tap, so no earlier selection carries over;
			// confirming only prints the three selections.
			dpt = (DialogPickerThree) LayoutInflater.from(getActivity())
					.inflate(com.bm.pleaseservice.R.layout.linear_dialog_picker_three, null)
					.findViewById(com.bm.pleaseservice.R.id.dialog_picker_three);
			dpt.setFirstData(DialogPickerThree.getDates(), 1);
			dpt.setSecondData(DialogPickerThree.getHours(), 1);
			dpt.setThirdData(DialogPickerThree.getMinues(), 30);
			pdialog = new MDialog(getActivity());
			pdialog.setView(dpt);
			pdialog.enlargeWidth();

			pdialog.setLeftButton(com.bm.pleaseservice.R.string.common_ok, true,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							System.out.println(dpt.getFirstSelected() + "/"
									+ dpt.getSecondSelected() + "/"
									+ dpt.getThirdSelected());
							pdialog.dismiss();
						}
					});

			pdialog.show();
			break;
		case com.bm.pleaseservice.R.id.layout_select_num:
			// The count picker, its data and its dialog are built once and reused, so the last
			// selection stays when it is shown again.
			if (mPicker == null) {
				mPicker = LayoutInflater.from(getActivity()).inflate(
						com.bm.pleaseservice.R.layout.linear_dialog_picker, null);
			}
			if (dp == null) {
				dp = (DialogPicker) mPicker
						.findViewById(com.bm.pleaseservice.R.id.dialog_picker);
				for (int i = 0; i < 100; i++) {
					data.add(String.valueOf(i));
				}
				dp.setData(data, 1);
			}
			if (tdialog == null) {
				tdialog = new MDialog(getActivity());
				tdialog.setTitle(com.bm.pleaseservice.R.string.da_txt_screen);
				tdialog.setView(dp);
				tdialog.setLeftButton(com.bm.pleaseservice.R.string.common_ok, true,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								toastMgr.display(dp.getSelected(), 2);
								System.out.println(dp.getSelected());
								tdialog.dismiss();
							}
						});
			}
			tdialog.show();
			break;
		case com.bm.pleaseservice.R.id.revise_phone_need:// 修改手机号码
			// Swaps the shown phone number and its edit link for the editable field editText_04.
			views.txt_phone_need.setVisibility(View.GONE);
			views.revise_phone_need.setVisibility(View.GONE);
			views.editText_04.setVisibility(View.VISIBLE);
			break;
		case com.bm.pleaseservice.R.id.editText_01:
			Toast.makeText(getActivity(),
					views.editText_01.getText().toString(), Toast.LENGTH_SHORT)
					.show();
			break;
		// The map activity is started from the host activity with RETURN_MAP_NEED; its result
		// reaches that activity's onActivityResult.
		case com.bm.pleaseservice.R.id.layout_editText_02_need:
			((FbActivity3) context).startActivityForResult(new Intent(context,
					GaoDeMapActivity.class), GaoDeMapActivity.RETURN_MAP_NEED);
			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case IMAGE_OPEN:// 图库选图返回
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Decodes the full picked image; if its URI cannot be opened the exception is
					// logged and no tile is added.
					map.put("itemImage", BitmapFactory.decodeStream(getActivity()
							.getContentResolver().openInputStream(data.getData())));
					imageItem.add(map);
					simpleAdapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;

			case GaoDeMapActivity.RETURN_MAP_NEED:// 地图选点返回
				// Hides the tap row and shows editText_02 disabled, so the text set here cannot be
				// typed over.
				views.layout_editText_02_need.setVisibility(View.GONE);
				views.editText_02.setVisibility(View.VISIBLE);
				views.editText_02.setEnabled(false);
				views.editText_02.setText("示例市示例区示例路1号");
				break;

			}

		}

	}
}
