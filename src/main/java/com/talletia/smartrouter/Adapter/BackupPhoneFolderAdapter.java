/*
 * Backs a list of router backup folders where each row shows an entry's name, a fixed logo and an
 * optional checkbox. Checked state lives in selectData, a list of booleans kept index for index
 * with data. setData rebuilds that list with every entry false, and checkbox taps, selectAll and
 * selectNone write into it. The query methods then scan it to report whether every row or no row
 * is checked.
 */
package com.talletia.smartrouter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.smartrouter.entity.PhoneBackupInRouter;
import com.welvitor.homecare.R;

import java.util.ArrayList;

public class BackupPhoneFolderAdapter extends BaseAdapter {
	
	public final LayoutInflater inflater;
	public ArrayList<PhoneBackupInRouter> data = new ArrayList<>();
	/**
	 * Must hold at least as many entries as data, or getView throws when it reads a row's state;
	 * setData keeps the two lists the same length.
	 */
	public ArrayList<Boolean> selectData = new ArrayList<>();
	public boolean showCheckBox;
	/**
	 * Records only the last bulk action: true after selectAll, false after selectNone. Single
	 * checkbox taps do not change it.
	 */
	public boolean clickSelectAll;
	
	public BackupPhoneFolderAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public ArrayList<Boolean> getSelectData() {
		return selectData;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		final ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.item_router_backup_folder, null);
			viewHolder.folderName = (TextView) v.findViewById(R.id.folderName);
			viewHolder.select = (CheckBox) v.findViewById(R.id.select);
			viewHolder.phoneLogo = (ImageView) v.findViewById(R.id.folder_img);
			v.setTag(viewHolder);
		}else{
			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}
		
		viewHolder.folderName.setText(data.get(position).phomeName);

		if (showCheckBox) {
			viewHolder.select.setVisibility(View.VISIBLE);
		} else {
			viewHolder.select.setVisibility(View.GONE);
		}

		// Every row shows the same logo drawable, whatever the entry.
		viewHolder.phoneLogo.setImageResource(com.lzy.okserver.R.drawable.logo_0);

		// The state is pushed into the CheckBox on every bind, so a view reused from another row
		// never keeps that row's tick.
		viewHolder.select.setChecked(selectData.get(position));
		viewHolder.select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked()){
					selectData.set(position, true);
				}else{
					selectData.set(position, false);
				}
			}
		});
		
		return v;
	}
	
	public final class ViewHolder{
		public TextView folderName;
		public CheckBox select;
		public ImageView phoneLogo;
	}

	public void setData(ArrayList<PhoneBackupInRouter> data) {
		this.data = data;
		initSelectData();
	}
	
	public void initSelectData(){
		selectData = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) {
			selectData.add(false);
		}
	}
	
	/**
	 * No redraw is requested here, so rows on screen show the new ticks only once the list
	 * rebinds.
	 */
	public void selectAll(){
		clickSelectAll = true;
		for (int i = 0; i < selectData.size(); i++) {
			selectData.set(i, true);
		}
	}
	
	public void selectNone(){
		clickSelectAll = false;
		for (int i = 0; i < selectData.size(); i++) {
			selectData.set(i, false);
		}
	}

	public boolean isClickselectAll() {
		return clickSelectAll;
	}

	/**
	 * An empty list counts as all selected, because the loop never runs and the result is true;
	 * isNoneSelected likewise returns true when the list is empty.
	 */
	public boolean isDataSelectAll() {
		for (int i = 0; i < selectData.size(); i++) {
			if (!selectData.get(i)) {
				return false;
			}
		}
		return true;
	}
	
	public Boolean isNoneSelected(){
		Boolean isNone = true;
		for (int i = 0; i < selectData.size(); i++) {
			if (selectData.get(i)) {
				isNone = false;
				break;
			}
		}
		return isNone;
	}
	
	public void setShowCheckBox(boolean b) {
		this.showCheckBox = b;
	}
}
