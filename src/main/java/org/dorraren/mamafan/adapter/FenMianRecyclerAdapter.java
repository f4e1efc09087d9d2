/*
 * Feeds a RecyclerView with one fixed header row followed by one row per lesson. Position 0 is the
 * header, and each of its three images launches an activity from the hosting Activity. Every later
 * position p shows lessons[p - 1] with its title, summary, type and payment icons and a cover
 * image. getItemViewType decides which holder onCreateViewHolder builds, and onBindViewHolder
 * dispatches on the holder's class. A lesson-row click goes to the listener registered through
 * setOnItemClickLitener.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.content.Intent;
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
import org.dorraren.mamafan.activity.moudle2.AntenataTrainlActivity;
import org.dorraren.mamafan.activity.moudle2.DeliverToolNewActivity;
import org.dorraren.mamafan.activity.moudle2.MamaClassroomActivity;
import org.dorraren.mamafan.domain.BeiYunEntity;

public class FenMianRecyclerAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Hosting activity, used as the context for starting the activities behind the header's
	 * images.
	 */
	private Activity content;
	private LayoutInflater mInflater;
	private ArrayList<BeiYunEntity.Lessons> lessons;
	private DisplayImageOptions options;
	/**
	 * Prefix added in front of each lesson's listImg to form its image URL.
	 */
	private String picture_url;
	/**
	 * The header is type 1 and lessons are type 0. onCreateViewHolder treats any type other than 0
	 * as the header.
	 */
	private static final int ITEM_TYPE_HEADER = 1;
	private static final int ITEM_TYPE_CONTENT = 0;

	public FenMianRecyclerAdapter(Activity activity,
			ArrayList<BeiYunEntity.Lessons> lessons) {
		this.content = activity;

		mInflater = LayoutInflater.from(activity);
		this.lessons = lessons;
		picture_url = MainActivity.getPicture();
		mInflater = LayoutInflater.from(activity);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_pic)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == ITEM_TYPE_CONTENT) {
			View view = mInflater.inflate(R.layout.list_course_adapter, parent,
					false);
			holder = new ContentHolder(view);
		} else {
			View view = mInflater.inflate(R.layout.list_course_header_adapter,
					parent, false);
			holder = new HeaderHolder(view);

		}
		return holder;
	}
	

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			final int position) {
		// Lesson rows are offset by one for the header: position 3 binds lessons.get(2).
		if (holder instanceof ContentHolder) {
			((ContentHolder) holder).tv_title.setText(lessons.get(position - 1).name);
			((ContentHolder) holder).tv_content.setText(lessons.get(position - 1).nameInfo);
			// lessonType "1" shows only the voice icon, "2" shows only the video icon, and
			// anything else shows neither. Both icons are set on every bind because the holder may
			// have been recycled from another lesson.
			if (lessons.get(position - 1).lessonType.equals("1")) {
				((ContentHolder) holder).iv_video.setVisibility(View.GONE);
				((ContentHolder) holder).iv_voice.setVisibility(View.VISIBLE);
			} else if (lessons.get(position - 1).lessonType.equals("2")) {
				((ContentHolder) holder).iv_video.setVisibility(View.VISIBLE);
				((ContentHolder) holder).iv_voice.setVisibility(View.GONE);
			} else {
				((ContentHolder) holder).iv_video.setVisibility(View.GONE);
				((ContentHolder) holder).iv_voice.setVisibility(View.GONE);
			}
			// The charge icon appears only when payState is "1".
			if (lessons.get(position - 1).payState.equals("1")) {
				((ContentHolder) holder).iv_charge.setVisibility(View.VISIBLE);
			} else {
				((ContentHolder) holder).iv_charge.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(
					picture_url + lessons.get(position - 1).listImg,
					((ContentHolder) holder).iv_item_image, options);
			// The listener is checked at bind time, so rows bound before setOnItemClickLitener is
			// called get no click handler until they are bound again.
			if (mOnItemClickLitener != null) {
				((ContentHolder) holder).ll_item
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The reported position is the adapter position, which is one more
								// than the lesson index.
								mOnItemClickLitener
										.onItemClick(
												((ContentHolder) holder).ll_item,
												position);
							}
						});
			}
		} else if (holder instanceof HeaderHolder) {
			((HeaderHolder) holder).iv_antenatal_train
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(content,
									AntenataTrainlActivity.class);
							content.startActivity(intent);
						}
					});
			((HeaderHolder) holder).iv_deliver_helper
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(content,
									DeliverToolNewActivity.class);
							content.startActivity(intent);
						}
					});
			((HeaderHolder) holder).iv_mama_classroom
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(content,
									MamaClassroomActivity.class);
							content.startActivity(intent);
						}
					});
		}
	}

	@Override
	public int getItemCount() {
		// A null list gives no rows, not even the header; an empty list gives the header alone.
		return lessons == null ? 0 : lessons.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_CONTENT;
	}

	/**
	 * Holds the views of one lesson row, looked up once when the holder is created so binds skip
	 * findViewById.
	 */
	public static class ContentHolder extends RecyclerView.ViewHolder {
		private TextView tv_title;
		private TextView tv_content;
		private ImageView iv_video;
		private ImageView iv_voice;
		private ImageView iv_charge;
		private ImageView iv_item_image;
		public LinearLayout ll_item;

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
	}

	/**
	 * Holds the header's three navigation images, whose click handlers are attached in
	 * onBindViewHolder.
	 */
	class HeaderHolder extends RecyclerView.ViewHolder {
		public ImageView iv_mama_classroom;
		public ImageView iv_antenatal_train;
		public ImageView iv_deliver_helper;

		public HeaderHolder(View itemView) {
			super(itemView);
			iv_mama_classroom = (ImageView) itemView
					.findViewById(R.id.iv_mama_classroom);
			iv_antenatal_train = (ImageView) itemView
					.findViewById(R.id.iv_antenatal_train);
			iv_deliver_helper = (ImageView) itemView
					.findViewById(R.id.iv_deliver_helper);
		}
	}

	/**
	 * Callback for lesson-row clicks. position counts the header, so subtract one to index into
	 * lessons.
	 */
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

}
