/*
 * Lists prenatal training courses fetched from the server and opens the chosen one. http() posts a
 * Gson-serialized RetEntity, and the response callback joins two groups into retls: all
 * superbreathing entries first, then all relax entries. It stores the size of the first group in
 * num and then attaches the adapter. The adapter uses num to place a section title over the first
 * row of each group. A tapped row with a superBreathingId opens BreathingActivity; any other row
 * opens CourseDetailsActivity with the whole entity.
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.BreathingActivity;
import org.dorraren.mamafan.domain.AntenataTrainlEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 放松训练页面
 *
 */
public class AntenataTrainlActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AntenataTrainlActivity";
	private RecyclerView lv_list;
	/**
	 * Combined list that backs both the adapter and the click handler, so a RecyclerView position
	 * is always a direct index into it; the list has no header rows.
	 */
	private ArrayList<RetEntity> retls;
	/**
	 * Number of superbreathing entries, which is also the index of the first relax entry. For
	 * example, 3 superbreathing and 5 relax items give positions 0–2 for the first group and put
	 * the relax title at position 3.
	 */
	private int num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relax_training);
		initData();
		initView();
	}


	private void initView() {
		ImageButton ib_back=(ImageButton) findViewById(R.id.ib_back);
		TextView message_title=(TextView) findViewById(R.id.message_title);
		ib_back.setOnClickListener(this);
		message_title.setText("产前训练");
		lv_list=(RecyclerView)findViewById(R.id.lv_list);
		lv_list.setHasFixedSize(true);
		lv_list.setLayoutManager(new LinearLayoutManager(this));
		// The position comes from the same retls the adapter binds, so taps made before the
		// response arrives have no rows to hit.
		lv_list.addOnItemTouchListener(new RecyclerItemClickListener_2(this,lv_list,new RecyclerItemClickListener_2.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				RetEntity ret = retls.get(position);
				Intent intent=new Intent();
				// A non-null superBreathingId marks an entry from the superbreathing group; only
				// its id is passed on, while relax entries travel whole.
				if (ret.getSuperBreathingId()!=null){
					intent.setClass(context,BreathingActivity.class);
					intent.putExtra("superBreathingId",ret.getSuperBreathingId());
					startActivity(intent);
				}else{
					intent.setClass(context,CourseDetailsActivity.class);
					Bundle bundle=new Bundle();
					// CourseDetailsActivity reads this back with getSerializableExtra("ret"), so
					// the key must match there.
					bundle.putSerializable("ret",ret);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		}));

	}

	private void initData() {
		// Created before the request so that getItemCount and the callbacks never see a null list.
		retls=new ArrayList<RetEntity>();
		http();
	}


	private void http() {
		StringEntity stringEntity = null;
		RetEntity entity=new RetEntity();
		// The request body is this entity as JSON, holding only the fixed pid and the clientId.
		entity.setPid("pparturition");
		entity.setClientId(clientId);
		String json = new Gson().toJson(entity);
		Logger.i(TAG, "upload breathing num send："+json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context,stringEntity, new AsyncHttpResponseHandler() {
			private ArrayList<RetEntity> relax;
			private ArrayList<RetEntity> superbreathing;
			private AntenataTrainlEntity.Ret rets;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				Logger.i(TAG, "："+json);
				AntenataTrainlEntity retEntity = gs.fromJson(json,AntenataTrainlEntity.class);
				// A status of "0" shows the server's error text and returns, leaving the list
				// empty and no adapter attached.
				if (retEntity.status.equals("0")){
					MyToast.showShort(context,retEntity.error+"");
					return;
				}
				rets = retEntity.ret;
				relax = rets.relax;
				superbreathing = rets.superbreathing;
				// num must match the first group's size for the adapter's title check. This keeps
				// it consistent with the order of the two addAll calls below.
				num=superbreathing.size();
				// Superbreathing entries go first so that position 0 and position num start the
				// two groups. Swapping these calls would put the titles on the wrong rows.
				retls.addAll(superbreathing);
				retls.addAll(relax);
				// The adapter is attached only once the data is complete; it reads retls and num
				// from the enclosing activity.
				lv_list.setAdapter(new NormalRecyclerViewAdapter(AntenataTrainlActivity.this));

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;


			default:
				break;
		}
	}

	class NormalRecyclerViewAdapter extends RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalViewHolder> {
		private final LayoutInflater mLayoutInflater;
		private final Context mContext;

		public NormalRecyclerViewAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public NormalViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return new NormalViewHolder(mLayoutInflater.inflate(R.layout.adapter_relax_training, viewGroup, false));
		}

		@Override
		public void onBindViewHolder(NormalViewHolder normalViewHolder, int position) {
			RetEntity ret = retls.get(position);
			// A title shows only on the first row of each group. Row 0 gets it if it is a
			// superbreathing entry, and row num gets it if it is a relax entry. If there are no
			// superbreathing entries, num is 0 and row 0 gets the relax title. Every other row
			// hides the title, which also resets recycled views.
			if (position==0&&ret.getSuperBreathingId()!=null){
				normalViewHolder.tv_title.setVisibility(View.VISIBLE);
				normalViewHolder.tv_title.setText("宫缩时减痛训练");
			}else if (ret.getSuperBreathingId()==null&&position==num){
				normalViewHolder.tv_title.setVisibility(View.VISIBLE);
				normalViewHolder.tv_title.setText("宫缩时放松训练");
			}else{
				normalViewHolder.tv_title.setVisibility(View.GONE);
			}
			// A null name or relax text is shown as an empty string.
			String name="";
			if (ret.getName()!=null){
				name=ret.getName();
			}
			String s="";
			if (ret.getRelaxinfo()!=null){
				s=ret.getRelaxinfo();
			}
			normalViewHolder.tv_name.setText(name);
			normalViewHolder.tv_relaxinfo.setText(s);
			// The image URL is the picture base from MainActivity followed by the entry's relative
			// image path.
			ImageLoader.getInstance().displayImage(MainActivity.getPicture()+ret.getImage(),normalViewHolder.iv_img,options1);
		}

		@Override
		public int getItemCount() {
			return retls == null ? 0 : retls.size();
		}


		class NormalViewHolder extends RecyclerView.ViewHolder {
			TextView tv_name;
			ImageView iv_img;
			TextView tv_relaxinfo;
			TextView tv_title;

			public NormalViewHolder(View itemView) {
				super(itemView);
				tv_name=(TextView)itemView.findViewById(R.id.tv_name);
				iv_img=(ImageView)itemView.findViewById(R.id.iv_img);
				tv_relaxinfo=(TextView)itemView.findViewById(R.id.tv_relaxinfo);
				tv_title=(TextView)itemView.findViewById(R.id.tv_title);
			}
		}
	}
}
