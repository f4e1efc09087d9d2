/*
 * Lists followed users. Each row shows a round avatar, a display name and a stage label derived
 * from the user's record. getView loads the avatar from the image host prefix plus the record's
 * image path, then uses the nickname or falls back to the user name. It then chooses the label
 * from isDoc first and stage second.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;

public class FollowAdapter extends MyBaseAdapter{

	private Activity context;
	private ArrayList<RetEntity> ret;
	private DisplayImageOptions options1;
	/**
	 * Image host prefix read once in the constructor and prepended to each avatar path.
	 */
	private String picture_url;
	
	public FollowAdapter(Activity context,ArrayList<RetEntity> ret){
		this.context = context;
		this.ret = ret;
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_picture) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.no_picture)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.no_picture) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new RoundedBitmapDisplayer(100))//是否设置为圆角，弧度为多少
		.build();
		
		picture_url = MainActivity.getPicture();
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows.
		if(ret!=null){
			if(ret.size()!=0){
				return ret.size();
			}else{
				return 0;
			}
		}else{
			return 0;
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_follow, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_item_image =  (ImageView) convertView.findViewById(R.id.iv_item_image);
			viewHolder.tv_stage = (TextView) convertView.findViewById(R.id.tv_stage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(picture_url + ret.get(position).getImg(), viewHolder.iv_item_image, options1);
		String nickName;

		// A non-empty nickname is passed through TranscodingUtils.getUtf_8 before display;
		// otherwise the user name is shown unchanged.
		if (ret.get(position).getNickName() != null && !TextUtils.isEmpty(ret.get(position).getNickName())) {
			nickName = TranscodingUtils.getUtf_8(ret.get(position).nickName);
		} else {
			nickName = ret.get(position).getUserName();
		}

		viewHolder.tv_name.setText(nickName);
		// Doctors get the 医生 label whatever their stage. isDoc and stage are compared by calling
		// equals on the field, so both must be non-null.
		if(ret.get(position).isDoc.equals("true")){
			viewHolder.tv_stage.setText("医生");
		}else{
			
			if(ret.get(position).stage.equals("0")){
				viewHolder.tv_stage.setText("备孕");
			}
			
			else if(ret.get(position).stage.equals("1")){
				// For stage "1", the day count from getPregnancyDayByYCQ on the record's birthday
				// is split by getWeekAndroidDay. Element 0 is shown as the week and element 1 as
				// the day, giving text such as 怀孕 | 12 周 3 天.
				List<Integer> weeksdays = PregnancyCalculation.getWeekAndroidDay(PregnancyCalculation
						.getPregnancyDayByYCQ(context,ret.get(position).getBirthday()));
				viewHolder.tv_stage.setText("怀孕"+" | "+String.valueOf(weeksdays.get(0)) +" 周 "+String.valueOf(weeksdays.get(1))+" 天");
			}else{
				// Any stage other than "0" or "1" is treated as parenting. age stays 0 when
				// babyBirthday is null, and if getAge throws, the exception is printed and the
				// label is not set in this call.
				int age=0;
				try {
					if (ret.get(position).babyBirthday != null) {
						age = MyDateUtils.getAge(ret.get(position).babyBirthday);
					}
					viewHolder.tv_stage.setText("育儿"+" | "+age + "岁");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
		return convertView;
	}

	
	private static class ViewHolder {
		ImageView iv_item_image;
		TextView tv_name;
		TextView tv_stage;
	}
}
