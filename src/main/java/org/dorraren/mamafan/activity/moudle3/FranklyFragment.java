/*
 * Shows a paged, pull-to-refresh feed of posts for one of two list kinds, and lets the user open a
 * post, open its author's page or like it. newInstance stores a position label. onCreate maps that
 * label to a request pid and fires the first page request, and onCreateView builds the list, the
 * pull-to-refresh frame and the load-more container, whose callbacks call http again. http posts a
 * JSON page request and hands the parsed list to setData, which either installs a new MyAdapter
 * (refresh) or appends to rets (load more). MyAdapter renders each row from the mrets field, and
 * its like button calls zanHttp, which raises the row's like count locally once the server reports
 * success.
 */
package org.dorraren.mamafan.activity.moudle3;

import java.io.Serializable;
import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.LocalDisplay;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.LoadMoreContainer;
import org.dorraren.mamafan.widget.LoadMoreHandler;
import org.dorraren.mamafan.widget.LoadMoreListViewContainer;
import org.dorraren.mamafan.widget.MyGridView;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import org.dorraren.mamafan.widget.StretchyTextView;

public class FranklyFragment extends BaseFragment {
	private static final String TAG = "FranklyFragment";
	private ListView mListView;
	private Drawable drawableLeft;
	/**
	 * Request id sent with every page request, set in onCreate from the position label. getView
	 * also checks it: "pfranklyList" hides the author's photo and week. Any other label leaves it
	 * null.
	 */
	private String pid;
	/**
	 * Overwritten by each getView call with that row's views, so after a pass it points at the
	 * last row built.
	 */
	private TextView tv_zan;
	private ImageView iv_zan;
	private PtrFrameLayout mPtrFrameLayout;
 
	private List<Integer> weeksdays;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * List the current MyAdapter reads. MyAdapter's list constructor assigns it, and intent() and
	 * getView index into it by row position.
	 */
	private ArrayList<RetEntity> mrets; 
	/**
	 * List the item click handler and load-more appending use; http points it at the newest
	 * refresh page. Appended pages show in the list only while this is the same list as mrets.
	 */
	ArrayList<RetEntity> rets;
	private MyAdapter mAdapter;
	/**
	 * The user's own pregnancy week, taken as the first element of weeksdays. getView compares
	 * each author's week against it.
	 */
	private Integer week;
	/**
	 * Holds the like count of the row getView last built; zanHttp uses its own local of the same
	 * name.
	 */
	private String sumLikes;
 
	private String[]nick={"备孕","孕妈","辣妈"};
	/**
	 * Minimum time in milliseconds the pull-to-refresh header stays shown.
	 */
	private static final int TIME = 1000;
	/**
	 * Request modes passed to http and setData: REFRESH replaces the list with page 1, LOAD
	 * appends the next page.
	 */
	private static int MOUDLE_REFRESH = 1;
	private static int MOUDLE_LOAD = 2;
	/**
	 * 1-based page number sent with each request. It is reset to 1 on refresh and incremented
	 * before each load-more request.
	 */
	private int currentPage= 1 ;
	private static String  PAGE_SIZE="8";

	private boolean is_from_top_refre = true;
	protected DisplayImageOptions options1;

	/**
	 * The only way the label reaches onCreate, which reads it back with getArguments and calls
	 * equals on it, so it must be non-null.
	 */
	public static final FranklyFragment newInstance(String position) {
		FranklyFragment fragment = new FranklyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}
 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No-pic placeholder for loading, empty URI and failure, cached in memory and on disk.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();

		weeksdays = PregnancyCalculation
				.getWeekAndroidDay(PregnancyCalculation
						.getPregnancyDayByYCQ(getActivity()));
		week = weeksdays.get(0);
		drawableLeft = this.getResources().getDrawable(
				R.drawable.post_adapter2_zan2);

		// The label must match one of the two literals exactly; any other value leaves pid null.
		String position = getArguments().getString("position");
		Logger.i(TAG, "position:" + position);
		if (position.equals("实名动态")) {
			pid = "prealNameList";
		} else if (position.equals("匿名痛快说")) {
			pid = "pfranklyList";
		}
		is_from_top_refre = true;
		// The first page is requested before onCreateView runs. The response handler uses
		// mPtrFrameLayout, mListView and loadMoreListViewContainer, which onCreateView assigns.
		http(MOUDLE_REFRESH);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_frankly, container,
				false);
		mPtrFrameLayout = (PtrFrameLayout) view
				.findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrameLayout.setLoadingMinTime(TIME);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Decides pull-down from mListView's scroll position rather than from the content
				// view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}

			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull always restarts at page 1, so the REFRESH response replaces the list
				// instead of appending.
				is_from_top_refre = true;
				currentPage = 1;
				http(MOUDLE_REFRESH);
			}
		});

		mListView = (ListView) view
				.findViewById(R.id.load_more_small_image_list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.i(TAG, "postitn" + position);
				// position 0 is the header margin view
				if (position < 1) {
					return;
				}
				// The header shifts positions by one, so list row 1 is rets[0].
				RetEntity ret = rets.get(position - 1);
				// column must be non-null. "0" opens the detail screen and any other value opens
				// the column article screen. Both get the id and the whole entity, which must be
				// Serializable for the cast to succeed.
				if (ret.column.equals("0")) {
					intent = new Intent();
					intent.setClass(getActivity(), FranklyDetailActivity.class);
					intent.putExtra("franklyId", ret.franklyId);
					intent.putExtra("ret_index", (Serializable) ret);
					startActivity(intent);
				} else {
					intent = new Intent();
					intent.setClass(getActivity(),
							ColumnArticleActivity.class);
					intent.putExtra("franklyId", ret.franklyId);
					intent.putExtra("ret_index", (Serializable) ret);
					startActivity(intent);

				}
			}
		});

		
		// A 20dp blank header gives the list top spacing and is why item positions start at 1.
		View headerMarginView = new View(getActivity());
		headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay
						.dp2px(20)));
		mListView.addHeaderView(headerMarginView);
		
		
		loadMoreListViewContainer = (LoadMoreListViewContainer) view
				.findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The page is advanced before the request so http sends the next page number.
				currentPage++;
				Logger.i(TAG,"currentPage"+currentPage);
				http(MOUDLE_LOAD);
			}
		});

		return view;
	}
	/**
	 * Opens the author's page for entry position of mrets. A doctor post (isDoc "true") goes to
	 * the local detail screen with the doctor id, anything else to the user homepage with the user
	 * id. isDoc must be non-null.
	 */
	private void intent(int position) {
		if (mrets.get(position).isDoc.equals("true")) {
			Intent intent = new Intent(context, LocalDetailActivity.class);
			intent.putExtra("localId", mrets.get(position).getDoctorId());
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, HomepageActivity.class);
			intent.putExtra("cuserid", mrets.get(position).getUserId());
			startActivity(intent);
		}
	}
	
	/**
	 * Requests one page for the current pid and currentPage; MOUDLE selects whether the response
	 * replaces or extends the list. Example: after two load-more pulls the JSON carries
	 * currentPage "3" and pageSize "8".
	 */
	public void http(final int MOUDLE) {
		RetEntity entity = new RetEntity();
		entity.setPid(pid);
		entity.setPageSize(PAGE_SIZE);
		entity.setUserId(userId);
		entity.setCurrentPage(String.valueOf(currentPage));
		Gson gson = new Gson();
		final String json = gson.toJson(entity);
		Logger.i(TAG, "send json：" + json);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(getActivity(), stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Stops the pull-to-refresh animation on any response, including load-more
						// and error-status replies.
						mPtrFrameLayout.refreshComplete();
						String json = new String(responseBody);
						Logger.i(TAG, "痛快说返回数据：" + json);
						RetEntity re = gs.fromJson(json, RetEntity.class);
						// Status "0" marks a server-side error: the message is shown and the list
						// is left unchanged.
						if (re.getStatus().equals("0")) {
							MyToast.showShort(context, re.getError());
						} else {
							// On refresh the old page list is emptied and rets is pointed at the
							// new page before setData, so later clicks and appends use the fresh
							// list.
							if (MOUDLE == MOUDLE_REFRESH&&rets!=null) {
								rets.clear();
							}
							if (MOUDLE == MOUDLE_REFRESH) {
								rets = re.getRet();
							}
							setData(re.getRet(),MOUDLE);

							loadMoreListViewContainer.loadMoreFinish(false, true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure only ends the refresh animation and shows a toast;
						// rets and currentPage keep their values.
						mPtrFrameLayout.refreshComplete();
						MyToast.showShort(
								context,
								context.getString(R.string.unable_to_connect));
					}
				});
	}

	/**
	 * REFRESH builds a new MyAdapter over the page, which also replaces mrets. LOAD appends to
	 * rets and redraws; it is skipped when no adapter exists yet or the page is null.
	 */
	private void setData(ArrayList<RetEntity> retss,int MOUDLE) {
		if (MOUDLE == MOUDLE_REFRESH) {

			mAdapter = new MyAdapter(retss);
			mListView.setAdapter(mAdapter);

		} else {
			if (mAdapter != null && retss != null) {
				rets.addAll(retss);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sends a like for one post. On success it increments the like count of entry position in the
	 * given list and marks it liked. The mrets parameter hides the field of that name; the like
	 * button passes rets.
	 */
	public void zanHttp(final int position, String franklyId, final ArrayList<RetEntity> mrets) {
		RetEntity entity = new RetEntity();
		entity.setPid("paddLikes");
		entity.franklyId = franklyId;
		entity.setUserId(userId);
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logger.i(TAG, "点赞发送的json:" + json);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");

		// Sent through xUtils HttpUtils as a JSON POST to the server's /taijiao/p1 path, not
		// through TwitterRestClient.
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						MyToast.showShort(context, context.getString(R.string.unable_to_connect));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoginREntity ler = gs.fromJson(responseInfo.result,
								LoginREntity.class);
						if (ler.getStatus().equals("0")) {
							MyToast.showShort(context, ler.getError());
						} else {
							String sumLikes=mrets.get(position).sumLikes;
							// A missing count becomes "1"; otherwise the string is parsed and
							// incremented, e.g. "4" becomes "5". A non-numeric count makes
							// Integer.valueOf throw.
							sumLikes=(sumLikes == null ? 1 : Integer.valueOf(sumLikes) + 1) + "";
							mrets.get(position).sumLikes=sumLikes;
							// "false" is the value getView treats as liked, drawing drawableLeft
							// beside the count.
							mrets.get(position).isLike="false";
							mAdapter.notifyDataSetChanged();
					    } 
					}

				}); 
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("痛快说全部和我的发布页面");
		// mAdapter is set only by a successful refresh, so returning to the fragment re-fetches
		// page 1 and replaces the list. While it is still null, the request from onCreate covers
		// the first load.
		if (mAdapter != null) {
			is_from_top_refre = false;
			currentPage = 1;
			http(MOUDLE_REFRESH);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("痛快说全部和我的发布页面");
	}

	class MyAdapter extends MyBaseAdapter {
		private LayoutInflater inflater;

		private Activity mContext;
		
		public MyAdapter(Activity context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Used by setData; writes the page into the outer mrets so every row lookup goes through
		 * that field.
		 */
		public MyAdapter(ArrayList<RetEntity> rets) {
			inflater = LayoutInflater.from(FranklyFragment.this.context);
			mrets=rets;
		}

		public int getCount() {
			// Null and empty lists both give 0 rows.
			return (mrets == null || mrets.size() == 0) ? 0 : mrets.size();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and Holder, ignoring convertView, so every row is
			// built from scratch.
			final Holder holder = new Holder();
			View view = inflater.inflate(R.layout.item_frankly_fragment, null);
			holder.ll_pl = (LinearLayout) view.findViewById(R.id.ll_pl);
			holder.view_line = view.findViewById(R.id.view_line);
			holder.rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
			holder.iv_sj = (ImageView) view.findViewById(R.id.iv_sj);
			holder.tv_comments_number = (TextView) view.findViewById(R.id.tv_comments_number);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
			holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			holder.btn_label = (Button) view.findViewById(R.id.btn_label);
			holder.tv_week = (TextView) view.findViewById(R.id.tv_week);
			holder.tv_yunqi = (TextView) view.findViewById(R.id.tv_yunqi);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_content = (StretchyTextView) view.findViewById(R.id.tv_content);
			holder.tv_browse = (TextView) view.findViewById(R.id.tv_browse);
			holder.gv_grid_view = (MyGridView) view.findViewById(R.id.gv_grid_view);
			holder.bt_view_all_content = (TextView) view.findViewById(R.id.tv_view_all_content);
			iv_zan=(ImageView) view.findViewById(R.id.iv_zan);
			holder.tv_check_comment=(TextView) view.findViewById(R.id.tv_check_comment);
			
			tv_zan=(TextView) view.findViewById(R.id.tv_zan);

			final RetEntity retEntity = mrets.get(position);
			String nickName = retEntity.getNickName();
			nickName = TranscodingUtils.getUtf_8(nickName);
			String birthday = retEntity.getBirthday();
			int weeks = PregnancyCalculation.getWeeks(this.mContext, birthday);
			String ctime = retEntity.getCtime();
			String friendly_time = DataUtils.friendly_time(ctime);
			String info = retEntity.getInfo() == null ? "" : TranscodingUtils
					.getUtf_8(retEntity.getInfo());
			// Null isLike and sayStage get defaults: "" draws no like icon, and "0" shows the 备孕
			// tag.
			String isLike=retEntity.isLike==null?"":retEntity.isLike;			
			String sayStage=retEntity.sayStage==null?"0":retEntity.sayStage;			
			String browse=retEntity.browse;			
			String sumReply=retEntity.sumReply;
		    final String franklyId=retEntity.franklyId;
		
			holder.tv_content.setContent(info);
			
			// The anonymous list hides the author's photo, header block and week.
			if (pid.equals("pfranklyList")) {
				holder.iv_photo.setVisibility(View.GONE);
				holder.rl_1.setVisibility(View.GONE);
				holder.tv_week.setVisibility(View.GONE);
			}
			 
			sumLikes=retEntity.getSumLikes();

			ArrayList<RetEntity> findReplys = retEntity.findReplys;
			// Shows at most three replies, in the first three children of ll_pl, which must be
			// TextViews. A fourth reply only reveals the view-all link; e.g. five replies fill
			// children 0 to 2 and show tv_check_comment.
			if (findReplys != null) {
				if(findReplys.size()>3){
					holder.tv_check_comment.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < findReplys.size(); i++) {
					if (i == 3) {
						break;
					}
					RetEntity findReply = findReplys.get(i);

					String i_info = findReply.info == null ? "" : findReply.info;
					i_info = TranscodingUtils.getUtf_8(i_info);
					String mynickName;
					if(findReply.mynickName==null){
						mynickName="";
					}else{
						mynickName=findReply.mynickName;
					}
				
					mynickName = TranscodingUtils.getUtf_8(mynickName);
				
					String othernickName;
					if(findReply.othernickName==null){
						othernickName="";
					}else{
						othernickName=findReply.othernickName;
					}
					
					othernickName = TranscodingUtils.getUtf_8(othernickName);                    
				    String content =null;
					// With a target name, names A and B and text hi read "A 回复 B: hi"; without one
					// it reads "B: hi". Each part is HTML-escaped so markup in names or text shows
					// literally under Html.fromHtml.
					if (!othernickName.equals("")) {
						content = "<font color='#6b799d'>" + TextUtils.htmlEncode(othernickName)
								+ "</font>" + "<font color= '#666666'> 回复 </font>"
								+ "<font color='#6b799d'>" + TextUtils.htmlEncode(mynickName) + ": </font>"
								+ "<font color= '#666666'>" + TextUtils.htmlEncode(i_info) + "</font>";
					} else {
						content = "<font color='#6b799d'>" + TextUtils.htmlEncode(mynickName)
								+ ": </font>" + "<font color= '#666666'>" + TextUtils.htmlEncode(i_info)
								+ "</font>";
					}

					TextView v = (TextView) holder.ll_pl.getChildAt(i);
					v.setVisibility(View.VISIBLE);
					holder.ll_pl.setVisibility(View.VISIBLE);
					holder.iv_sj.setVisibility(View.VISIBLE);
					((TextView) holder.ll_pl.getChildAt(i)).setText(Html.fromHtml(content));
				}
			}
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// intent() looks the row up in mrets.
					intent(position);
				}
			});
			tv_zan = (TextView) view.findViewById(R.id.tv_zan);
			tv_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes rets, not mrets, so position must name the same entry in both lists.
					zanHttp(position,franklyId,rets);
				}
			});
			// Author weeks above 40 are shown as 40, e.g. 43 becomes 40.
			if (weeks > 40) {
				weeks = 40;
			}
			// isDoc must be non-null. Doctor posts show a fixed label, the seller name and the
			// doctor's name instead of week and stage.
			if (retEntity.isDoc.equals("true")) {
				holder.tv_week.setText("名医观点");
				holder.tv_yunqi.setText(retEntity.sellerName);
				holder.tv_name.setText(retEntity.doctorName);
			} else {
				// week is an Integer and weeks an int, so != unboxes and compares values; an equal
				// week shows 同孕周 instead of the number.
				if (week != weeks) {
					holder.tv_week.setText(weeks+"周");
				} else {
					holder.tv_week.setText("同孕周");
				}
				// Only stage "1" keeps the week visible; a null stage leaves it as set above.
				if(retEntity.stage!=null){
					if(!retEntity.stage.equals("1")){
						holder.tv_week.setVisibility(View.GONE);
					}
				}
				holder.tv_name.setText(nickName);
				// stage indexes nick, so it must be "0", "1" or "2"; a null stage keeps the default text.
				if(retEntity.stage!=null){
					holder.tv_yunqi.setText(nick[Integer.parseInt(retEntity.stage)]);
				}
			}
			
			// An empty sayStage shows no tag. Numbers outside 0 to 2 get the last label in
			// showTagBySayStage, and a non-numeric value makes Integer.valueOf throw.
			if(!sayStage.equals("")){
				showTagBySayStage(holder,Integer.valueOf(sayStage));
			}
			holder.tv_time.setText(friendly_time);
			holder.tv_browse.setText(browse+"浏览");
			// A null or "0" reply count leaves the layout's default text.
			if (sumReply == null || sumReply.equals("0")) {
			} else {
				holder.tv_comments_number.setText(sumReply);
			}
			if(isLike.equals("false")){
				tv_zan.setCompoundDrawablesWithIntrinsicBounds(
						drawableLeft, null, null, null);
			}
			// The count is shown only when it parses to more than zero.
			if (sumLikes != null && Integer.valueOf(sumLikes) > 0) {
				tv_zan.setText(sumLikes);
			}
			// Posts with images get a grid backed by a new ImageViewAdapter per row; otherwise the
			// grid is hidden.
			if (retEntity.resourceinfos == null
					|| retEntity.resourceinfos.size() <= 0) {
				holder.gv_grid_view.setVisibility(View.GONE);
			} else {
				holder.gv_grid_view.setVisibility(View.VISIBLE);
				holder.gv_grid_view.setAdapter(new ImageViewAdapter(
						FranklyFragment.this.getActivity(), retEntity
								.resourceinfos));
			}
			return view;
		}

		/**
		 * Maps 0, 1 and 2 to their stage labels; every other value gets the last label.
		 */
		private void showTagBySayStage(Holder holder, int sayStage) {
			if(sayStage==0){
				holder.btn_label.setText("备孕");
			}else if(sayStage==1){
				holder.btn_label.setText("怀孕");
			}else if(sayStage==2){
				holder.btn_label.setText("育儿");
			}else{
				holder.btn_label.setText("白衣天使");
			}
		}

		/**
		 * Plain view references for one row, built fresh in each getView and not stored on the
		 * view.
		 */
		class Holder {
			Button btn_label;
			ImageView iv_sj;
			TextView tv_name;
			ImageView iv_photo;
			TextView tv_week;
			TextView tv_yunqi;
			TextView tv_time;
			TextView tv_comments_number;
			StretchyTextView tv_content;
			TextView bt_view_all_content;
			TextView tv_browse;
			MyGridView gv_grid_view;
			public TextView tv_check_comment;
			LinearLayout ll_pl;
			View view_line;
			RelativeLayout rl_1;
		}
	}

	/**
	 * Grid adapter for one post's image entries, one inflated view per entry.
	 */
	class ImageViewAdapter extends MyBaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<RetEntity> resourceinfos;

		public ImageViewAdapter(Context context,
				ArrayList<RetEntity> resourceinfos) {
			inflater = LayoutInflater.from(context);
			this.resourceinfos = resourceinfos;
			
			// Assigns the options field on each construction, with the same settings as options1.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_pic)
			.showImageForEmptyUri(R.drawable.no_pic)
			.showImageOnFail(R.drawable.no_pic)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
		}

		public int getCount() {
			return resourceinfos == null ? 0 : resourceinfos.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new item every call, ignoring convertView.
			View view = inflater.inflate(R.layout.adapter_image_view, null);
			RetEntity ret = resourceinfos.get(position);
			String img = ret.path;
			ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
			// The URL is picture followed by the entry's path. Loading, an empty URI and failure
			// all show no_pic.
			ImageLoader.getInstance().displayImage(picture+img, iv_img, options);
			return view;
		}
	}
}
