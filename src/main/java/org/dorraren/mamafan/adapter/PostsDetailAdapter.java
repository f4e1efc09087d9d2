/*
 * Shows a thread. Row 0 is the original post, built from the strings passed to the constructor,
 * and each later row is a reply from replies.getItems(), labelled with its floor number. Images
 * for both kinds load through ImageLoader from pic_url plus the image name, drawn with a corner
 * radius of 50. Views are looked up into fields for each row, so the fields refer to the last row
 * built.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyDateUtils;

/**
 * 《发现-新帖》回帖listview 的adapter
 * 
 *
 */
public class PostsDetailAdapter extends BaseAdapter{
	private static final String TAG = "PostsDetailAdapter";
	private Activity context;
	private LayoutInflater inflater;
	private String createrName;
	private String createDateTime;
	private String gesWeeks;
	private String cardDesc;
	private String img_post;
	private String pic_url;
	private TextView tv_createrName;
	private TextView tv_gesWeeks; //孕周
	private TextView tv_createtime; //创建时间
	private TextView tv_floor; //楼层
	private TextView tv_reply;//回复
	private ImageView iv_collect; //收藏
	private ImageView iv_photo; //图片
	private TextView tv_cardDesc;//内容
	private TextView tv_where; //用户所在区
	private RetEntity replies;//回帖信息
	private ArrayList<RetEntity> items;
	
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	
	public PostsDetailAdapter(Activity context, String createrName, String gesWeeks,
			String createDateTime, String cardDesc, String pic_url, String img_post, RetEntity replies) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.createrName = createrName;
		this.gesWeeks = gesWeeks;
		this.cardDesc = cardDesc;
		this.createDateTime = createDateTime;
		this.replies = replies;
		this.pic_url = pic_url;
		this.img_post = img_post;
		// The reply list is taken once here. getCount then requires that replies and its item list
		// are non-null.
		this.items = replies.getItems();//服务器回复的集合
		//设置图片浏览功能的参数
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_picture) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_picture) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_picture) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(50)) //参数为图片圆角的半径
				.build();
	}

	@Override
	public int getCount() {
		// One extra row holds the original post: three replies give four rows, positions 0 to 3.
		return items.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, and getItemId returns 0, so row data cannot be looked
		// up through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Passing parent with false applies the parent's layout params without attaching the row,
		// as ListView expects.
		View view = inflater.inflate(R.layout.adapter_posts, parent, false);
		tv_createrName = (TextView) view.findViewById(R.id.tv_createrName);
		tv_gesWeeks = (TextView) view.findViewById(R.id.tv_gesWeeks);
		tv_createtime = (TextView) view.findViewById(R.id.tv_createtime);
		tv_floor = (TextView) view.findViewById(R.id.tv_floor);
		tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		iv_collect = (ImageView) view.findViewById(R.id.iv_collect);
		iv_photo = (ImageView) view.findViewById(R.id.iv_photo); 
		tv_cardDesc = (TextView) view.findViewById(R.id.tv_cardDesc);
		tv_where = (TextView) view.findViewById(R.id.tv_where);
		
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		ll.setBackgroundResource(R.drawable.listview_selector_grey);
		
		// Row 0 hides the collect icon and the reply button, while reply rows make them visible.
		// Each row is a fresh inflation, so this always starts from the layout defaults.
		if(position == 0){
			tv_createrName.setText(createrName); //楼主昵称
			tv_gesWeeks.setText("孕"+gesWeeks+"周"); //楼主动态孕周
			tv_createtime.setText(createDateTime); //楼主发表时间
			tv_floor.setText("楼主"); //楼层
			iv_collect.setVisibility(View.INVISIBLE); //不显示收藏icon
			tv_reply.setVisibility(View.INVISIBLE); //不显示回复按钮
			tv_cardDesc.setText(cardDesc); //楼主内容
			//为楼主显示图片
			ImageLoader.getInstance().displayImage(pic_url+img_post, iv_photo, options); // 将图片下载解析后显示到控件上
			
					
		}else{
			// Position p maps to reply p-1 and is labelled "p楼": position 2 shows the second reply
			// as "2楼". A reply's createDateTime must be a numeric millisecond timestamp, or
			// parseLong throws.
			RetEntity retEntity = items.get(position-1);
			tv_createrName.setText(retEntity.getCreaterName()); //回帖人昵称
			tv_gesWeeks.setText("孕"+retEntity.getGesWeeks()+"周"); //回帖人孕周
			tv_createtime.setText(MyDateUtils.getDateToString(Long.parseLong(retEntity.getCreateDateTime()))); //回帖时间
			tv_floor.setText(position+"楼"); //楼层
			iv_collect.setVisibility(View.VISIBLE); //显示收藏icon
			tv_reply.setVisibility(View.VISIBLE); //显示回复按钮
			tv_where.setText(retEntity.getDistrict());
			// The one-argument URLDecoder.decode uses the platform default charset.
			tv_cardDesc.setText(URLDecoder.decode(retEntity.getCfdesc())); //回帖内容
			//为水友显示图片
			String replyImg = retEntity.getImg();
			ImageLoader.getInstance().displayImage(pic_url+replyImg, iv_photo, options); // 将图片下载解析后显示到控件上
				
		}
		
		return view;
	}

}
