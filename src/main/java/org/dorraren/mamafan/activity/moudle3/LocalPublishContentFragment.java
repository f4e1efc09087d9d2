/*
 * Shows a list of posts, each with its author details, a stage label, time, view count, likes, up
 * to three reply previews and an optional image grid. newInstance stores the list in the fragment
 * arguments; onCreateView reads it back and hands it to MyAdapter, which builds every row from one
 * RetEntity. A post that has images gets a nested ImageViewAdapter inside its row's grid view. The
 * like icon used by the rows is loaded in onCreate, so it is ready before onCreateView creates the
 * adapter.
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

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.widget.MyGridView;
import org.dorraren.mamafan.widget.StretchyTextView;

public class LocalPublishContentFragment extends BaseFragment{

	private ListView list_view;
	private MyAdapter mAdapter;
	private static LocalPublishContentFragment instance;
	/**
	 * Static, so every instance of this fragment shares it, and it holds the list of whichever
	 * instance built its view last; the adapter keeps its own reference to the list it was given.
	 */
	private static ArrayList<RetEntity> ret;
	/**
	 * Icon drawn to the left of the like count for posts whose isLike is "false".
	 */
	private Drawable drawableLeft;

	/**
	 * Every call creates a new fragment that keeps its own list in its arguments. The list is
	 * read only when the view is built.
	 */
	public static LocalPublishContentFragment newInstance(ArrayList<RetEntity> frankly) {

		LocalPublishContentFragment f = new LocalPublishContentFragment();
		Bundle args = new Bundle();
		args.putSerializable("frankly", frankly);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs before onCreateView, so this drawable is already set when the adapter
		// first draws rows.
		drawableLeft = getResources().getDrawable(
				R.drawable.post_adapter2_zan2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_doctors, null);

		list_view = (ListView) view.findViewById(R.id.list_view);

		// Takes this fragment's own list, also when the system re-creates the page; a later
		// newInstance call does not refresh an adapter that already exists.
		ret = (ArrayList<RetEntity>) getArguments().getSerializable("frankly");
		mAdapter = new MyAdapter(ret);
		list_view.setAdapter(mAdapter);

		return view;
	}

	/**
	 * Turns each RetEntity in mrets into one row of item_frankly_fragment, filling text fields,
	 * reply previews and the image grid.
	 */
	class MyAdapter extends MyBaseAdapter {

		private ImageView iv_zan;
		private String sumLikes;
		private TextView tv_zan;
		private LayoutInflater inflater;
		private ArrayList<RetEntity> mrets;
		private Activity mContext;

		public MyAdapter(Activity context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Constructor used by onCreateView; it takes its inflater from the outer fragment's
		 * context field rather than from a parameter.
		 */
		public MyAdapter(ArrayList<RetEntity> rets) {
			inflater = LayoutInflater.from(LocalPublishContentFragment.this.context);
			this.mrets = rets;
		}

		@Override
		public int getCount() {
			// A null or empty list both give a count of 0, so the list shows no rows.
			return (this.mrets != null && this.mrets.size() != 0) ? this.mrets
					.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and a new Holder; convertView is not reused, so no
			// state carries over between rows.
			Holder holder = new Holder();
			View view = inflater.inflate(R.layout.item_frankly_fragment, null);

			holder.ll_pl = (LinearLayout) view.findViewById(R.id.ll_pl);
			holder.view_line = view.findViewById(R.id.view_line);
			holder.rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
			holder.iv_sj = (ImageView) view.findViewById(R.id.iv_sj);
			holder.tv_comments_number = (TextView) view
					.findViewById(R.id.tv_comments_number);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			holder.btn_label = (Button) view.findViewById(R.id.btn_label);
			holder.tv_week = (TextView) view.findViewById(R.id.tv_week);
			holder.tv_yunqi = (TextView) view.findViewById(R.id.tv_yunqi);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_content = (StretchyTextView) view
					.findViewById(R.id.tv_content);
			holder.tv_browse = (TextView) view.findViewById(R.id.tv_browse);
			holder.gv_grid_view = (MyGridView) view
					.findViewById(R.id.gv_grid_view);
			holder.bt_view_all_content = (TextView) view
					.findViewById(R.id.tv_view_all_content);
			iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
			holder.tv_check_comment = (TextView) view
					.findViewById(R.id.tv_check_comment);

			tv_zan = (TextView) view.findViewById(R.id.tv_zan);

			// position indexes straight into mrets, matching getCount's size.
			final RetEntity retEntity = mrets.get(position);

			String nickName = retEntity.getNickName();
			nickName = TranscodingUtils.getUtf_8(nickName);
			String birthday = retEntity.getBirthday();
			int weeks = PregnancyCalculation.getWeeks(mContext, birthday);
			String ctime = retEntity.getCtime();
			String friendly_time = DataUtils.friendly_time(ctime);
			// A null info becomes an empty string, so the content view is given "" instead of
			// null.
			String info = retEntity.getInfo() == null ? "" : TranscodingUtils
					.getUtf_8(retEntity.getInfo());
			// A null isLike becomes "", which never equals "false", so such posts keep the
			// layout's default like icon.
			String isLike = retEntity.isLike == null ? "" : retEntity.isLike;
			// A null sayStage falls back to "0", which shows the first label; the value must be
			// numeric text, since it is later passed to Integer.valueOf.
			String sayStage = retEntity.sayStage == null ? "0" : retEntity.sayStage;
			String browse = retEntity.browse;
			String sumReply = retEntity.sumReply;
			String franklyId = retEntity.franklyId;
			holder.tv_content.setContent(info);

			// Kept in an adapter field that each getView call overwrites; only the current row
			// reads it.
			sumLikes = retEntity.getSumLikes();

			final ArrayList<RetEntity> findReplys = retEntity.findReplys;

			// With more than three replies the "check comments" link is shown, and only the first
			// three are rendered; for example, five replies show replies 0 to 2 plus the link.
			if (findReplys != null) {
				if (findReplys.size() > 3) {
					holder.tv_check_comment.setVisibility(View.VISIBLE);
				}

				for (int i = 0; i < findReplys.size(); i++) {
					if (i == 3) {
						break;
					}
					RetEntity findReply = findReplys.get(i);

					String i_info = findReply.info == null ? ""
							: findReply.info;
					i_info = TranscodingUtils.getUtf_8(i_info);
					String mynickName = findReply.mynickName == null ? ""
							: findReply.mynickName;
					mynickName = TranscodingUtils.getUtf_8(mynickName);
					String othernickName = findReply.othernickName == null ? ""
							: findReply.othernickName;
					othernickName = TranscodingUtils.getUtf_8(othernickName);
					String content;

					// When the reply names another user, the line reads "other 回复 my: text";
					// otherwise it reads "my: text". Names are dark grey and the rest lighter
					// grey.
					if (!othernickName.equals("")) {
						content = "<font color='#333333'>"
								+ othernickName
								+ "</font>"
								+ "<font color= '#666666'> 回复 </font>"
								+ "<font color='#333333'>"
								+ mynickName
								+ ": </font>"
								+ "<font color= '#666666'>"
								+ i_info
								+ "</font>";
					} else {
						content = "<font color='#333333'>" + mynickName
								+ ": </font>" + "<font color= '#666666'>"
								+ i_info + "</font>";
					}

					// Reply i goes into the i-th child of ll_pl, so that layout must hold at least
					// three TextView children; the container and its marker icon become visible
					// only once a reply exists.
					TextView v = (TextView) holder.ll_pl.getChildAt(i);

					v.setVisibility(View.VISIBLE);
					holder.ll_pl.setVisibility(View.VISIBLE);

					holder.iv_sj.setVisibility(View.VISIBLE);

					((TextView) holder.ll_pl.getChildAt(i)).setText(Html
							.fromHtml(content));

				}

			}

			tv_zan = (TextView) view.findViewById(R.id.tv_zan);
			tv_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// tv_week always shows the same fixed caption, while the seller and doctor names come
			// from the post.
			holder.tv_week.setText("名医观点");
			holder.tv_yunqi.setText(retEntity.sellerName);
			holder.tv_name.setText(retEntity.doctorName);

			// An empty sayStage leaves the label as set in the layout; any other value is parsed
			// and mapped by showTagBySayStage.
			if (!sayStage.equals("")) {
				showTagBySayStage(holder, Integer.valueOf(sayStage));
			}

			holder.tv_time.setText(friendly_time);
			holder.tv_browse.setText(browse + "浏览");

			// A reply count of "0" or null leaves the layout's default text in place.
			if (sumReply != null && !sumReply.equals("0")) {
				holder.tv_comments_number.setText(sumReply);
			}

			if (isLike.equals("false")) {
				tv_zan.setCompoundDrawablesWithIntrinsicBounds(
						drawableLeft, null, null, null);
			}
			// The like count replaces the default text only when it parses to a number above 0;
			// for example, "0" keeps the default.
			if (sumLikes != null && Integer.valueOf(sumLikes) > 0) {
				tv_zan.setText(sumLikes);
			}
			
			// Posts with images get a visible grid backed by a new ImageViewAdapter; posts without
			// images have the grid removed from the layout with GONE.
			if (null != retEntity.resourceinfos && retEntity.resourceinfos.size() > 0) {
				holder.gv_grid_view.setVisibility(View.VISIBLE);
				holder.gv_grid_view.setAdapter(new ImageViewAdapter(getActivity(), retEntity.resourceinfos));
			}
			else {
				holder.gv_grid_view.setVisibility(View.GONE);
			}
			
			
			return view;
		}

		class Holder {
			Button btn_label;
			MyGridView gv_grid_view;
			StretchyTextView tv_content;
			TextView tv_yunqi;
			TextView tv_week;
			TextView tv_browse;
			TextView tv_comments_number;
			TextView tv_check_comment;
			TextView bt_view_all_content;
			RelativeLayout rl_1;
			ImageView iv_photo;
			TextView tv_time;
			ImageView iv_sj;
			LinearLayout ll_pl;
			View view_line;
			TextView tv_name;
		}

		/**
		 * Maps 0, 1 and 2 to three stage labels; every other number, including negatives, gets the
		 * fourth label.
		 */
		private void showTagBySayStage(Holder holder, int sayStage) {
			if (sayStage == 0) {
				holder.btn_label.setText("备孕");
			} else if (sayStage == 1) {
				holder.btn_label.setText("怀孕");
			} else if (sayStage == 2) {
				holder.btn_label.setText("育儿");
			} else {
				holder.btn_label.setText("白衣天使");
			}
		}
		
	}
	
	/**
	 * Shows a post's images in the row's grid, one cell per RetEntity, loading each through the
	 * shared ImageLoader.
	 */
	class ImageViewAdapter extends MyBaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<RetEntity> resourceinfos;

		public ImageViewAdapter(Context context,
				ArrayList<RetEntity> resourceinfos) {
			inflater = LayoutInflater.from(context);
			this.resourceinfos = resourceinfos;

			// Every loading, empty-URI or failed image shows no_pic, and results are cached in
			// memory and on disk; a corner radius of 0 draws the bitmaps square.
			options =  new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_pic)
					.showImageForEmptyUri(R.drawable.no_pic)
					.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();

		}

		@Override
		public int getCount() {
			// A null list counts as 0 cells.
			return resourceinfos == null ? 0 : resourceinfos.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.adapter_image_view, null);
			RetEntity ret = resourceinfos.get(position);
			String img = ret.path;
			ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
			// The image URL is the picture prefix joined directly to the entity's path, with no
			// separator added.
			ImageLoader.getInstance().displayImage(
					picture + img, iv_img, options);
			return view;
		}
	}
}
