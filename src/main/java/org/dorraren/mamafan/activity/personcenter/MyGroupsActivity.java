/*
 * Lists the user's chat groups and opens a group chat on tap. onCreate asks GroupsInfo for the
 * groups and passes it mHandler. A reply with what 1 carries a RetEntity whose list becomes rets
 * and backs a new MyGroupsAdapter. Tapping a row joins that group through the Easemob group
 * manager on a worker thread, then opens ChatActivity for it on the UI thread.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.ChatActivity;
import org.dorraren.mamafan.adapter.MyGroupsAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.model.MyHandler;
import org.dorraren.mamafan.task.GroupsInfo;
import org.dorraren.mamafan.utils.Logger;

/**
 * 我的群组
 */
public class MyGroupsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "MyGroupsActivity";

	private ImageButton ib_back;
	private ListView list;
	private TextView message_title;
	private ArrayList<RetEntity> rets;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mygroups);
		initData();
		initView();
		init();
	}

	/**
	 * The request is sent with the clientId from BaseActivity, and its result comes back later as
	 * a message to mHandler.
	 */
	private void initData() {
		GroupsInfo groupsInfo = new GroupsInfo(this, mHandler);
		groupsInfo.GroupsInfoHttp(clientId);
	}

	private void init() {
		message_title.setText("群聊");
	}

	private MyHandler mHandler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 1 is handled. Each reply replaces rets and sets a new adapter, so the list
			// shows the latest reply in full.
			case 1:
				RetEntity ret = (RetEntity) msg.getData().getSerializable(
						"group_info");
				// 群组列表ret
				rets = ret.getRet();
				Logger.i(TAG, "ret长度：" + rets.size());
				MyGroupsAdapter adapter = new MyGroupsAdapter(MyGroupsActivity.this, rets);
				list.setAdapter(adapter);
				break;
			}
		}
	};

	private void initView() {
		message_title = (TextView) findViewById(R.id.message_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			back();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// rets is filled only by the handler, and rows exist only after its adapter is set, so
		// position indexes the same list that drew the row.
		final RetEntity ret = rets.get(position);
		// 进入聊天页面
		new Thread(new Runnable() {
			public void run() {
				// joinGroup blocks on the network, so it runs off the UI thread. The chat screen
				// opens only if it returns without throwing.
				try {
					// 加入群聊
					EMGroupManager.getInstance()
							.joinGroup(ret.getGroupId());
					runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent(MyGroupsActivity.this,
									ChatActivity.class);
							// ChatActivity receives chatType 2 and the id of the group just
							// joined.
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", ret.getGroupId());
							startActivityForResult(intent, 0);
						}
					});
				} catch (final EaseMobException e) {
					// On a failed join only the stack trace is printed and no screen opens.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							// 加入群聊失败
						}
					});
				}
			}
		}).start();
	}

}
