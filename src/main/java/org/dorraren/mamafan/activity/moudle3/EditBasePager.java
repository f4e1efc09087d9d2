/*
 * Base for a page shown in EditListActivity's ViewPager. The constructor stores the caller's ids
 * and page size, creates a Gson, a BitmapUtils and a wait dialog, inflates the root FrameLayout,
 * and then calls the subclass's initView followed by initData. getRootView hands that inflated
 * root to the pager adapter.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import org.dorraren.mamafan.R;

public abstract class EditBasePager {
	protected Dialog progressDialog;
	public Context context;
	private View chileView;
	protected BitmapUtils bitmapUtils;
	private FrameLayout convertView;
	/**
	 * 用户id
	 */
	protected String clientId;
	/**
	 * 当前页显示条目数
	 */
	protected String pageSize;
	/**
	 * 查看人id
	 */
	protected String userName;
	/**
	 * 查看谁用户id
	 */
	protected String seeUserName;
	protected Gson gson;

	/**
	 * initView and initData run inside this constructor, before the subclass's field initializers
	 * and constructor body, so they cannot rely on those; init runs first so getRootView is
	 * already non-null. userName is not set here.
	 */
	public EditBasePager(Context context, String clientId, String pageSize, String seeUserName) {
		this.context = context;
		this.clientId = clientId;
		this.pageSize = pageSize;
		this.seeUserName = seeUserName;
		gson = new Gson();
		bitmapUtils = new BitmapUtils(context);
		initProgressDialog();
		init();
		initView();
		initData();
	}

	private void initProgressDialog() {
		// Built but not shown here; subclasses show and dismiss it. It can be closed with the back
		// key but not by touching outside.
		progressDialog = new Dialog(context, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.wait_dialog);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}

	public abstract void initData();

	public abstract void initView();

	private void init() {
		convertView = (FrameLayout) View.inflate(context, R.layout.edit_base_pager, null);
	}

	/**
	 * 返回当前页对应加载布局
	 * 
	 * @return
	 */
	public FrameLayout getRootView() {
		return convertView;
	}
}
