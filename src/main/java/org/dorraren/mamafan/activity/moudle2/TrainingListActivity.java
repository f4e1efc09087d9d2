/*
 * Lists training items fetched from the server and opens one on tap. The ACTION_TYPE extra picks
 * the mode. "A" requests pid psuperbreathing, titles the page 减痛训练 and opens BreathingActivity
 * with the item's superBreathingId. Any other value requests prelax, titles the page 放松训练 and
 * opens CourseDetailsActivity with the whole item serialized under "ret". http posts the request,
 * stores the returned ret list in rets and attaches a NormalRecyclerViewAdapter that reads rets
 * directly. onResume and onPause report page start and end to MobclickAgent.
 */
package org.dorraren.mamafan.activity.moudle2;

import RecyclerItemClickListener.RecyclerItemClickListener_2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.BreathingActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 放松训练列表
 * 
 */
public class TrainingListActivity extends BaseActivity {

	private static final String TAG = "RelaxTrainingActivity";
	/**
	 * Set from the launching intent's ACTION_TYPE extra. It is compared with equals in several
	 * places, so the intent must supply it.
	 */
	private String action_type;
	private ArrayList<RetEntity> rets;
	private RecyclerView lv_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relax_training);
		// initData must run before initView, because initView reads action_type to choose the
		// title.
		initData();
		initView();
	}

	private void initData() {
		action_type = getIntent().getStringExtra("ACTION_TYPE");
		http();
	}

	private void initView() {
		lv_list = (RecyclerView) findViewById(R.id.lv_list);
		lv_list.setLayoutManager(new LinearLayoutManager(this));
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		TextView message_title = (TextView) findViewById(R.id.message_title);
		if (action_type.equals("A")) {
			message_title.setText("减痛训练");
		} else {
			message_title.setText("放松训练");
		}
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// The touch listener's positions index rets in the same order the adapter binds them, so
		// position n opens the item shown in row n.
		lv_list.addOnItemTouchListener(new RecyclerItemClickListener_2(this,
				lv_list, new RecyclerItemClickListener_2.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						RetEntity ret = rets.get(position);
						Intent intent = new Intent();
						if (action_type.equals("A")) {
							intent.setClass(context, BreathingActivity.class);// 减痛训练，超级减痛呼吸训练
							intent.putExtra("superBreathingId",
									ret.getSuperBreathingId());// 多媒体ID
							startActivity(intent);
						} else {// 放松训练
							intent.setClass(context,
									CourseDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ret", ret);
							intent.putExtras(bundle);
							startActivity(intent);

						}

					}

					@Override
					public void onItemLongClick(View view, int position) {

					}
				}));

	}

	/**
	 * 获取放松视频的数据
	 */
	public void http() {
		// Only clientId goes into the body for this request; no userId is set.
		RetEntity ret = new RetEntity();
		if (action_type.equals("A")) {// 超级减痛呼吸训练
			ret.setPid("psuperbreathing");
		} else {
			ret.setPid("prelax");
		}
		ret.setClientId(clientId);
		String json = new Gson().toJson(ret);
		Logger.i(TAG, "upload breathing num send：" + json);
		StringEntity se = null;
		try {
			se = new StringEntity(json);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, se, new AsyncHttpResponseHandler() {
			public void onSuccess(final int code, final Header[] hs,
					final byte[] b) {
				String json = new String(b);
				Logger.i(TAG, "：" + json);
				RetEntity ret = gs.fromJson(json, RetEntity.class);
				// Status "0" is a server-side failure: its error text is shown in a toast and any
				// earlier list stays. Any other status replaces rets before the adapter is
				// attached, which matters because the adapter reads rets only when binding.
				if (ret.getStatus().equals("0")) {
					MyToast.showShort(context, ret.getError() + "");
					return;
				}
				rets = ret.getRet();
				lv_list.setAdapter(new NormalRecyclerViewAdapter(
						TrainingListActivity.this));

			}

			@Override
			public void onFailure(int code, Header[] hs, byte[] b,
					Throwable arg3) {
				MyToast.showShort(context,
						context.getString(R.string.unable_to_connect));

			}
		});

	}

	/**
	 * Declared as an inner class so it can read the activity's rets field and the inherited
	 * options1 display options. It keeps no copy of the data.
	 */
	class NormalRecyclerViewAdapter extends
			RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalViewHolder> {

		private final LayoutInflater mLayoutInflater;
		private final Context mContext;

		public NormalRecyclerViewAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public NormalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new NormalViewHolder(mLayoutInflater.inflate(
					R.layout.adapter_relax_training, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(NormalViewHolder holder, int position) {

			// A null name or description becomes an empty string before setText. The thumbnail URL
			// is the prefix from MainActivity.getPicture() followed by the item's image path.
			RetEntity ret = rets.get(position);
			// 主题
			String name = ret.getName() == null ? "" : ret.getName();
			// 简介
			String relaxinfo = ret.getRelaxinfo() == null ? "" : ret
					.getRelaxinfo();
			holder.tv_name.setText(name);
			holder.tv_relaxinfo.setText(relaxinfo);
			// 加载缩略图
			ImageLoader.getInstance().displayImage(
					MainActivity.getPicture() + ret.getImage(), holder.iv_img,
					options1);

		}

		@Override
		public int getItemCount() {
			// Until a successful reply sets rets, the count is 0 and the list shows no rows.
			return rets == null ? 0 : rets.size();
		}

		class NormalViewHolder extends RecyclerView.ViewHolder {
			TextView tv_name;
			ImageView iv_img;
			TextView tv_relaxinfo;

			public NormalViewHolder(View itemView) {
				super(itemView);

				tv_name = (TextView) itemView.findViewById(R.id.tv_name);
				iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
				tv_relaxinfo = (TextView) itemView
						.findViewById(R.id.tv_relaxinfo);

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "RelaxTrainingActivity销毁了");
	}

	/**
	 * 友盟
	 */
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause use the same label, which pairs the two events,
		// so any change to the label must be made in both places.
		MobclickAgent.onPageStart("训练列表"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("训练列表");
		MobclickAgent.onPause(this);
	}
}
