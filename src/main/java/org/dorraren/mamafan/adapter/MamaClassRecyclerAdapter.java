/*
 * Binds a RecyclerView of lesson entries, one card per lesson with a cover image, title, summary,
 * a video or voice icon and a paid marker. The constructor keeps the list, reads the picture base
 * URL once from MainActivity and builds shared image options. onCreateViewHolder inflates the
 * card, and ContentHolder looks up its views once. onBindViewHolder fills a holder from the lesson
 * at that position. When a listener has been registered through setOnItemClickLitener, it also
 * makes a tap on the card report the view and position.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.BeiYunEntity;

public class MamaClassRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<BeiYunEntity.Lessons> ret;
	private Activity content;
	private LayoutInflater mInflater;
	private OnItemClickLitener mOnItemClickLitener;
	private DisplayImageOptions options;
	private String picture_url;


	public MamaClassRecyclerAdapter(Activity activity,ArrayList<BeiYunEntity.Lessons> ret) {
		this.content = activity;
		this.ret = ret;
		picture_url=MainActivity.getPicture();

		//获取LayoutInflater
		mInflater = LayoutInflater.from(activity);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_pic)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_pic) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 创建配置过得DisplayImageOption对象



	}

	//创建条目的holder
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but attachToRoot false gives the card layout params from the
		// RecyclerView and leaves the attaching to the RecyclerView.
		View view = mInflater.inflate(R.layout.list_course_adapter, parent,false);
		ContentHolder viewHolder =new ContentHolder(view);
		return viewHolder;
	}
	//此处进行数据复用，用来填充加载的view中的数据
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		((ContentHolder)holder).tv_title.setText(ret.get(position).name);
		((ContentHolder)holder).tv_content.setText(ret.get(position).nameInfo);
		// Type "1" shows only the voice icon, "2" shows only the video icon, and any other value
		// hides both. Each branch sets both icons because a holder may have shown another lesson
		// before. lessonType must not be null here.
		if (ret.get(position).lessonType.equals("1")){
			((ContentHolder)holder).iv_video.setVisibility(View.GONE);
			((ContentHolder)holder).iv_voice.setVisibility(View.VISIBLE);
		}else if (ret.get(position).lessonType.equals("2")){
			((ContentHolder)holder).iv_video.setVisibility(View.VISIBLE);
			((ContentHolder)holder).iv_voice.setVisibility(View.GONE);
		}else{
			((ContentHolder)holder).iv_video.setVisibility(View.GONE);
			((ContentHolder)holder).iv_voice.setVisibility(View.GONE);
		}

		// Only payState "1" shows the paid marker; otherwise it is hidden, so a reused holder does
		// not keep an earlier lesson's marker.
		if (ret.get(position).payState.equals("1")){
			((ContentHolder)holder).iv_charge.setVisibility(View.VISIBLE);
		}else{
			((ContentHolder)holder).iv_charge.setVisibility(View.GONE);
		}
		// The cover URL is the base read in the constructor followed by the lesson's list image
		// path.
		ImageLoader.getInstance().displayImage(picture_url + ret.get(position).listImg,
				((ContentHolder)holder).iv_item_image, options);
		//如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			((ContentHolder)holder).ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports the position captured when the card was bound, together with the
					// card layout.
					mOnItemClickLitener.onItemClick(((ContentHolder)holder).ll_item, position);
				}
			});

		}
	}
	//返回Item总条数
	@Override
	public int getItemCount() {
		// A null list counts as zero items.
		return ret == null ? 0 : ret.size();
	}
	//自定义的Item条目
	public static class ContentHolder extends RecyclerView.ViewHolder {
		public ContentHolder(View itemView) {
			super(itemView);
			ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
			iv_item_image = (ImageView) itemView.findViewById(R.id.iv_item_image);
			iv_charge = (ImageView) itemView.findViewById(R.id.iv_charge);
			iv_video = (ImageView) itemView.findViewById(R.id.iv_video);
			iv_voice = (ImageView) itemView.findViewById(R.id.iv_voice);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			tv_content = (TextView) itemView.findViewById(R.id.tv_content);

		}
		ImageView iv_item_image, iv_charge;  //封面图片，是否付费图片
		ImageView iv_video, iv_voice;    //视频，语音
		TextView tv_title, tv_content;   //课程标题，内容提要
		public LinearLayout ll_item;  //条目框
	}
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}
}
