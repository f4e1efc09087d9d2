/*
 * Shows a list of posts passed in through the fragment arguments, one row per post, with author,
 * pregnancy week, stage label, time, views, likes, up to three replies and an image grid.
 * newInstance stores the list under "frankly". onCreateView reads it back, and setAdapter wraps it
 * in MyAdapter, whose getView builds each row from a RetEntity. onCreate must run first, because
 * it sets week and drawableLeft, which getView reads for every row. Posts with images get an
 * ImageViewAdapter that loads each path into a grid cell.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.widget.MyGridView;
import org.dorraren.mamafan.widget.StretchyTextView;

/**
 * 首页3话题列表
 */
public class HomepageFragment extends BaseFragment{

	private ListView list_view;

	/**
	 * Pregnancy week computed in onCreate; getView compares each poster's capped week with it.
	 */
	private Integer week;
	private List<Integer> weeksdays;
	private MyAdapter mAdapter;
	private DisplayImageOptions options1;
	private TextView tv_content;

	/**
	 * Indexed by a post's stage parsed as an int, so stage "1" shows 孕妈.
	 */
	private String[] nick = new String[] { "备孕", "孕妈", "辣妈" };
	/** 点赞图片 */
	private Drawable drawableLeft;

	private ArrayList<RetEntity> ret;
	/**
	 * Every call builds a new fragment holding its own list, so two live screens never share one.
	 */
	public static HomepageFragment newInstance(ArrayList<RetEntity> frankly) {
		HomepageFragment f = new HomepageFragment();
		Bundle args = new Bundle();
		// onCreateView reads the list back under this same key, so a fragment made without
		// newInstance has no arguments to read.
		args.putSerializable("frankly", frankly);
		f.setArguments(args);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// no_pic shows while loading, for an empty URI and on failure; RoundedBitmapDisplayer(0)
		// means a corner radius of zero.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// The first element of the list built from the day count becomes week.
		weeksdays = PregnancyCalculation.getWeekAndroidDay(PregnancyCalculation
				.getPregnancyDayByYCQ(getActivity()));
		week = weeksdays.get(0);
		// Loaded once here and set as the left icon of the like count on rows whose isLike is
		// "false".
		drawableLeft = getResources().getDrawable(R.drawable.post_adapter2_zan2);
	}

	/**
	 * Builds MyAdapter over the ret field, so it must follow the read of the arguments in
	 * onCreateView.
	 */
	private void setAdapter(ArrayList<RetEntity> rets) {
		mAdapter = new MyAdapter(ret);
		list_view.setAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 列表放在参数里，系统重建页面时也能拿回
		ret = (ArrayList<RetEntity>) getArguments().getSerializable("frankly");
		View view = inflater.inflate(R.layout.fragment_doctors, null);
		list_view = (ListView) view.findViewById(R.id.list_view);
		// The adapter is built from the list passed to newInstance.
		setAdapter(ret);
		
		return view;
	}
	
	class MyAdapter extends MyBaseAdapter{
		private ImageView iv_zan;
		private TextView tv_zan;
		private String sumLikes;
		private Activity mContext;
		/** 布局装载器对象 */
		private LayoutInflater inflater;
		private ArrayList<RetEntity> mrets;


		public MyAdapter(Activity context) {
			this.mContext = context;
			this.inflater = LayoutInflater.from(mContext);
		}
		/**
		 * Takes its Activity from getActivity(), so it can only be built while the fragment is
		 * attached, as in onCreateView; the list is held by reference.
		 */
		public MyAdapter(ArrayList<RetEntity> rets) {
			this.mContext = getActivity();
			this.inflater = LayoutInflater.from(context);
			this.mrets = rets;
		}

		@Override
		public int getCount() {
			// Null and empty lists both give zero rows.
			return mrets != null && mrets.size() != 0 ? mrets.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and Holder; the incoming convertView is replaced rather
			// than reused.
			Holder holder = new Holder();
			convertView = inflater.inflate(R.layout.item_frankly_fragment, null);
		
			holder.ll_pl = (LinearLayout)convertView.findViewById(R.id.ll_pl);
			holder.view_line = convertView.findViewById(R.id.view_line);
			holder.rl_1 = (RelativeLayout)convertView.findViewById(R.id.rl_1);
			holder.iv_sj = (ImageView) convertView.findViewById(R.id.iv_sj);
			
			holder.tv_comments_number = (TextView) convertView
					.findViewById(R.id.tv_comments_number);
			
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_photo = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.btn_label = (Button) convertView.findViewById(R.id.btn_label);
			holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			holder.tv_yunqi = (TextView) convertView
					.findViewById(R.id.tv_yunqi);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (StretchyTextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_browse = (TextView) convertView
					.findViewById(R.id.tv_browse);
			holder.gv_grid_view = (MyGridView) convertView
					.findViewById(R.id.gv_grid_view);
			holder.bt_view_all_content = (TextView) convertView
					.findViewById(R.id.tv_view_all_content);
			// iv_zan and tv_zan are adapter fields, so they always refer to the row built last.
			iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
			
			holder.tv_check_comment = (TextView)convertView.findViewById(R.id.tv_check_comment);
			
			tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			
			final RetEntity retEntity = mrets.get(position);
			String nickName = retEntity.getNickName();
			nickName = TranscodingUtils.getUtf_8(nickName);
			String birthday = retEntity.getBirthday();
			// 得到孕周,大于等于10个月就显示为10个月
			int weeks = PregnancyCalculation.getWeeks(mContext, birthday);
			String ctime = retEntity.getCtime();
			// 得到友好时间
			String friendly_time = DataUtils.friendly_time(ctime);
			// 得到帖子内容
			final String info = retEntity.getInfo()==null?"":TranscodingUtils.getUtf_8(retEntity.getInfo());
			// 得到点赞状态
			final	String isLike = retEntity.isLike==null?"":retEntity.isLike;
			// 会员阶段
			final String sayStage = retEntity.sayStage==null?"0":retEntity.sayStage;
			// 得到浏览人数
			final String browse =retEntity.browse;
			//得到此帖共有多少个评论
			final String sumReply = retEntity.sumReply;
			final String franklyId = retEntity.franklyId;
			
			// 装载帖子内容
			holder.tv_content.setContent(info);
			// 得到共有多少人点赞
			sumLikes = retEntity.getSumLikes();
			// Shows at most the first three replies, each in the child of ll_pl with the same
			// index, and reveals tv_check_comment only when more than three exist.
			ArrayList<RetEntity> findReplys = retEntity.findReplys;
			if(findReplys!=null){
				if(findReplys.size()>3){
					holder.tv_check_comment.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < findReplys.size(); i++) {
					if(i==3){
						break;
					}
					RetEntity findReply = findReplys.get(i);

					String i_info = findReply.info==null?"":findReply.info;
					i_info = TranscodingUtils.getUtf_8(i_info);
					// 参与回复的人
					String mynickName = findReply.mynickName==null?"":findReply.mynickName;
					mynickName = TranscodingUtils.getUtf_8(mynickName);
					// 回复主题主人
					String othernickName = findReply.othernickName==null?"":findReply.othernickName;
					othernickName = TranscodingUtils.getUtf_8(othernickName);
					String content = null;
					// With a replied-to name the line reads "othernickName 回复 mynickName: info",
					// otherwise "mynickName: info"; for example A, B and hi give "A 回复 B: hi",
					// with the names in #333333 and the text in #666666.
					if (!othernickName.equals("")) {
						content = "<font color='#333333'>" +othernickName + "</font>"+
								"<font color= '#666666'> 回复 </font>"
								+ "<font color='#333333'>"+mynickName + ": </font>" 
								+ "<font color= '#666666'>"+i_info+"</font>";
					} else {
						content = "<font color='#333333'>"+mynickName + ": </font>"+
								"<font color= '#666666'>"+i_info+"</font>";
					}

					((TextView) holder.ll_pl.getChildAt(i)).setVisibility(View.VISIBLE);
					// ll_pl and iv_sj become visible only when at least one reply is drawn; the
					// cast just before needs TextView children at indexes 0 to 2 of ll_pl.
					holder.ll_pl.setVisibility(View.VISIBLE);
					holder.iv_sj.setVisibility(View.VISIBLE);
					((TextView) holder.ll_pl.getChildAt(i)).setText(Html
							.fromHtml(content));
				}
			}
			
			tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			tv_zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			
			// Weeks above 40 are capped, so 43 shows as 40周, and a capped value equal to week
			// shows 同孕周 instead.
			if (weeks > 40) {
				weeks = 40;
			}

			if (HomepageFragment.this.week != weeks) {
				holder.tv_week.setText(weeks + "周");
			} else {
				holder.tv_week.setText("同孕周");
			}

			// The week label stays only for stage "1" or a null stage.
			if(retEntity.stage!=null &&!retEntity.stage.equals("1")){
				holder.tv_week.setVisibility(View.GONE);
			}
			
			holder.tv_name.setText(nickName);
			if (retEntity.stage != null) {
				holder.tv_yunqi.setText(nick[Integer.parseInt(retEntity.stage)]);
			}
			// sayStage was set to "0" when null, so such posts get 备孕, while an empty string skips
			// the label.
			if (!sayStage.equals("")) {
				showTagBySayStage(holder, Integer.valueOf(sayStage));

			}
			holder.tv_time.setText(friendly_time);
			holder.tv_browse.setText(browse + "浏览");

			// The comment count is shown only when present and not "0"; likes are shown only when
			// they parse above zero.
			if (sumReply!=null&&!sumReply.equals("0")) {
				holder.tv_comments_number.setText(sumReply);
			}
			
			if (isLike.equals("false")) {
				tv_zan.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null,
						null, null);
			}

			if (sumLikes != null) {
				if (Integer.valueOf(sumLikes) > 0) {
					tv_zan.setText(sumLikes);
				}
			}

			// The grid is shown with its own ImageViewAdapter only when the post has at least one
			// resource entry.
			if(retEntity.resourceinfos!=null && retEntity.resourceinfos.size()>0){
				holder.gv_grid_view.setVisibility(View.VISIBLE);
				holder.gv_grid_view.setAdapter(new ImageViewAdapter(getActivity(),
						retEntity.resourceinfos));
			}else{
				holder.gv_grid_view.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * 0 gives 备孕, 1 gives 怀孕, 2 gives 育儿, and any other value, such as 3 or -1, gives 白衣天使.
		 */
		private void showTagBySayStage(Holder holder, int sayStage) {
			if (sayStage == 0) {
				holder.btn_label.setText("备孕");
			} else if (sayStage == 1) {
				holder.btn_label.setText("怀孕");
			} else if (sayStage == 2) {
				holder.btn_label.setText("育儿");
			} else  {
				holder.btn_label.setText("白衣天使");
			}
		}
		
		class Holder {
			// 评论总数
			TextView tv_comments_number;
			// 头像
			ImageView iv_photo;
			// 标签
			Button btn_label;
			// 文章阶段
			TextView tv_week;
			// 标题
			TextView tv_yunqi;
			// 文章内容
			StretchyTextView tv_content;
			// 文章时间
			TextView tv_time;
			// 姓名
			TextView tv_name;
			// 浏览
			TextView tv_browse;
			// 九宫格图片
			MyGridView gv_grid_view;
			// 全文
			TextView bt_view_all_content;
			
			//动态添加评论
			LinearLayout ll_pl;
			View view_line;
			RelativeLayout rl_1;
			ImageView iv_sj;
			TextView tv_check_comment;
		}
	}
	

	/**
	 * Grid adapter with one cell per resource entry, each showing the image found at the string
	 * picture followed by the entry's path.
	 */
	class ImageViewAdapter extends MyBaseAdapter{
		/** 布局装载器对象 */
		private LayoutInflater inflater;
		private ArrayList<RetEntity> resourceinfos;

		public ImageViewAdapter(Context context,
								ArrayList<RetEntity> resourceinfos) {
			this.inflater = LayoutInflater.from(context);
			this.resourceinfos = resourceinfos;
			// Same image options as options1: no_pic placeholders, memory and disk caching, and
			// zero corner radius.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_pic)
					.showImageForEmptyUri(R.drawable.no_pic)
					.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}

		@Override
		public int getCount() {
			return resourceinfos == null ? 0 : resourceinfos.size();
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Like MyAdapter, a new cell is inflated on every call.
			convertView = inflater.inflate(R.layout.adapter_image_view, null);
			RetEntity ret = resourceinfos.get(position);
			String img = ret.path;

			ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			ImageLoader.getInstance().displayImage(picture+img, iv_img, options);
			return convertView;
		}

	
	
}
}
