/*
 * Shows a list of map points of interest, inflating a new row on every call. Each row puts the
 * item's title, snippet and distance into three text views and writes the location details to the
 * log.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.utils.Logger;

public class SelectAddressAdapter extends MyBaseAdapter{
	private static String TAG="SelectAddressAdapter";
private LayoutInflater inflater;
	private Activity context;
	private List<PoiItem> poiItems;
	public SelectAddressAdapter(Activity  context,List<PoiItem> poiItems){
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.poiItems=poiItems;
	}

	@Override
	public int getCount() {
		// The list must be non-null. Its size is read on each call, so entries added to the shared
		// list appear after a redraw.
		return poiItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=inflater.inflate(R.layout.adapter_select_address, null);
		TextView tv_01=(TextView) convertView.findViewById(R.id.tv_01);
		TextView tv_02=(TextView) convertView.findViewById(R.id.tv_02);
		TextView tv_03=(TextView) convertView.findViewById(R.id.tv_03);
		PoiItem poiItem= poiItems.get(position);
		tv_01.setText(poiItem.getTitle());
		tv_02.setText(poiItem.getSnippet());
		// Distance is turned into text by string concatenation, because setText with a bare int
		// would treat the number as a resource id.
		tv_03.setText(poiItem.getDistance() + "");
		Logger.i(TAG,poiItem.getCityName()+poiItem.getAdName()+poiItem.getSnippet());
		
		return convertView;
	}

}
