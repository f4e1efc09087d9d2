/*
 * Shows the contact list as a pull-to-refresh list with three fixed rows (notifications, the media
 * channel and groups) followed by the friends the server returns. onCreate, each pull and each
 * refresh() post a JSON request. A successful reply replaces rets and installs a new
 * ContactAdapter2, and both reply paths end the refresh spinner. The refresh header takes list
 * position 0, so clicks subtract 1 and then TOP_MENU_NUMBER to reach a friend, and the context
 * menu subtracts 4. Deleting a friend goes to the server, the chat SDK, the local database, the
 * in-memory contact map and FriendRelationUtils.
 */
package org.dorraren.mamafan.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.personcenter.MyGroupsActivity;
import org.dorraren.mamafan.activity.personcenter.NewFriendsMsgActivity;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.db.UserDao;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.domain.User;
import org.dorraren.mamafan.task.DeleteFriendHttp;
import org.dorraren.mamafan.utils.FriendRelationUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TranscodingUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 联系人列表页
 * 
 */
@SuppressWarnings("deprecation")
public class ContactlistFragment2 extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	public static final String TAG = "ContactlistFragment2";
	/**
	 * Name of the fixed second row, also passed as the chat title when that row is opened.
	 */
	private static final String WEMEDIA = "示例课堂";
	private PullToRefreshListView list;
	private ListView lvshow;
	private ArrayList<RetEntity> rets;
	private RetEntity toBeProcessUser;
	/**
	 * Shared instance, created lazily by newInstance.
	 */
	private static ContactlistFragment2 instance = null;
	/**
	 * Count of fixed rows ahead of the friends in the adapter, so friend i sits at adapter
	 * position i + 3.
	 */
	private static final int TOP_MENU_NUMBER = 3;
	private ContactAdapter2 adapter;
	/**
	 * getView reassigns this for every row it inflates, so it points at the badge of the row built
	 * most recently.
	 */
	private TextView unread_msg_number;

	/**
	 * Returns the one shared instance, creating it under the class lock on the first call.
	 */
	public static ContactlistFragment2 newInstance() {
		if (instance == null) {
			synchronized (ContactlistFragment2.class) {
				if (instance == null) {
					instance = new ContactlistFragment2();
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts loading friends before the view exists; the reply callback later uses list and
		// context.
		getUserRelation(username, clientId);
	}

	/**
	 * Reads visible child 1 of the ListView, which is the notifications row when the header is
	 * child 0 and the list sits at the top. It relies on adapter_contact's nesting, a
	 * RelativeLayout whose third child is the badge.
	 */
	public void refresh_unread_message() {
		// 刷新红点
		context.runOnUiThread(new Runnable() {
			public void run() {
				int unread_mess_count = (Integer) SPUtils.get(context,
						"unread_mess_count", 0);
				int count = lvshow.getChildCount();
				for (int i = 0; i < lvshow.getChildCount(); i++) {
					Logger.i(TAG, "子控件" + lvshow.getChildAt(i).toString());
				}
				LinearLayout child_ll = (LinearLayout) lvshow.getChildAt(1);
				RelativeLayout rl_text = (RelativeLayout) child_ll.getChildAt(0);
				TextView child_tv = (TextView) rl_text.getChildAt(2);
				child_tv.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Set from the menu info each time a context menu is built.
	 */
	private AdapterView.AdapterContextMenuInfo selectedMenuInfo;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_list2, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = (PullToRefreshListView) getView().findViewById(R.id.list);
		// The inner ListView, used for the context menu and for the child lookups in
		// refresh_unread_message.
		lvshow = list.getRefreshableView();
		list.setOnRefreshListener(this);
		list.setOnItemClickListener(this);
		registerForContextMenu(lvshow);

	}

	public void getUserRelation(String username, String clientId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The request body is the JSON of a CommonQEntity carrying pid, user name and client id.
		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid("p1112");
		commonQEntity.setUserName(username);
		commonQEntity.setClientId(clientId);
		String json = gs.toJson(commonQEntity);
		Logger.i(TAG, "获得好友关系发送的json：" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logger.i(TAG, "获得好友关系失败！");
						// Ends the spinner on failure too, leaving the previous rows in place.
						list.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Logger.i(TAG, "获得好友关系返回数据：" + json);
						RetEntity entity = gs.fromJson(json, RetEntity.class);
						// Status "1" counts as success; any other status shows the server's error
						// text instead.
						if (entity.getStatus().equals("1")) {
							rets = entity.getRet();
							// The first returned entry is dropped, and the rest become adapter
							// rows 3 and up; a new adapter replaces the old one each time.
							rets.remove(0);
							adapter = new ContactAdapter2(rets);
							list.setAdapter(adapter);
							list.onRefreshComplete();
						} else {
							MyToast.showShort(context, entity.getError());
							list.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		selectedMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info == null) {
			info = selectedMenuInfo;
		}
		Logger.i(TAG, "长按：" + info.position);
		// Position 0 is the refresh header and 1–3 are the fixed rows, so only friend rows get the
		// delete menu; for example, position 4 maps to rets[0].
		if (info.position > 3) {
			toBeProcessUser = rets.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position - 4);
			getActivity().getMenuInflater().inflate(R.menu.context_contact_list, menu);
		}
	}

	// 刷新ui
	public void refresh() {
		// Posts the reload to the UI thread so that worker threads can call this, as deleteContact
		// does. notifyDataSetChanged only redraws the current adapter; fresh data arrives later
		// through the adapter that getUserRelation installs.
		try {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					getUserRelation(username, clientId);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除联系人
	 * 
	 * @param hxUsername
	 */
	public void deleteContact(final String hxUsername) {
		final String st1 = getResources().getString(R.string.deleting);
		final String st2 = getResources().getString(R.string.Delete_failed);
		final Activity activity = getActivity();
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setMessage(st1);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// The SDK and database deletes run off the UI thread. The dialog is dismissed on the UI
		// thread on both outcomes, and a failure appends the exception message to the toast.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMContactManager.getInstance().deleteContact(hxUsername);
					// 删除db和内存中此用户的数据
					UserDao dao = new UserDao(activity);
					dao.deleteContact(hxUsername);
					MyApplication.getInstance().getContactList()
							.remove(hxUsername);
					// Reloads the list from the server; refresh moves itself onto the UI thread.
					refresh();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(activity, st2 + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_contact) {
			// The toast appears before any deletion runs. The server call, the SDK deletion and
			// the local relation delete are each started without waiting on the others' results.
			String nick = TranscodingUtils.getUtf_8(toBeProcessUser
					.getNickName());
			MyToast.showShort(context, nick + "已被删除");
			String fuserName = toBeProcessUser.getFuserName();
			new DeleteFriendHttp(getActivity()).deleteFriendHttp(username,
					fuserName, clientId);
			deleteContact(toBeProcessUser.getHxUserName());
			FriendRelationUtils.getInstance(context).delete(
					toBeProcessUser.getHxUserName());
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the refresh header, so index is the adapter position; for example,
		// position 5 gives index 4 and rets.get(1).
		int index = position - 1;
		if (index == 0) {
			// 取消红点
			SPUtils.put(context, "unread_mess_count", 0);
			// notifyDataSetChanged then rebuilds every row, and row 0 reads the stored count, now
			// 0, so its badge is not made visible again.
			unread_msg_number.setVisibility(View.INVISIBLE);
			adapter.notifyDataSetChanged();
			User user = MyApplication.getInstance().getContactList()
					.get("item_new_friends");
			// Also clears the unread count on the "item_new_friends" entry of the in-memory
			// contact map.
			user.setUnreadMsgCount(0);
			// 申请与通知
			startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
		} else if (index == 1) {
			// 自媒体
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChatActivity.class);
			intent.putExtra("str", WEMEDIA);
			// Fixed chat id used for the media channel row.
			intent.putExtra("userId", "mumfans-5");
			startActivity(intent);
		} else if (index == 2) {
			// 我的群组
			startActivity(new Intent(getActivity(),
					MyGroupsActivity.class));
		} else {
			RetEntity ret = rets.get(index - TOP_MENU_NUMBER);
			String nickName = ret.getNickName();
			String hxUserName = ret.getHxUserName();
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChatActivity.class);
			intent.putExtra("str", TranscodingUtils.getUtf_8(nickName));
			intent.putExtra("userId", hxUserName);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Labels the refresh header with the current date and time, names abbreviated.
		String label = DateUtils.formatDateTime(
				getActivity().getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		refresh();
	}

	/**
	 * Serves the three fixed rows at positions 0–2 and friend position − 3 for every later
	 * position.
	 */
	class ContactAdapter2 extends MyBaseAdapter {
		private ArrayList<RetEntity> rets;
		private LayoutInflater inflater;

		public ContactAdapter2(ArrayList<RetEntity> rets) {
			inflater = LayoutInflater.from(context);
			this.rets = rets;
		}

		@Override
		public int getCount() {
			// An empty friend list still yields 3 rows.
			return rets.size() + TOP_MENU_NUMBER;
		}

		@Override
		public Object getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Ignores convertView and inflates a fresh row on every call, so each notify rebuilds
			// all rows.
			View view = inflater.inflate(R.layout.adapter_contact, null);
			ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
			TextView name = (TextView) view.findViewById(R.id.name);
			unread_msg_number = (TextView) view
					.findViewById(R.id.unread_msg_number);

			if (position == 0) {
				int unread_mess_count = (Integer) SPUtils.get(context,
						"unread_mess_count", 0);
				// The badge is made visible only when the stored count is positive.
				if (unread_mess_count > 0) {
					unread_msg_number.setVisibility(View.VISIBLE);
				}

				name.setText(TranscodingUtils.getUtf_8("申请与通知"));
				avatar.setImageResource(R.drawable.icon_notify);
			} else if (position == 1) {
				name.setText(TranscodingUtils.getUtf_8(WEMEDIA));
				avatar.setImageResource(R.drawable.icon_wemedia);
			} else if (position == 2) {
				name.setText(TranscodingUtils.getUtf_8("群组"));
				avatar.setImageResource(R.drawable.icon_group);
			} else {
				RetEntity ret = rets.get(position - TOP_MENU_NUMBER);
				String nickName = null;
				String img = ret.getImg();
				// Falls back to the friend's user name when no nickname is set.
				if (ret.getNickName() == null) {
					nickName = ret.getFuserName();
				} else {
					nickName = ret.getNickName();
				}
				name.setText(TranscodingUtils.getUtf_8(nickName));
				// The avatar URL is the picture prefix followed by img, loaded with the shared
				// display options.
				ImageLoader.getInstance().displayImage(picture + img, avatar, options);
			}
			return view;
		}
	}
}
