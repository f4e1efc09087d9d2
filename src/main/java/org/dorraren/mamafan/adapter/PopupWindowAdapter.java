/*
 * Lists gestation weeks in a popup. Each row pairs infos[position], which supplies the week and
 * day labels, with rets[position+1], a count string that decides how many of five icons are made
 * visible. rets therefore holds one leading entry that no row shows.
 */
package org.dorraren.mamafan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.widget.GestateWeekInfo;

/**
 * 弹出windows的adapter
 * 
 *
 */
public class PopupWindowAdapter extends BaseAdapter{
	private static final String TAG = "PopupWindowAdapter";
	private List<GestateWeekInfo> infos;
	private List<String> rets;
	private LayoutInflater inflater;
	private Context mcontext;
	
	public PopupWindowAdapter(Context context, List<GestateWeekInfo> infos, List<String> rets){
		this.mcontext = context;
		this.infos = infos;
		this.rets = rets;
		inflater = LayoutInflater.from(mcontext);
	}
	@Override
	public int getCount() {
		// Example: a rets list of size 6 gives 5 rows, which read rets[1] to rets[5]; infos must
		// hold at least 5 entries.
		return rets.size()-1;
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.i(TAG, "position:"+position);
		GestateWeekInfo info = infos.get(position);
		String object = rets.get(position+1);
		Logger.i(TAG, object);
		int week = info.getWeek();
		int day = info.getDay();
		View view = inflater.inflate(R.layout.adapter_popup_window, null);
		TextView tv_weeks = (TextView) view.findViewById(R.id.tv_weeks);
		TextView tv_days = (TextView) view.findViewById(R.id.tv_days);
		ImageView iv_00_1 = (ImageView) view.findViewById(R.id.iv_00_1);
		ImageView iv_01_1 = (ImageView) view.findViewById(R.id.iv_01_1);
		ImageView iv_02_1 = (ImageView) view.findViewById(R.id.iv_02_1);
		ImageView iv_03_1 = (ImageView) view.findViewById(R.id.iv_03_1);
		ImageView iv_04_1 = (ImageView) view.findViewById(R.id.iv_04_1);
		 
		// Values "1" to "4" make that many icons visible from the left, and any number of 5 or
		// more shows all five. "0" or a negative number shows none, and a non-numeric string makes
		// Integer.valueOf throw. For "3", iv_00_1 to iv_02_1 appear.
		if(object.equals("1")){
			iv_00_1.setVisibility(View.VISIBLE);
		}
		else if(object.equals("2")){
			iv_00_1.setVisibility(View.VISIBLE);
			iv_01_1.setVisibility(View.VISIBLE);
		}
		else if(object.equals("3")){
			iv_00_1.setVisibility(View.VISIBLE);
			iv_01_1.setVisibility(View.VISIBLE);
			iv_02_1.setVisibility(View.VISIBLE);
		}
		else if(object.equals("4")){
			iv_00_1.setVisibility(View.VISIBLE);
			iv_01_1.setVisibility(View.VISIBLE);
			iv_02_1.setVisibility(View.VISIBLE);
			iv_03_1.setVisibility(View.VISIBLE);
		}
		else if(Integer.valueOf(object) >= 5){
			iv_00_1.setVisibility(View.VISIBLE);
			iv_01_1.setVisibility(View.VISIBLE);
			iv_02_1.setVisibility(View.VISIBLE);
			iv_03_1.setVisibility(View.VISIBLE);
			iv_04_1.setVisibility(View.VISIBLE);
		}
		
		tv_weeks.setText("孕"+week+"周");
		tv_days.setText(day+"天");
		
		view.setBackgroundResource(R.drawable.listview_selector);
		return view;
	}

}
