/*
 * Keeps a local record of chat contacts and group avatars as JSON maps in shared preferences, and
 * sends friend requests through the chat SDK's contact manager. getInstance or getInstance2 must
 * be called first, because they store the Context that every preference read and write uses; only
 * getInstance also sets the Activity that addFreind uses. The contact map under hx_contact_info is
 * keyed by chat account name and holds RetEntity records; the group map under hx_groups_info maps
 * group names to avatar strings. Each accessor reloads and reparses the whole JSON, and each
 * writer rewrites it in full.
 */
package org.dorraren.mamafan.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

/**
 * 环信好友数据维护工具类
 *
 */
public class FriendRelationUtils {

	private final static String TAG = "FriendRelationUtils";
	private static FriendRelationUtils instance = null;

	/**
	 * Static and overwritten by every getInstance call, so each addFreind call uses the most
	 * recently passed Activity.
	 */
	private static Activity mContext;
	/**
	 * Shared static Context for all preference access, replaced on every getInstance or
	 * getInstance2 call.
	 */
	private static Context context;

	/**
	 * 取得FriendRelationUtils实例
	 * 
	 * @param context
	 * @return
	 */
	public static FriendRelationUtils getInstance(Activity context) {
		mContext = context;
		FriendRelationUtils.context = context;
		// Double-checked locking creates the single instance once; the context fields are assigned
		// before this on every call, not only the first.
		if (instance == null) {
			synchronized (FriendRelationUtils.class) {
				if (instance == null) {
					instance = new FriendRelationUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * 取得FriendRelationUtils实例
	 * 
	 * @param context
	 * @return
	 */
	public static FriendRelationUtils getInstance2(Context context) {
		FriendRelationUtils.context = context;
		if (instance == null) {
			synchronized (FriendRelationUtils.class) {
				if (instance == null) {
					instance = new FriendRelationUtils();
				}
			}
		}
		return instance;
	}

	private FriendRelationUtils() {

	}

	public void addFreind(final String hxUserName, final String reason, final String username, final String nickname2) {
		// The nickname is transcoded up front, and the current Activity is captured so that later
		// getInstance calls do not change which screen this request reports to.
		final String nickname = TranscodingUtils.getUtf_8(nickname2);
		final Activity activity = mContext;
		new Thread(new Runnable() {
			public void run() {
				try {
					String avatar = (String) SPUtils.get(activity,"photo_2","");

					String split = "|$*";
					// 用分隔符拼接申请理由、用户名、昵称和头像
					String totalStr = reason + split + username + split + nickname + split + avatar;
					Logger.i(TAG, "加好友发送的" + totalStr);
					EMContactManager.getInstance().addContact(hxUserName,totalStr);
					// UI work is posted back to the main thread; on success a toast is shown and
					// the Activity is closed.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							String s1 = activity.getResources().getString(R.string.send_successful);
							Logger.i(TAG, s1 + hxUserName);
							MyToast.showShort(activity, s1);
							activity.finish();
						}
					});
				} catch (final Exception e) {
					// Any exception, including one from addContact, shows its message in a long
					// toast and leaves the Activity open.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Logger.i(TAG, "请求添加 " + hxUserName + "好友失败");
							String s2 = activity.getResources().getString(R.string.Request_add_buddy_failure);
							Toast.makeText(activity, s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 保存群组对应的头像
	 */
	public void putGroupsInfo(String groupName,String avatar){
		String json = (String) SPUtils.get(context, "hx_groups_info", "");
		Logger.i(TAG, "群组信息：json:" + json);
		HashMap<String,String> rets;
		// A missing or empty entry starts a fresh map; otherwise the stored map is loaded and the
		// group's avatar is added, or replaced, since put overwrites an existing key.
		if (json!=null&&!json.equals("")){
			rets = new Gson().fromJson(json,
					new TypeToken<HashMap<String, String>>() {
					}.getType());
		    rets.put(groupName,avatar);
		}else {
			rets = new HashMap<>();
			rets.put(groupName,avatar);
		}
		String json2 = new Gson().toJson(rets);
		Logger.i(TAG, "保存的群组信息json"  +json2);
		SPUtils.put(context, "hx_groups_info", json2);
	}
	/**
	 * 获取群组的头像
	 * @param groupName
	 * @return
     */
	public String getGroupsAvatar( String groupName){
		String json = (String) SPUtils.get(context, "hx_groups_info", "");
		String avatar= "";
		// Returns an empty string when nothing is stored or the group is absent.
		if (json != null && !json.equals("")) {
			HashMap<String,String> rets;
			rets = new Gson().fromJson(json,
					new TypeToken<HashMap<String, String>>() {
					}.getType());
			if (rets.containsKey(groupName)) {
				avatar=rets.get(groupName);
			}
		}

		return avatar;
	}
	/**
	 * 从本地存储中拿到该环信账号对应的头像
	 */
	public String getAvatar (String hxUserName){
		String avatar = "";
		String json = (String) SPUtils.get(context, "hx_contact_info", "");
		if (json != null && !json.equals("")) {
			HashMap<String,RetEntity> rets;
			rets = new Gson().fromJson(json,
					new TypeToken<HashMap<String, RetEntity>>() {
					}.getType());
			// An unknown account yields an empty string; a known one returns its stored avatar.
			if (rets.containsKey(hxUserName)) {
				RetEntity ret = rets.get(hxUserName);
					avatar = ret.getAvatar();
			}
		}
		return avatar;
	}
	/**
	 * 将聊天的所有contact对应存入json
	 * @param from
	 */
	public void putChatAllContactInfo(String from,String nickName,String fuserName,String avatar){
		String json = (String) SPUtils.get(context, "hx_contact_info", "");
		Logger.i(TAG, "json:" + json);
		HashMap<String,RetEntity> rets;
		if (json!=null&&!json.equals("")){
			rets = new Gson().fromJson(json,
					new TypeToken<HashMap<String, RetEntity>>() {
					}.getType());
			// Any existing entry for the same account is replaced by a new record built from the
			// three values.
			RetEntity ret = putContactInfo(nickName, fuserName, avatar);
			rets.put(from,ret);
		}else {
			rets = new HashMap<>();
			Logger.i(TAG, "好友关系初始化"  );
			RetEntity ret = putContactInfo(nickName, fuserName, avatar);
			rets.put(from,ret);
		}
		String json2 = new Gson().toJson(rets);
		Logger.i(TAG, "新加入的数据："  +json2);
		SPUtils.put(context, "hx_contact_info", json2);
	}


	/**
	 * 从本地存储中查找当前用户的昵称，如果该账号不在好友关系中，则返回环信账号
	 * @param hxUserName
     * @return
     */
	public String getNickName( String hxUserName){
		String json = (String) SPUtils.get(context, "hx_contact_info", "");
		Logger.i(TAG, "需要查找的环信名："+hxUserName+"在json:"+json);
		String nickName= "";
		if (json != null && !json.equals("")) {
			HashMap<String,RetEntity> rets = new Gson().fromJson(json,
							new TypeToken<HashMap<String, RetEntity>>() {
							}.getType());;
			// Lookup order: the stored nickname, then the stored real name if the nickname is null
			// or empty. An account missing from a non-empty map returns the account name itself.
			// With no stored map at all, the result comes from getFuserName, which then returns an
			// empty string.
			if (rets.containsKey(hxUserName)) {
				RetEntity ret = rets.get(hxUserName);
				nickName = ret.getNickName();
			}else {
				Logger.i(TAG, "环信用户名为："+hxUserName+"在好友关系中没有对应的昵称"  );
				return hxUserName;
			}
		}
		if (nickName!=null &&!nickName.equals("")){
			return nickName;
		}
		else {
			return getFuserName(hxUserName);//如果没有昵称则返回真实姓名
		}

	}
	/**
	 * 删除ContactInfo中的好友
	 */
	public   synchronized boolean delete(String hxUserName){
		boolean b = false;
		Logger.i(TAG, "删除好友："  +hxUserName);
		String json = (String) SPUtils.get(context, "hx_contact_info", "");
		Logger.i(TAG, "需要查找的环信名："+hxUserName+"在json:"+json);
		if (json != null && !json.equals("")) {
			HashMap<String,RetEntity> rets;
			rets = new Gson().fromJson(json,
					new TypeToken<HashMap<String, RetEntity>>() {
					}.getType());
			if (rets.containsKey(hxUserName)) {
				rets.remove(hxUserName);
				b = true;
				String json2 = new Gson().toJson(rets, new TypeToken<HashMap<String, RetEntity>>() {}.getType());
				Logger.i(TAG, "环信用户名为："+json2  );
				SPUtils.put(context, "hx_contact_info", json2);
			}else {
				Logger.i(TAG, "环信用户名为："+hxUserName+"在好友关系中没有对应的昵称"  );
			}
		}
		return b;
	}
	/**
	 * 根据hx_contact_info.json判断联系人中有没有此好友
     */
	public  boolean isHasFriend(String hxUserName){
		boolean b= false;
		String json = (String) SPUtils.get(context, "hx_contact_info", "");
		if (json != null && !json.equals("")) {
			HashMap<String,RetEntity> rets;
			rets = new Gson().fromJson(json,
					new TypeToken<HashMap<String, RetEntity>>() {
					}.getType());
			// False both when nothing is stored and when the account is not a key.
			if (rets.containsKey(hxUserName)) {
				b =true;
			}else {
				b = false;
			}
		}
		return b;
	}
	/**
	 * 从本地存储中查找当前用户的真实姓名，如果查询不到，则返回空字符串
	 * @param hxUserName
	 * @return
	 */
	public String getFuserName(String hxUserName){
		String json = (String) SPUtils.get(context, "hx_contact_info", "");
		String fuserName= "";
		if (json != null && !json.equals("")) {
			HashMap<String,RetEntity> rets;
			rets = new Gson().fromJson(json,
					new TypeToken<HashMap<String, RetEntity>>() {
					}.getType());
			if (rets.containsKey(hxUserName)) {
				RetEntity ret = rets.get(hxUserName);
				fuserName = ret.getFuserName();
			}
		}
		return fuserName;
	}
	/**
	 * Builds a fresh RetEntity from the three values; callers store it under the account name.
	 */
	private static RetEntity putContactInfo(String nickName, String fuserName, String avatar) {
		RetEntity ret = new RetEntity();
		ret.setNickName(nickName);
		ret.setFuserName(fuserName);
		ret.setAvatar(avatar);
		return ret;
	}

}
