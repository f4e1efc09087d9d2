/*
 * Dialog that lists BLE devices with a checkbox each and returns the checked ones through the
 * Handler the caller supplies. Entries put into the public static hash_beans map are collected by
 * a task that runs on that handler every 5 seconds. The task copies new entries into beans,
 * installs a new adapter and clears the map. bean_keys keeps each key from being listed twice.
 * Pressing OK sends a what=1 message holding connect_beans and dismisses the dialog, and dismiss
 * also removes the task.
 */
package org.dorraren.mamafan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.BeanBle;

public class CustomDialog_ble extends Dialog implements
		android.view.View.OnClickListener {

	private MyAdapter adapter;
	private static final String TAG = "CustomDialog";
	private CustomDialogListener listener;
	private Context context;
	private CustomDialog_ble instance;
	/**
	 * 数据源
	 */
	private ArrayList<BeanBle> beans;
	/**
	 * Keys already copied into beans, in the same order. contains checks here skip a device that
	 * reappears in a later round.
	 */
	private ArrayList<String> bean_keys = new ArrayList<String>();
	/**
	 * 若要使用ListView循环进行定时任务，则需要使用handler来进行
	 */
	private Handler mHandler;
	/**
	 * run is only ever true in this class, so the loop is ended by removeCallbacks in dismiss.
	 */
	private boolean run = true;
	/**
	 * Runnable对象中线程操作为每隔5秒更新一次ListView列表
	 */
	private final Runnable task = new Runnable() {
		public void run() {
			refresh();
			if (run) {
				// Reposting this same Runnable keeps one pending copy on the handler, which is
				// what removeCallbacks(task) cancels.
				mHandler.postDelayed(this, 5000);// 每隔5秒循环执行run方法
			}
		}
	};
	private ListView lv_list;
	/**
	 * 静态hash表，用于接收和缓存扫描到的ble
	 */
	public static HashMap<String, BeanBle> hash_beans;
	/**
	 * 此集合存储选中的需要链接的ble
	 */
	private ArrayList<BeanBle> connect_beans;

	public CustomDialog_ble(Context context,
			CustomDialogListener listener, Handler handler) {
		super(context, R.style.nobackDialog);
		this.mHandler = handler;
		this.context = context;
		this.listener = listener;
		// Assigning through this still sets the static field, so each new dialog starts from an
		// empty shared map.
		this.hash_beans = new HashMap<String, BeanBle>();
		this.connect_beans = new ArrayList<BeanBle>();
		this.beans = new ArrayList<BeanBle>();
	}

	/**
	 * 此方法为ListView刷新控制方法
	 */
	public void refresh() {
		// 数据源不为空
		if (lv_list != null && hash_beans != null && hash_beans.size() > 0) {
			// The constructor adds each entry of hash_beans not already listed to beans, and beans
			// is never cleared here. Devices found in earlier rounds therefore stay in the list.
			adapter = new MyAdapter();// 可用new MyAdapter()则全部刷新
			lv_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Clearing after the adapter has copied the entries means the next refresh only
			// handles devices added since this one.
			hash_beans.clear();
			Log.i(TAG, "刷新了");
		} else {
			Log.i(TAG, "null");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement_dialog_ble);

		this.instance = this;

		Button btn_ok = (Button) this.findViewById(R.id.btn_ok);
		lv_list = (ListView) this.findViewById(R.id.lv_list);
		Button btn_cancel = (Button) this.findViewById(R.id.btn_cancel);

		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_cancel);

		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// The first refresh runs as soon as the handler processes the post. After that, task
		// reposts itself every 5000 ms.
		mHandler.post(task);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Cancel only notifies the listener. Unlike OK it sends no message and does not
			// dismiss, so the refresh loop continues until dismiss is called.
			listener.onMyClickCancel(instance);
			break;
		case R.id.btn_ok:
			// 发送选中的需要链接的ble列表
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putParcelableArrayList("need_connect_list", connect_beans);
			// With what = 1 the caller's handler can tell this message carries the selection. For
			// example, with two rows checked the bundle holds those two BeanBle objects under
			// need_connect_list.
			msg.what = 1;
			msg.setData(data);
			mHandler.sendMessage(msg);
			dismiss();
			break;
		}
	}

	public interface CustomDialogListener {
		public void onMyClickOK(CustomDialog_ble dialog);

		public void onMyClickCancel(CustomDialog_ble dialog);
	}

	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
			// 获取迭代器
			Iterator<Map.Entry<String, BeanBle>> it = hash_beans.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, BeanBle> entry = it.next();

				String key = entry.getKey();// 获取hash表中的key值
				BeanBle val = entry.getValue();// 获取key值得到的对象val
				// A key seen before is skipped even if its value changed, so beans keeps the first
				// BeanBle stored for each key.
				if (!bean_keys.contains(key)) {
					bean_keys.add(key);
					beans.add(val);
				}
			}
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater infater = LayoutInflater.from(context);
			final BeanBle bean = beans.get(position);
			View view = infater.inflate(R.layout.adapter_item_ble, null);

			CheckBox cb_check = (CheckBox) view.findViewById(R.id.cb_check);
			// setChecked runs before the listener is attached, so restoring the state does not add
			// the bean to connect_beans a second time. contains and remove match through BeanBle's
			// equals.
			cb_check.setChecked(connect_beans.contains(bean));
			cb_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// 选中时添加到要链接的数组中，取消选中时移除
							if (isChecked) {
								// getView rebuilds the whole list, and each recreated row
								// shows whether its device is already selected.
								connect_beans.add(bean);
							} else {
								// remove drops only the first matching entry in connect_beans.
								connect_beans.remove(bean);
							}
						}
					});
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_content.setText(bean.getName());
			return view;
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
		this.beans = null;
		// Removing task from the caller's handler ends the 5-second refresh loop started in
		// onCreate.
		mHandler.removeCallbacks(task);
	}

}
