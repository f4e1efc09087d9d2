/*
 * Shows one clip's discussion page: the poster's header above a list of replies. The poster's
 * header holds the avatar, name, gender icon, time, text, image, city, praise count and comment
 * count. The id of the EditPagerBean passed in the Intent drives every request. loadListData posts
 * a query through TwitterRestClient, parses the JSON with gs into an EditCommentDetailBean and
 * hands it to mHandler, which binds the header and the reply list. Posting a comment reloads the
 * whole page through message 2, while praising the clip changes the count and icon in place.
 * MyAdapter renders each reply and lets a reply be praised, storing the new state in its bean and
 * asking the handler (message 3) to refresh the list.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.ClipComposeActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.EditCommentDetailBean;
import org.dorraren.mamafan.domain.EditCommentDetailBean.RetBean;
import org.dorraren.mamafan.domain.EditCommentDetailBean.RetBean.CommentDetailBean;
import org.dorraren.mamafan.domain.EditPagerBean;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.KeyBoardUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 类的描述：剪辑的圈子详情
 */
public class EditTalkDetailActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "EditTalkDetailActivity";
	private RelativeLayout edit_talk_head_detail;
	private ImageView comment_head_image;
	private TextView comment_username;
	private TextView comment_time;
	private TextView comment_content;
	private ImageView comment_image_conntent;
	private TextView comment_position;
	private TextView comment_collect;
	private EditPagerBean editPagerBean;
	private MyAdapter adapter;
	private ImageView collect_has_not;
	/**
	 * True when the current user has praised the clip; set by bindEditData from isPraise, flipped
	 * after a successful praise request, and read by the praise button to choose which pid to
	 * send.
	 */
	private boolean collect_statue;
	private EditText comment_text;
	private TextView comment_comment;
	private ListView reply_list;
	private LinearLayout to_collect;
	/**
	 * Praise count parsed from ret.ptotal, then raised or lowered locally after each successful
	 * praise request so the label changes without a reload; when ptotal is empty it keeps its
	 * previous value, 0 on the first load.
	 */
	private int collect_number;
	private LinearLayout to_talk;
	/**
	 * Replaced by every parsed query response; the header click listener reads the poster's
	 * userName from it.
	 */
	EditCommentDetailBean editCommentDetailBean = new EditCommentDetailBean();
	/**
	 * Created with the no-argument constructor, so it runs on the thread that built the activity,
	 * where views may be touched. Message 1 carries a parsed bean, message 2 asks for a reload
	 * after a comment, and message 3 carries the list position of a reply whose praise changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				editCommentDetailBean = (EditCommentDetailBean) msg.obj;
				bindEditData(editCommentDetailBean.ret);
				List<CommentDetailBean> commentList = editCommentDetailBean.ret.comments;
				bindData(commentList);
				progressDialog.dismiss();
				break;
			case 2:
				// Refetches header and comments for the same clip, which is how a newly posted
				// comment and the new counts appear.
				loadListData(editPagerBean.id);
				progressDialog.dismiss();
				break;
			case 3:
				int position = (Integer) msg.obj;
				// Scrolls to the praised reply, then redraws rows from beans that
				// loadCommentPraise has already changed.
				reply_list.setSelection(position);
				adapter.notifyDataSetChanged();
			default:
				break;
			}
		};
	};

	/**
	 * A new adapter is built on every load instead of updating the old one, so the list always
	 * matches the latest response; a null list becomes empty so getCount returns 0 instead of
	 * throwing.
	 */
	private void bindData(List<CommentDetailBean> comments) {
		if (comments == null) {
			comments = new ArrayList<CommentDetailBean>();
		}
		adapter = new MyAdapter(comments);
		reply_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();		
	}

	/**
	 * Fills the header from the response; empty text fields are shown as blank. The nickname is
	 * preferred over userName, and both pass through TranscodingUtils.getUtf_8. Sex "1" puts the
	 * man icon to the right of the name, while any other value or an empty one puts the women icon
	 * there.
	 */
	protected void bindEditData(RetBean ret) {
		ImageLoader.getInstance().displayImage(
				MainActivity.getPicture() + ret.image, comment_head_image,
				options);
		if (!TextUtils.isEmpty(ret.nickName)) {
			String nickString = TranscodingUtils.getUtf_8(ret.nickName);
			comment_username.setText(nickString);
		} else {
			String userString = TranscodingUtils.getUtf_8(ret.userName);
			comment_username.setText(userString);
		}
		if (!TextUtils.isEmpty(ret.sex)) {
			if (ret.sex.equals("1")) {
				Drawable man = getResources().getDrawable(R.drawable.edit_man);
				comment_username.setCompoundDrawablesWithIntrinsicBounds(null,
						null, man, null);
			} else {
				Drawable women = getResources().getDrawable(
						R.drawable.edit_women);
				comment_username.setCompoundDrawablesWithIntrinsicBounds(null,
						null, women, null);
			}
		} else {
			Drawable women = getResources().getDrawable(R.drawable.edit_women);
			comment_username.setCompoundDrawablesWithIntrinsicBounds(null,
					null, women, null);
		}
		if (!TextUtils.isEmpty(ret.createdateTime)) {
			String friendly_time = DataUtils.friendly_time(ret.createdateTime);
			comment_time.setText(friendly_time);
		} else {
			comment_time.setText("");
		}
		if (!TextUtils.isEmpty(ret.content)) {
			String coontentString = TranscodingUtils.getUtf_8(ret.content);
			comment_content.setText(coontentString);
		} else {
			comment_content.setText("");
		}
		// With no img there is no URL to load, so the default drawable is set directly; otherwise
		// options1 supplies the same drawable while loading and on failure.
		if (TextUtils.isEmpty(ret.img)) {
			comment_image_conntent.setImageDrawable(getResources().getDrawable(
					R.drawable.top_detail_default));
		} else {
			ImageLoader.getInstance().displayImage(
					MainActivity.getPicture() + ret.img,
					comment_image_conntent, options1);

		}
		if (!TextUtils.isEmpty(ret.cityName)) {
			comment_position.setText(ret.cityName);
		} else {
			comment_position.setText("");
		}
		if (!TextUtils.isEmpty(ret.ptotal)) {
			comment_collect.setText(ret.ptotal);
			// For example, ptotal "12" shows 12 and stores 12, and a later successful praise shows
			// 13.
			collect_number = Integer.valueOf(ret.ptotal);
		} else {
			comment_collect.setText("");
		}
		// Only "1" counts as praised; every other value shows the not-praised icon and sets
		// collect_statue false, which picks the request sent on the next tap.
		if (ret.isPraise.equals("1")) {
			collect_has_not.setImageDrawable(getResources().getDrawable(
					R.drawable.edit_has_collect));
			collect_statue = true;
		} else {
			collect_has_not.setImageDrawable(getResources().getDrawable(
					R.drawable.edit_not_collect));
			collect_statue = false;
		}
		if (!TextUtils.isEmpty(ret.ctotal)) {
			comment_comment.setText(ret.ctotal);
		} else {
			comment_comment.setText("");
		}
	}
	

	/**
	 * The order matters: options1 must exist before any image loads, and the views must be found
	 * before initData starts the request whose response is bound into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_talk_activity);
		// 初始化显示Image的options
		initImageOption();
		initView();
		initData();
	}

	/**
	 * Options for the clip image: the default drawable while loading, for an empty URI and on
	 * failure, with memory and disk caching; RoundedBitmapDisplayer with radius 0 keeps the
	 * corners square.
	 */
	private void initImageOption() {
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.top_detail_default)
				.showImageForEmptyUri(R.drawable.top_detail_default)
				.showImageOnFail(R.drawable.top_detail_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	/**
	 * Requires the "editPagerBean" extra: its id is the clip id for every request, and its clipUrl
	 * is opened when the image is tapped.
	 */
	private void initData() {
		editPagerBean = (EditPagerBean) getIntent().getSerializableExtra(
				"editPagerBean");
		loadListData(editPagerBean.id);
	}

	/**
	 * Shows the progress dialog and builds a query with pid "p1213", the clip id, clientId and
	 * username, serialised to JSON by gs and posted as the body. On success the parsed bean goes
	 * to the handler as message 1, which binds it and hides the dialog. A response that fails to
	 * parse is only logged, and no message is sent.
	 */
	private void loadListData(String id) {
		progressDialog.show();
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1213");
		entity.setClipurlId(id);
		entity.setClientId(clientId);
		entity.setUserName(username);
		String json = gs.toJson(entity);
		StringEntity entity2 = null;
		try {
			entity2 = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 查询剪辑详情及评论
		TwitterRestClient.post(context, entity2,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the bytes with the platform's default charset before Gson parses
						// them.
						String responseString = new String(responseBody);
						try {
							editCommentDetailBean = gs.fromJson(
									responseString, EditCommentDetailBean.class);
							Message message = mHandler.obtainMessage();
							message.what = 1;
							message.obj = editCommentDetailBean;
							mHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The page keeps whatever was bound before; only the dialog is hidden.
						MyToast.showShort(context, "加载数据失败");
						progressDialog.dismiss();
					}
				});

	}

	/**
	 * Finds the header, input and list views. Back and clip-image taps route to this activity's
	 * onClick(View), while header, send and praise taps use their own listeners.
	 */
	private void initView() {
		LinearLayout ib_back = (LinearLayout) findViewById(R.id.comment_title_2_back);
		ib_back.setOnClickListener(this);
		TextView comment_title_2_text = (TextView) findViewById(R.id.comment_title_2_text);
		comment_title_2_text.setText("剪辑评论");
		edit_talk_head_detail = (RelativeLayout) findViewById(R.id.edit_talk_head_detail);
		comment_head_image = (ImageView) findViewById(R.id.comment_head_image);
		comment_username = (TextView) findViewById(R.id.comment_username);
		comment_time = (TextView) findViewById(R.id.comment_time);
		comment_content = (TextView) findViewById(R.id.comment_content);
		comment_image_conntent = (ImageView) findViewById(R.id.comment_image_conntent);
		comment_image_conntent.setOnClickListener(this);
		comment_position = (TextView) findViewById(R.id.comment_position);
		comment_collect = (TextView) findViewById(R.id.comment_collect);
		collect_has_not = (ImageView) findViewById(R.id.collect_has_not);
		to_collect = (LinearLayout) findViewById(R.id.to_collect);
		to_talk = (LinearLayout) findViewById(R.id.to_talk);
		comment_text = (EditText) findViewById(R.id.comment_text);
		Button to_send = (Button) findViewById(R.id.to_send);
		// Opens NearbyPeopleDetailActivity for the poster's userName taken from the latest
		// response.
		edit_talk_head_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = editCommentDetailBean.ret.userName;
				Intent intent = new Intent(context,
						NearbyPeopleDetailActivity.class);
				intent.putExtra("userName", userName);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			}
		});
		to_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = comment_text.getText().toString();
				// Empty input only shows a toast; no request is sent.
				if (TextUtils.isEmpty(text)) {
					MyToast.showShort(context, "请输入内容");
				} else {
					sendData(text);
				}
			}
		});
		to_collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// collect_statue picks the pid: "p1214" when already praised, "p1212" when not.
				// loadPraiseData's callback raises or lowers the count according to the same pid.
				if (collect_statue) {
					loadPraiseData(editPagerBean.id, "p1214");
				} else {
					loadPraiseData(editPagerBean.id, "p1212");
				}
			}
		});
		comment_comment = (TextView) findViewById(R.id.comment_comment);
		reply_list = (ListView) findViewById(R.id.reply_list);
	}

	/**
	 * Clears the input and hides the keyboard before the request, so the typed text is gone even
	 * if posting fails. The words are encoded with TranscodingUtils.setUtf_8, and the reply list
	 * decodes comment words with getUtf_8.
	 */
	protected void sendData(String text) {
		comment_text.setText("");
		KeyBoardUtils.closeKeybord(comment_text, context);
		progressDialog.show();
		final CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid("p1211");
		commonQEntity.setClientId(clientId);
		commonQEntity.setClipurlId(editPagerBean.id);
		commonQEntity.setUserName(username);
		String words = TranscodingUtils.setUtf_8(text);
		commonQEntity.setWords(words);
		String json = gs.toJson(commonQEntity);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responseString = new String(responseBody);
						Logger.i(TAG, "评论后的代码" + responseString);
						// Message 2 makes the handler call loadListData for this clip, so the new
						// comment shows up in the reloaded list.
						mHandler.sendEmptyMessage(2);
						MyToast.showShort(context, "评论成功咯~");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyToast.showShort(context, "评论失败咯!");
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Praises or unpraises the clip itself: stype "1" with the clip id as relation id, unlike
	 * stype "2" with a reply id in loadCommentPraise. The user name comes from SPUtils under
	 * "username", defaulting to "".
	 */
	private void loadPraiseData(String id, final String pid) {
		progressDialog.show();
		CommonQEntity entity = new CommonQEntity();
		String userName = (String) SPUtils.get(context, "username", "");
		entity.setPid(pid);
		entity.setClientId(clientId);
		entity.setRelationId(id);
		entity.setStype("1");
		entity.setUserName(userName);
		String json = gs.toJson(entity);
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responseString = new String(responseBody);
						Logger.i(TAG, "点赞返回:" + responseString);
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							String retString = jsonObject.optString("ret");
							// optString returns "null" when "ret" is a JSON null and "" when the
							// key is missing or empty; both are treated as a server-side refusal.
							if (retString.equals("null") || retString.isEmpty()) {
								MyToast.showShort(context, "点赞失败");
								progressDialog.dismiss();
							} else {
								// Count and icon change locally instead of reloading. For example,
								// count 12 with "p1212" becomes 13 with the praised icon and
								// collect_statue true, so the next tap sends "p1214" and brings it
								// back to 12.
								if (pid.equals("p1212")) {
									MyToast.showShort(context, "点赞成功");
									// 点赞数量加1
									collect_number++;
									comment_collect.setText(collect_number+"");
									collect_has_not
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.edit_has_collect));
									collect_statue = true;
									progressDialog.dismiss();
								} 
								if (pid.equals("p1214")) {
									MyToast.showShort(context, "取消成功");
									// 点赞数量减1
									collect_number--;
									comment_collect.setText(collect_number+"");
									collect_has_not
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.edit_not_collect));
									collect_statue = false;
									progressDialog.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyToast.showShort(context, "点赞请求失败");
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Back finishes the activity. A tap on the clip image opens ClipComposeActivity with the clip
	 * URL and the whole EditPagerBean.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_title_2_back:
			finish();
			break;
		case R.id.comment_image_conntent:
			Intent intent = new Intent(context, ClipComposeActivity.class);
			intent.putExtra("URL", editPagerBean.clipUrl);
			intent.putExtra("editPagerBean", editPagerBean);
			context.startActivity(intent);
		}
	}

	/**
	 * 类的描述：评论适配器
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * The list given to the constructor; loadCommentPraise reads beans from it and changes
		 * them in place, so the next redraw reflects the change.
		 */
		List<CommentDetailBean> commentDetailBeans;
		boolean reply_collect_statue = false;

		public MyAdapter(List<CommentDetailBean> commentDetailBeans) {
			this.commentDetailBeans = commentDetailBeans;
		}

		@Override
		public int getCount() {
			return commentDetailBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return commentDetailBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call and ignores convertView, so each row is built from
		 * its bean's current fields; this is what lets notifyDataSetChanged show a changed praise
		 * state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CommentDetailBean commentBean = commentDetailBeans.get(position);
			View view = View.inflate(getApplicationContext(),R.layout.comment_reply_detail_item, null);
			ImageView reply_head_image = (ImageView) view.findViewById(R.id.reply_head_image);
			TextView reply_username = (TextView) view.findViewById(R.id.reply_username);
			TextView reply_position = (TextView) view.findViewById(R.id.reply_position);
			TextView reply_time = (TextView) view.findViewById(R.id.reply_time);
			TextView reply_content = (TextView) view.findViewById(R.id.reply_content);
			TextView reply_collect = (TextView) view.findViewById(R.id.reply_collect);
			TextView reply_floor = (TextView) view.findViewById(R.id.reply_floor);
			// The floor label counts from 1: position 0 shows "1楼", position 4 shows "5楼".
			reply_floor.setText((position+1)+"楼");
			ImageLoader.getInstance().displayImage(
					MainActivity.getPicture()+commentBean.image , reply_head_image, options);
			if (!TextUtils.isEmpty(commentBean.nickName)) {
                String nickString = TranscodingUtils.getUtf_8(commentBean.nickName);
				reply_username.setText(nickString);
			} else {
                String userString = TranscodingUtils.getUtf_8(commentBean.userName);
				reply_username.setText(userString);
			}
			if (!TextUtils.isEmpty(commentBean.cityName)) {
				reply_position.setText(commentBean.cityName);
			} else {
				reply_position.setText("");
			}
			if (!TextUtils.isEmpty(commentBean.createdateTime)) {
				String friendly_time = DataUtils.friendly_time(commentBean.createdateTime);
				reply_time.setText(friendly_time);
			} else {
				reply_time.setText("");
			}
			if (!TextUtils.isEmpty(commentBean.ptotal)) {
				reply_collect.setText(commentBean.ptotal);
			} else {
				reply_collect.setText("");
			}
			// A null or empty isPraise shows the not-praised icon.
			if (TextUtils.isEmpty(commentBean.isPraise)) {
				reply_collect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.edit_not_collect), null, null, null);
			} else {
				// "0" shows the not-praised icon; any other non-empty value shows the praised
				// icon.
				if (commentBean.isPraise.equals("0")) {
					reply_collect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.edit_not_collect), null, null, null);
				} else {
					reply_collect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.edit_has_collect), null, null, null);
				}
			}
			if (!TextUtils.isEmpty(commentBean.words)) {
				String utf_8 = TranscodingUtils.getUtf_8(commentBean.words);
				reply_content.setText(utf_8);
			} else {
				reply_content.setText("");
			}
				// The gender icon goes to the left of the name; when sex is empty no icon is set,
				// and since each row is freshly inflated the layout's default stays.
				if (!TextUtils.isEmpty(commentBean.sex)) {
					if (commentBean.sex.equals("1")) {
						Drawable man = getResources().getDrawable(R.drawable.edit_man);
						reply_username.setCompoundDrawablesWithIntrinsicBounds(man, null, null, null);
					} else {
						Drawable women = getResources().getDrawable(R.drawable.edit_women);
						reply_username.setCompoundDrawablesWithIntrinsicBounds(women, null, null, null);
					}
				} 
				// isPraise is read at tap time, after loadCommentPraise may have changed it, so
				// repeated taps alternate: "1" sends "p1214", anything else sends "p1212".
				reply_collect.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (commentBean.isPraise.equals("1")) {
							loadCommentPraise(position,"p1214");
						} else {
							loadCommentPraise(position,"p1212");
						}
						
						
					}
				});
			return view;
		}

		/**
		 * Praises or unpraises one reply, without a progress dialog. On success it flips the
		 * bean's isPraise and stores the returned ret string as the new ptotal. It then sends
		 * message 3 with the position so the handler scrolls there and redraws. A failed request
		 * only shows a toast and leaves the bean unchanged.
		 */
		protected void loadCommentPraise(final int position, final String pid) {
			final CommentDetailBean praiseBean = commentDetailBeans.get(position);
			CommonQEntity entity = new CommonQEntity();
			String userName = (String) SPUtils.get(context, "username","");
			entity.setPid(pid);
			entity.setClientId(clientId);
			entity.setRelationId(praiseBean.id);
			entity.setStype("2");
			entity.setUserName(userName);
			String json = gs.toJson(entity);
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TwitterRestClient.post(context, stringEntity,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String responseString = new String(responseBody);
							Logger.i(TAG,"点赞返回:" + responseString);
							try {
								JSONObject jsonObject = new JSONObject(
										responseString);
								String retString = jsonObject.optString("ret");
								if (retString.equals("null") || retString.isEmpty()) {
									MyToast.showShort(context, "点赞失败");
								} else {
									if (pid.equals("p1212")) {
										praiseBean.isPraise= "1";
									} else {
										praiseBean.isPraise= "0";
									}
									// Unlike the clip header, whose count is computed locally, a
									// reply's count is taken straight from the server's ret value.
									praiseBean.ptotal= retString;
									Message message = mHandler.obtainMessage();
									message.obj = position;
									message.what = 3;
									mHandler.sendMessage(message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							MyToast.showShort(context, "点赞请求失败");
						}
					});
		}

	}

	/**
	 * One field for each view in comment_reply_detail_item, matching the views getView finds by
	 * id.
	 */
	public static class ViewHolder{
		public ImageView reply_head_image;
		public TextView reply_username;
		public TextView reply_position;
		public TextView reply_time;
		public TextView reply_content;
		public TextView reply_collect;
		public TextView reply_floor;
	}

}
