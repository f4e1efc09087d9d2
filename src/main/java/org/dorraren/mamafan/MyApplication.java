/*
 * Process-wide holder for the signed-in user's data. onCreate stores the instance in a static
 * field, seeds the contact map and initializes the image loader; logout clears the user fields and
 * maps and restores the same seed entry. getServer reads a string resource through the static
 * instance, so it only works after onCreate has run.
 */
package org.dorraren.mamafan;

import android.app.Activity;
import android.app.Application;

import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dorraren.mamafan.domain.User;

public class MyApplication extends Application {

	private static MyApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	private final Map<String, User> contactList = new HashMap<String, User>();
	private final Map<String, List<String>> nickPhotos = new HashMap<String, List<String>>();
	private String ret;
	private String userName;
	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance and getServer both read this field, so before the application is created one
		// returns null and the other throws.
		instance = this;
		// 通讯录的 申请与通知 条目，ContactlistFragment2 点击时清它的未读数
		contactList.put("item_new_friends", new User());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/** 服务器地址，见 res/values/strings.xml 的 server_address */
	public static String getServer() {
		return instance.getString(R.string.server_address);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** 环信好友列表 */
	public Map<String, User> getContactList() {
		return contactList;
	}

	/** 保存环信用户的昵称和头像 */
	public void setNick_photo(String hxUserName, List<String> nickPhoto) {
		nickPhotos.put(hxUserName, nickPhoto);
	}

	/** 退出登录：清除内存中的用户数据 */
	public void logout(EMCallBack callBack) {
		userName = null;
		password = null;
		contactList.clear();
		// Re-adding the placeholder keeps the new-friends entry present after logout, the same as
		// after onCreate.
		contactList.put("item_new_friends", new User());
		nickPhotos.clear();
		if (callBack != null) {
			// The callback runs synchronously on the caller's thread, since no asynchronous work
			// is done here.
			callBack.onSuccess();
		}
	}
}
