/*
 * Feeds a grid of Type items in which at most one item shows as selected: the one whose item id
 * equals currentId. Each getView writes that choice back into the item's checked flag, then styles
 * the radio button and the label from it. Taps on either the radio button or the label report the
 * row position to the OnTypeClickListener. setCurrentId changes the selection and redraws the
 * grid.
 */
package com.bm.pleaseservice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.pleaseservice.R;
import com.bm.pleaseservice.entity.Type;

import java.util.HashMap;
import java.util.List;

/**
 *  分类网格适配器
 */


public class AllTypeGridAdapter  extends BaseAdapter{
	/** 上下文 */
	private Context context;  
	/** list集合 */
	private List<Type> list;
	/** 当前处理的实体 */
	private Type type;
	/** 布局加载器 */
	private LayoutInflater inflater;
	/** 当前选中的标签 */
	private int currentId = -2;
	private OnTypeClickListener listener;
	/** 选中的类型集合 */
	private HashMap<String, Type> map;
	
	public AllTypeGridAdapter(Context context,
			List<Type> list) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		map = new HashMap<String, Type>();
	}
	
	public HashMap<String, Type> getCheckedMap(){
		return map;
	}
	
	public void setOnTypeClickListener(OnTypeClickListener listener){
		this.listener = listener;
	}

	public int getCurrentId() {
		return currentId;
	}

	/** 设置选中的标签ID */
	public void setCurrentId(int currentId) {
		this.currentId = currentId;
		notifyDataSetChanged();
	}

	@Override  
	public int getCount() {  
		return list.size();  
	}  

	@Override  
	public Object getItem(int position) {  
		return list.get(position);  
	}  

	@Override  
	public long getItemId(int position) {  

		return list.get(position).getItme_id();  
	}  
	

	public List<Type> getList() {
		return list;
	}

	/**
	 * Does not redraw the grid; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Type> list) {
		this.list = list;
	}
	
	class ViewHolder implements View.OnClickListener{
		RadioButton cb_personal_info;
		TextView tv_personal_info;
		
		public void setListener(){
			cb_personal_info.setOnClickListener(this);
			tv_personal_info.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			if(listener != null){
				// The tag holds the row position set in getView, so the listener receives a
				// position in the list, not an item id.
				listener.onTypeClick(Integer.parseInt(v.getTag().toString()));
			}
		}
	}
	
	@SuppressLint("InflateParams")
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder holder;
		if (convertView== null) {  
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.type_item, null);  
			holder.cb_personal_info = (RadioButton)convertView.findViewById(R.id.rb);
			holder.tv_personal_info = (TextView)convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {  
			holder = (ViewHolder) convertView.getTag();  
		}
		type = list.get(position);
		holder.tv_personal_info.setText(type.getName());
		/** 如果是当前选中的类型 */
		if(type.getItme_id() == currentId) list.get(position).setChecked(true); 
		else list.get(position).setChecked(false);
		if(type.isChecked()) holder.cb_personal_info.setChecked(true);
		else holder.cb_personal_info.setChecked(false);
		if(type.isChecked()) holder.tv_personal_info.setTextColor(Color.parseColor("#ff6720"));
		else holder.tv_personal_info.setTextColor(Color.parseColor("#3e4450"));
		
		// Tags are reset on every bind because recycled views move to new positions.
		holder.tv_personal_info.setTag(position);
		holder.cb_personal_info.setTag(position);
		holder.setListener();
		return convertView;  
	}  
	
	public interface OnTypeClickListener{
		void onTypeClick(int position);
	}

}
