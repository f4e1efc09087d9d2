/*
 * Shows one page of items from the server in a pull-to-refresh staggered grid, ten per request.
 * loadLatestData posts the request, parses "ret.items" into EditPagerBean objects and appends them
 * to editPagerBeans, clearing the list first on page 1. It then hands the list to the handler,
 * which binds or refreshes the adapter and ends the refresh and progress indicators. Pulling down
 * resets current to 1; pulling up increments current and loads that page. When a later page fails
 * or returns no "ret", current is rolled back. The adapter renders each bean and opens a user
 * detail screen or ClipComposeActivity on taps.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.ClipComposeActivity;
import org.dorraren.mamafan.activity.moudle3.EditBasePager;
import org.dorraren.mamafan.activity.moudle3.EditListActivity;
import org.dorraren.mamafan.activity.moudle3.NearbyPeopleDetailActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.EditPagerBean;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import org.dorraren.mamafan.widget.PullToRefreshStaggeredGridView;
import org.dorraren.mamafan.widget.ScaleImageView;

public class EditLatestPager extends EditBasePager{
	protected static final String TAG = "EditLatestPager";
	private View edit_latest;
	private MyStaggeredAdapter adapter;
	private PullToRefreshStaggeredGridView gridView;
	private List<EditPagerBean> editPagerBeans = new ArrayList<EditPagerBean>();
	/**
	 * One-based page number. It is shared by the refresh listener, which advances it, and the
	 * response callbacks, which roll it back.
	 */
	private int current = 1;
	private String userName;
	public EditLatestPager(Context context, String clientId, String pageSize,String seeUserName) {
		super(context, clientId, pageSize,seeUserName);
	}
	@Override
	public void initData() {
		// The first load runs through the handler, which uses gridView, so initView has to have
		// created the grid by the time the response arrives.
		loadLatestData(1);
	}
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built the pager. The network callback uses it to hand adapter work to that thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the editPagerBeans list itself, so the field keeps pointing at the
				// accumulated list.
				editPagerBeans = (List<EditPagerBean>) msg.obj;
				// On the first page (or when none exists yet) a new adapter is built and bound;
				// later pages reuse the bound one.
				if(current == 1 || adapter == null){
					adapter = new MyStaggeredAdapter();
					gridView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				adapter.notifyDataSetChanged();
				gridView.onRefreshComplete();
				progressDialog.dismiss();
				break;
			case 2:
				// The sender must put an Integer in obj or this cast throws; the value is not used
				// after that.
				int position = (Integer) msg.obj;
				adapter.notifyDataSetChanged();
				gridView.onRefreshComplete();
				break;

			default:
				break;
			}
		}
		
	};
	public class MyStaggeredAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list shows an empty grid instead of throwing.
			return editPagerBeans == null ? 0 : editPagerBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return editPagerBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Captured as final so the click listeners below act on the bean bound at this
			// position.
			final EditPagerBean bean = editPagerBeans.get(position);

			ViewHolder holder = null;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.edit_staggered_view_item, null);
				holder.scaleImageView = (ScaleImageView) convertView.findViewById(R.id.edit_scale_image_view);
				holder.edit_ranking = (TextView) convertView.findViewById(R.id.edit_ranking);
				holder.edit_discribe = (TextView) convertView.findViewById(R.id.edit_discribe);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.release_time = (TextView) convertView.findViewById(R.id.release_time);
				holder.edit_position = (TextView) convertView.findViewById(R.id.edit_position);
				holder.collect_text = (TextView) convertView.findViewById(R.id.collect_text);
				holder.to_my_center_info = (LinearLayout) convertView.findViewById(R.id.to_my_center_info);
				
				holder.talk = (TextView) convertView.findViewById(R.id.talk);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Listeners are set again on every bind, so a recycled view opens the user of the bean
			// it now shows.
			holder.to_my_center_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String userName = bean.userName;
					final Intent intent = new Intent(context,NearbyPeopleDetailActivity.class);
					intent.putExtra("userName", userName);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(intent);
				}
			});
			
			// The rank is one-based; the first cell shows "1".
			holder.edit_ranking.setText(String.valueOf(position + 1));
			
			if(!TextUtils.isEmpty(bean.content)){
				final String contentString = TranscodingUtils.getUtf_8(bean.content);
				holder.edit_discribe.setText(contentString);
			}else{
				holder.edit_discribe.setText("");
			}
			
			// Falls back to userName when there is no nickname.
			if(!TextUtils.isEmpty(bean.nickName)){
				final String nickString = TranscodingUtils.getUtf_8(bean.nickName);
				holder.user_name.setText(nickString);
			}else{
				final String userString = TranscodingUtils.getUtf_8(bean.userName);
				holder.user_name.setText(userString);
			}

			holder.user_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String userName = bean.userName;
					final Intent intent = new Intent(context,NearbyPeopleDetailActivity.class);
					intent.putExtra("userName", userName);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(intent);
				}
			});
			
			if(!TextUtils.isEmpty(bean.createdateTime)){
				final String friendly_time = DataUtils.friendly_time(bean.createdateTime);
				holder.release_time.setText(friendly_time);
			}else{
				holder.release_time.setText("");
			}
			
			if(!TextUtils.isEmpty(bean.cityName)){
				holder.edit_position.setText(bean.cityName);
			}else{
				holder.edit_position.setText("");
			}
			
			// The server may send the literal string "null"; in that case, as when the value is
			// empty, the count shows "0".
			if(!TextUtils.isEmpty(bean.ptotal) && !bean.ptotal.equals("null")){
				holder.collect_text.setText(bean.ptotal);
			}else{
				holder.collect_text.setText("0");
			}
			
			if(!TextUtils.isEmpty(bean.ctotal)){
				holder.talk.setText(bean.ctotal);
			}else{
				holder.talk.setText("");
			}
			
			// Sex "1" gets the man icon and any other non-empty value gets the woman icon.
			if(!TextUtils.isEmpty(bean.sex)){
				if(bean.sex.equals("1")){
					holder.user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.edit_man), null);
				}else{
					holder.user_name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.edit_women), null);
				}
			}
			
			// isPraise 0 shows the not-collected icon; any other value shows the collected one.
			if(bean.isPraise == 0){
				holder.collect_text.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.edit_not_collect), null, null, null);
			}else{
				holder.collect_text.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.edit_has_collect), null, null, null);
			}

			// The image URL is MainActivity.getPicture() followed by img. An empty value or the
			// literal "null" shows the default background instead.
			if(!TextUtils.isEmpty(bean.img) && !bean.img.equals("null")){
				Picasso.with(context).load(MainActivity.getPicture()+bean.img)
				.into(holder.scaleImageView);
			}else{
				holder.scaleImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.edit_rank_defaul_bac));
			}

			holder.scaleImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(context, ClipComposeActivity.class);
					intent.putExtra("URL", bean.clipUrl);
					// Passing the whole bean as an extra compiles only because EditPagerBean is
					// Serializable or Parcelable.
					intent.putExtra("editPagerBean", bean);
					context.startActivity(intent);
				}
			});

			return convertView;
		}
	}
	public static class ViewHolder {
		public ScaleImageView scaleImageView;
		public TextView edit_ranking;
		public TextView edit_discribe;
		public TextView user_name;
		public TextView release_time;
		public TextView edit_position;
		public TextView collect_text;
		public TextView talk;
		public LinearLayout to_my_center_info;
	}
	
	/**
	 * Sends a like (pid "p1212") or an unlike (pid "p1214") for one item. The returned "ret"
	 * becomes the item's new count, and the literal "null" or an empty value means the request
	 * failed. The grid is not refreshed here.
	 */
	private void loadPraiseData(final int position,final String id,final String pid){
		CommonQEntity entity = new CommonQEntity();
		// The current user is read from SPUtils at each call, with "" as the default.
		userName = (String) SPUtils.get(context, "username", "");
		// When another user's page is being viewed, the request carries that name and isPersonal
		// "1".
		if(!TextUtils.isEmpty(seeUserName)){
			entity.setSeeUserName(seeUserName);
			entity.setIsPersonal("1");
		}
		entity.setPid(pid);
		entity.setClientId(clientId);
		entity.setRelationId(id);
		entity.setStype("1");
		entity.setUserName(userName);
		
		String json = gson.toJson(entity);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// context must be an EditListActivity; the cast throws otherwise.
		TwitterRestClient.post((EditListActivity)context, stringEntity, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String args = new String(responseBody);
				Logger.i(TAG, "点赞返回:"+args);
				try {
					JSONObject jsonObject = new JSONObject(args);
					String retString = jsonObject.optString("ret");
					if(retString.equals("null") || retString.isEmpty()){
						MyToast.showShort(context, "点赞失败");
					}else{
						// The returned "ret" replaces the item's count directly.
						editPagerBeans.get(position).ptotal = retString;
						if(pid.equals("p1212")){
							editPagerBeans.get(position).isPraise = 1;
							MyToast.showShort(context, "点赞成功");
						}
						if(pid.equals("p1214")){
							editPagerBeans.get(position).isPraise = 0;
							MyToast.showShort(context, "取消成功");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		});
		
	}
	
	private void loadLatestData(final int currentPage){
		// Every path below dismisses this dialog: through the handler on success, or directly when
		// there is no data, an exception or a failure.
		progressDialog.show();
		userName = (String) SPUtils.get(context, "username", "");
		CommonQEntity entity = new CommonQEntity();
		if(!TextUtils.isEmpty(seeUserName)){
			entity.setSeeUserName(seeUserName);
			entity.setIsPersonal("1");
		}
		entity.setPid("p1210");
		entity.setClientId(clientId);
		// The page size sent here is always "10".
		entity.setPageSize("10");
		entity.setDifference(1);
		entity.setCurrentPage(currentPage + "");
		entity.setUserName(userName);
		
		StringEntity stringEntity = null;
		String json = gson.toJson(entity);
		try {
			Logger.i(TAG, "发送的josn"+json);
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TwitterRestClient.post((EditListActivity)context, stringEntity, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				Logger.i(TAG, "editLatestpager---"+string);
				try {
					JSONObject jsonObject = new JSONObject(string);
					JSONObject ret = jsonObject.optJSONObject("ret");
					if(ret != null){
						JSONArray editPagers = ret.optJSONArray("items");
						// Page 1 replaces the contents, so a pull-down shows fresh data; later
						// pages append to what is already there.
						if(currentPage == 1){
							editPagerBeans.clear();
						}
						for(int i = 0;i < editPagers.length();i++){
							EditPagerBean bean = gson.fromJson(editPagers.get(i).toString(), EditPagerBean.class);
							editPagerBeans.add(bean);
						}
						// Parsing happens in the callback, and the adapter binding is posted
						// through the handler.
						final Message message = handler.obtainMessage();
						message.obj = editPagerBeans;
						message.what = 1;
						handler.sendMessage(message);
					}else{
						MyToast.showShort(context, "暂无更多数据");
						gridView.onRefreshComplete();
						progressDialog.dismiss();
						// Rolling back lets the next pull-up ask for the same page again; for
						// example, current 3 with no data becomes 2, and the next pull-up requests
						// 3 again.
						current = current - 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					progressDialog.dismiss();
					gridView.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyToast.showShort(context, "请求数据失败");
				progressDialog.dismiss();
				gridView.onRefreshComplete();
				// Page 1 is not rolled back, because current is already 1 after a pull-down.
				if(currentPage != 1){
					current = current - 1;
				}
			}
		});
		
	}
	@Override
	public void initView() {
		edit_latest = View.inflate(context, R.layout.edit_staggered_view, null);
		gridView = (PullToRefreshStaggeredGridView) edit_latest.findViewById(R.id.edit_staggeredgridview);
		// BOTH enables pull-down refresh and pull-up loading together.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				current = 1;
				loadLatestData(1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				current = current + 1;
				loadLatestData(current);
			}
		});
		
		// The inflated grid becomes this page's content inside the root view provided by
		// EditBasePager.
		getRootView().addView(edit_latest);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		boolean toLast = false;
		// This fires when the last visible item is within one of the end; for example, total 20,
		// first 15 and visible 4 gives 19 >= 19.
		if((totalItemCount>0)&&(firstVisibleItem+visibleItemCount>=totalItemCount-1)){

			toLast = true;

		}
		if(toLast) {
			//加载更多  
			gridView.setPullUpToRefreshing(gridView);
		}
	}
}
