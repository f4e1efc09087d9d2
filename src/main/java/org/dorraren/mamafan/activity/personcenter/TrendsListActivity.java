/*
 * Shows a list of posts ("动态") for the user id sent in the request. onCreate sets the layout,
 * sends a pv350dynamic request with clientId and userId, then wires the back button and the
 * ListView. When the response arrives, setData parses it with gs into RetEntity objects and hands
 * the list to MyAdapter. MyAdapter renders each post with up to three replies, stage and tag
 * labels, counts and a like state, and fills an image grid through ImageViewAdapter and Universal
 * Image Loader. Tapping a row opens FranklyDetailActivity or ColumnArticleActivity depending on
 * the post's column field.
 */
package org.dorraren.mamafan.activity.personcenter;

import java.io.Serializable;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.moudle3.ColumnArticleActivity;
import org.dorraren.mamafan.activity.moudle3.FranklyDetailActivity;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.MyGridView;
import org.dorraren.mamafan.widget.StretchyTextView;

/**
 * 动态列表
 *
 */
public class TrendsListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG =  "TrendsListActivity";

	private ListView lv_activity;
	private MyAdapter adapter;
	/**
	 * Set by setData from the response; onItemClick indexes it by row position, so it is null
	 * until a response has been parsed.
	 */
	private ArrayList<RetEntity> ret;
	private TextView message_title;
	/**
	 * Labels indexed by RetEntity.stage for non-doctors; index 3 is used for doctors whatever
	 * their stage.
	 */
	private String[] nick={"备孕","孕妈","辣妈","医生"};
	private ImageButton ib_back;
	/**
	 * Like icon put to the left of the like count for rows whose isLike is "false"; it is loaded
	 * at the end of onCreate.
	 */
	private Drawable drawableLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		//准备数据,并将数据设置给Adapter
		initData();
		//初始化View
		initView();
		drawableLeft = getResources().getDrawable(R.drawable.post_adapter2_zan2);
	}

	/**
	 * Builds the request body from pid "pv350dynamic" plus clientId and userId, serializes it to
	 * JSON with gs, and posts it. The list is filled only from the success callback, so a failed
	 * request leaves the ListView without an adapter.
	 */
	private void initData() {
		//封装请求吗头部的数据
		RetEntity entity=new RetEntity();
		entity.setPid("pv350dynamic");
		entity.setClientId(clientId);
		entity.setUserId(userId);
		//将javaBean转换成json串
		String json=gs.toJson(entity);
		Logger.i(TAG, "发送的josn:"+json);
		//封装请求体的数据
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post_new(this,stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// The body is decoded with the platform default charset before it is
						// parsed.
						String json=new String(responseBody);
						Logger.i(TAG, MainActivity.getPicture()+"动态列表："+json);
						//解析JSON，给界面的Listview设置数据
						setData(json);
					}
				});
	}

	/**
	 * Expects the response to deserialize into a RetEntity whose getRet() holds the posts; each
	 * call builds a new MyAdapter and replaces any previous one.
	 */
	protected void setData(String json) {
		
		RetEntity entity=gs.fromJson(json, RetEntity.class);
		ret = entity.getRet();
		adapter=new MyAdapter(ret,this);
		lv_activity.setAdapter(adapter);
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		message_title = (TextView) findViewById(R.id.message_title);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		message_title.setText("动态");
		lv_activity = (ListView) findViewById(R.id.lv_activity);
		// The item click listener is this activity, so row taps go to onItemClick.
		lv_activity.setOnItemClickListener(this);
		
	}
	
	/**
	 * 子条目点击事件
	 * column为"0"时跳转到详情界面，否则跳转到专栏文章界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// column must be non-null for every post. Both branches pass the same extras, the post
			// id as franklyId and the whole RetEntity as ret_index; only the target activity
			// differs.
			if (ret.get(position).column.equals("0")) {
				Intent intent = new Intent();
				intent.setClass(TrendsListActivity.this,FranklyDetailActivity.class);
				intent.putExtra("franklyId", ret.get(position).franklyId);
				intent.putExtra("ret_index",(Serializable) ret.get(position));
				startActivity(intent);
				
			}else{
				Intent intent = new Intent();
				intent.setClass(TrendsListActivity.this,ColumnArticleActivity.class);
				intent.putExtra("franklyId", ret.get(position).franklyId);
				intent.putExtra("ret_index",(Serializable) ret.get(position));
				startActivity(intent);
			}
		
	}


	/**
	 * Renders one post per row from mrets, reading fields directly from each RetEntity and using
	 * the outer activity's drawableLeft for the like view.
	 */
	class MyAdapter extends MyBaseAdapter{
		private ImageView iv_zan;
		private Activity context;
		private LayoutInflater inflater;
		private ArrayList<RetEntity> mrets;
		private Activity mContext;
		private String sumLikes;
		private TextView tv_zan;
		
		public MyAdapter(ArrayList<RetEntity> rets, Activity context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.mrets = rets;
		}
		
		@Override
		public int getCount() {
			
			// A null list counts as empty, so the ListView shows no rows before data exists.
			if(mrets == null || mrets.size() == 0){
				return 0;
			}
			return mrets.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and a new Holder and ignores the recycled convertView,
			// so nothing set for an earlier row carries over to this one.
			Holder holder = new Holder();
			convertView = inflater.inflate(R.layout.item_frankly_fragment, null);
			holder.ll_pl = (LinearLayout) convertView.findViewById(R.id.ll_pl);
			holder.view_line = convertView.findViewById(R.id.view_line);
			holder.rl_1 = (RelativeLayout) convertView.findViewById(R.id.rl_1);
			holder.iv_sj = (ImageView) convertView.findViewById(R.id.iv_sj);
			holder.tv_comments_number = (TextView) convertView.findViewById(R.id.tv_comments_number);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.btn_label = (Button) convertView.findViewById(R.id.btn_label);
			holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			holder.tv_yunqi = (TextView) convertView.findViewById(R.id.tv_yunqi);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (StretchyTextView) convertView.findViewById(R.id.tv_content);
			holder.tv_browse = (TextView) convertView.findViewById(R.id.tv_browse);
			holder.gv_grid_view = (MyGridView) convertView.findViewById(R.id.gv_grid_view);
			holder.bt_view_all_content = (TextView) convertView.findViewById(R.id.tv_view_all_content);
			iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
			holder.tv_check_comment = (TextView) convertView.findViewById(R.id.tv_check_comment);
			tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);

			RetEntity retEntity = mrets.get(position);
			String name = retEntity.getNickName();
			name = TranscodingUtils.getUtf_8(name);//获取发帖用户昵称
			String birthday = retEntity.getBirthday();
			// The week count is derived from the birthday field and is clamped to 40 further down
			// before display.
			int weeks = PregnancyCalculation.getWeeks(mContext, birthday);//获取孕期的周数
			String ctime = retEntity.getCtime();
			
			String friendly_time = DataUtils.friendly_time(ctime);//获取发帖时间
			String info = retEntity.getInfo()==null?"":TranscodingUtils.getUtf_8(retEntity.getInfo());//获取发帖内容
			// isLike and sayStage get defaults when null: isLike becomes "" so only an exact
			// "false" changes the like icon, and sayStage becomes "0" so the tag falls back to 备孕.
			String isLike = retEntity.isLike==null?"":retEntity.isLike;//判断是否点赞true or false
			String sayStage = retEntity.sayStage==null?"0":retEntity.sayStage;//判断个人资料展示
			String browse = retEntity.browse;//浏览人数
			String sumReply = retEntity.sumReply;//评论人数
			String franklyId = retEntity.franklyId;
			holder.tv_content.setContent(info);
			
			sumLikes = retEntity.getSumLikes();//点赞人数
			ArrayList<RetEntity> findReplys = retEntity.findReplys;
			// Shows at most three replies in the first three children of ll_pl, which must be
			// TextViews. Example: with 5 replies, tv_check_comment becomes visible and replies 0,
			// 1 and 2 are rendered; with 2 replies, only children 0 and 1 are filled and the link
			// keeps its inflated visibility.
			if(findReplys!=null){
				if(findReplys.size()>3){
					holder.tv_check_comment.setVisibility(View.VISIBLE);
				}
				for(int i=0;i<findReplys.size();i++){
					if(i==3){
						break;
					}
					RetEntity findReply = findReplys.get(i);
					String i_info = findReply.info==null?"":findReply.info;
					i_info = TranscodingUtils.getUtf_8(i_info);
					String mynickName = findReply.mynickName==null?"":findReply.mynickName;
					mynickName = TranscodingUtils.getUtf_8(mynickName);
					String othernickName = findReply.othernickName==null?"":findReply.othernickName;
					othernickName = TranscodingUtils.getUtf_8(othernickName);
					String content;
					// With othernickName set the line reads "other 回复 my: text", otherwise "my:
					// text"; names are dark grey and the text lighter grey once passed through
					// Html.fromHtml.
					if(!othernickName.equals("")){
						content = "<font color='#333333'>"+othernickName+"</font>"+"<font color= '#666666'> 回复 </font>"+"<font color='#333333'>"+mynickName+": </font>"+"<font color= '#666666'>"+i_info+"</font>";
					}else{
						content = "<font color='#333333'>"+mynickName+": </font>"+"<font color= '#666666'>"+i_info+"</font>";
					}
					TextView textView = (TextView)(holder.ll_pl.getChildAt(i));
					textView.setVisibility(View.VISIBLE);
					holder.ll_pl.setVisibility(View.VISIBLE);
					holder.iv_sj.setVisibility(View.VISIBLE);
					((TextView)holder.ll_pl.getChildAt(i)).setText(Html.fromHtml(content));
				}
			}

			tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			tv_zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
					
				}
			});

			// Example: a computed 43 weeks is shown as "40周".
			if(weeks > 40 ){
				weeks = 40;
			}	
			// The week stays visible only when stage is null or "1"; a doctor row hides it again
			// below.
			holder.tv_week.setText(weeks+"周");
			//判断周数是否显示
			if(retEntity.stage != null && !retEntity.stage.equals("1")){
				holder.tv_week.setVisibility(View.GONE);
			}
			holder.tv_name.setText(name);
			
			
			// isDoc must be non-null. For non-doctors, a non-null stage must parse as an int from 0
			// to 3, or this row throws.
			if(retEntity.isDoc.equals("true")){
				holder.tv_yunqi.setText(nick[3]);
				holder.tv_week.setVisibility(View.GONE);
			}else if(retEntity.stage != null){
				holder.tv_yunqi.setText(nick[Integer.parseInt(retEntity.stage)]);
				
			}


			// sayStage must be numeric here, since Integer.valueOf throws otherwise.
			if(!sayStage.equals("")){
				showTagBySayStage(holder,Integer.valueOf(sayStage));
			}

			holder.tv_time.setText(friendly_time);
			holder.tv_browse.setText(browse+"浏览");
			// A null or "0" reply count leaves the layout's default text in place.
			if(sumReply != null && !sumReply.equals("0")){//评论数不为0才显示
				holder.tv_comments_number.setText(sumReply);
			}
			//点赞的显示问题
			if(isLike.equals("false")){
				tv_zan.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
			}
			// sumLikes must be numeric when present; a count of 0 keeps the default text, while a
			// value such as "12" is written as it is.
			if(sumLikes != null){
				if(Integer.valueOf(sumLikes) > 0){
					tv_zan.setText(sumLikes);
				}
			}
			//加载发帖图片
			if (retEntity.resourceinfos != null && retEntity.resourceinfos.size() > 0) {
				// A post with at least one resource gets a new ImageViewAdapter for its grid;
				// otherwise the grid is hidden.
				holder.gv_grid_view.setVisibility(View.VISIBLE);
				holder.gv_grid_view.setAdapter(new ImageViewAdapter(TrendsListActivity.this, retEntity.resourceinfos));
			} else {
				holder.gv_grid_view.setVisibility(View.GONE);
			}

			return convertView;
		}



		/**
		 * Maps sayStage to a tag: 0 gives 备孕, 1 gives 怀孕, 2 gives 育儿, and any other value,
		 * negatives included, gives 白衣天使.
		 */
		private void showTagBySayStage(Holder holder, int sayStage) {
			if(sayStage == 0){//备孕
				holder.btn_label.setText("备孕");
			}else if(sayStage == 1){//怀孕
				holder.btn_label.setText("怀孕");
			}else if(sayStage == 2){//育儿
				holder.btn_label.setText("育儿");
			}else{
				holder.btn_label.setText("白衣天使");
			}

		}


		/**
		 * Holds the looked-up views of one row for the duration of a single getView call.
		 */
		class Holder{
			//个人信息
			private Button btn_label;//备孕，怀孕，育儿
			private View view_line;
			private RelativeLayout rl_1;
			private MyGridView gv_grid_view;
			private LinearLayout ll_pl;
			private ImageView iv_sj;
			private TextView tv_name,//用户昵称
					tv_week,//怀孕周数
			tv_yunqi,//孕期阶段
			tv_time,//时间
			tv_comments_number,
			tv_browse,
			tv_check_comment;
			//查看全文
			private TextView bt_view_all_content;
			//内容
			private StretchyTextView tv_content;
			//图片
			private ImageView iv_photo;
		}
	}
	
	/**
	 * 发帖多个照片的适配器
	 *
	 */
	class ImageViewAdapter extends MyBaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<RetEntity> resourceinfos;

		/**
		 * Fills one post's image grid; each instance builds its own display options when it is
		 * constructed.
		 */
		public ImageViewAdapter(Context context,ArrayList<RetEntity> resourceinfos) {
			this.inflater = LayoutInflater.from(context);
			this.resourceinfos = resourceinfos;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_pic) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.no_pic) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.no_pic) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new RoundedBitmapDisplayer(0))
					.build();
		}

		@Override
		public int getCount() {
			// A null resource list counts as empty.
			return resourceinfos == null ? 0 : resourceinfos.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell inflates a fresh view; the image URL is picture joined directly to the
			// entry's path, so path must be relative to that prefix.
			View view = inflater.inflate(R.layout.adapter_image_view, null);
			RetEntity ret = resourceinfos.get(position);
			String img = ret.path;
			ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
			ImageLoader.getInstance().displayImage(picture+img, iv_img, options);
			return view;
		}

	}
}
