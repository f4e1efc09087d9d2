/*
 * Shows the home screen of the app as a single shared fragment, filled from one server call.
 * onCreate starts the request, and onCreateView then inflates the layout and looks up every view;
 * only the list of courses is fitted to the screen width. When the response arrives, setData
 * parses it into ret and fills the views. How they are filled depends on the stage saved in
 * preferences. Taps on the two proposal rows, the four topic rows and the course items read back
 * from ret to start a detail screen.
 */
package org.dorraren.mamafan.activity.moudle1;

import java.io.Serializable;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.activity.moudle2.DeliveryDetailUrlActivity;
import org.dorraren.mamafan.activity.moudle3.FranklyDetailActivity;
import org.dorraren.mamafan.adapter.RecyclerAdapter;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.IndexEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 首页
 */
public class IndexActivity extends BaseFragment implements View.OnClickListener{
	@SuppressWarnings("unused")
	private static final String TAG = "IndexActivity";
	private RecyclerView id_recyclerview_horizontal;
	private RecyclerAdapter RecyclerAdapter;
	private TextView tv_circle_upper,tv_circle_below;
	private ImageView iv_circle_ima;//圆圈中间
	private TextView tv_yunqi_day,tv_yunqi_cm,tv_yunqi_weight;//孕期
	private LinearLayout ll_about_baby,ll_yuer_baby;
	private TextView tv_yuer_height,tv_yuer_weight;
	private TextView tv_propose,tv_proposal;//建议
	private LinearLayout ll_propose1,ll_propose2;//建议2个布局
	private ImageView iv_propose_ima1,iv_propose_ima2;//建议2个图片
	private TextView tv_propose_title1,tv_propose_content1;//建议第1个条目标题及详情
	private TextView tv_propose_title2,tv_propose_content2;
	private RelativeLayout rl_topic1,rl_topic2,rl_topic3,rl_topic4;//话题详情布局
	private TextView tv_topic_1,tv_name1,tv_topic_2,tv_name2,tv_topic_3,tv_name3,tv_topic_4,tv_name4;//话题内容和昵称
	private TextView tv_topic_state1,tv_topic_state2,tv_topic_state3,tv_topic_state4;//备孕，孕妈，育儿
	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	/**
	 * Width of the screen in pixels. onCreateView stores it before calling initView, which uses it
	 * to size the height of the course row.
	 */
	private int widthPixels;
	private ArrayList<IndexEntity.Advertisement> wechatUrls;
	/**
	 * prcUrl is the picture URL prefix, put in front of each proposal image name. newnick1..4 hold
	 * the URL-decoded nicknames of the first four topics.
	 */
	private String prcUrl,newnick1,newnick2,newnick3,newnick4;
	/**
	 * Topic stage codes are parsed as ints and used as indexes here: "0" gives 备孕, "1" gives 孕妈,
	 * "2" gives 育儿.
	 */
	private final String[] state = new String[] {"备孕","孕妈", "育儿"};
	/**
	 * The one fragment handed out by newInstance, so every caller gets the same object and its
	 * views.
	 */
	private static IndexActivity instance;
	/**
	 * stage is read from preferences in IndexHttp, and setData later branches on it again. The
	 * three date fields are read only for the stage that sends them.
	 */
	private String stage,lastMenstruationDate,birthday,babyBirthday;
	/**
	 * Set only by setData. onClick and the course click listener read it, so those handlers need a
	 * response to have been parsed first.
	 */
	private IndexEntity.Ret ret;
	/**
	 * Double-checked creation: the lock is taken only while instance is still null, and the second
	 * check stops a second thread from building another fragment.
	 */
	public static IndexActivity newInstance() {
		if(instance==null) {
			// 进行类加锁，多线程时进行同步，防止实例化多个实例
			synchronized (IndexActivity.class) {
				if (instance == null) {
					instance = new IndexActivity();
				}
			}
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index, null);
		DisplayMetrics metric = new DisplayMetrics();  
		// The metrics must be read here, before initView, because initView computes the row height
		// from widthPixels.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		widthPixels = metric.widthPixels; 
		initView(view);
		return view;
	}
	private void initView(View view) {
		tv_circle_upper = (TextView) view.findViewById(R.id.tv_circle_upper);
		tv_circle_below = (TextView) view.findViewById(R.id.tv_circle_below);
		iv_circle_ima = (ImageView) view.findViewById(R.id.iv_circle_ima);
		ll_about_baby = (LinearLayout) view.findViewById(R.id.ll_yunqi_baby);
		tv_yunqi_day = (TextView) view.findViewById(R.id.tv_yunqi_day);
		tv_yunqi_cm = (TextView) view.findViewById(R.id.tv_yunqi_cm);
		tv_yunqi_weight = (TextView) view.findViewById(R.id.tv_yunqi_weight);
		ll_yuer_baby = (LinearLayout) view.findViewById(R.id.ll_yuer_baby);
		tv_yuer_height = (TextView) view.findViewById(R.id.tv_yuer_height);
		tv_yuer_weight = (TextView) view.findViewById(R.id.tv_yuer_weight);
		
		tv_proposal = (TextView) view.findViewById(R.id.tv_proposal);
		tv_propose = (TextView) view.findViewById(R.id.tv_propose);
		iv_propose_ima1 = (ImageView) view.findViewById(R.id.iv_propose_ima1);
		tv_propose_title1 = (TextView) view.findViewById(R.id.tv_propose_title1);
		tv_propose_content1 = (TextView) view.findViewById(R.id.tv_propose_content1);
		iv_propose_ima2 = (ImageView) view.findViewById(R.id.iv_propose_ima2);
		tv_propose_title2 = (TextView) view.findViewById(R.id.tv_propose_title2);
		tv_propose_content2 = (TextView) view.findViewById(R.id.tv_propose_content2);
		ll_propose1 = (LinearLayout) view.findViewById(R.id.ll_propose1);
		ll_propose2 = (LinearLayout) view.findViewById(R.id.ll_propose2);
		ll_propose1.setOnClickListener(this);
		ll_propose2.setOnClickListener(this);
		tv_topic_1 = (TextView) view.findViewById(R.id.tv_topic_1);
		tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
		tv_topic_2 = (TextView) view.findViewById(R.id.tv_topic_2);
		tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
		tv_topic_3 = (TextView) view.findViewById(R.id.tv_topic_3);
		tv_name3 = (TextView) view.findViewById(R.id.tv_name3);
		tv_topic_4 = (TextView) view.findViewById(R.id.tv_topic_4);
		tv_name4 = (TextView) view.findViewById(R.id.tv_name4);
		rl_topic1 = (RelativeLayout) view.findViewById(R.id.rl_topic1);
		rl_topic2 = (RelativeLayout) view.findViewById(R.id.rl_topic2);
		rl_topic3 = (RelativeLayout) view.findViewById(R.id.rl_topic3);
		rl_topic4 = (RelativeLayout) view.findViewById(R.id.rl_topic4);
		rl_topic1.setOnClickListener(this);
		rl_topic2.setOnClickListener(this);
		rl_topic3.setOnClickListener(this);
		rl_topic4.setOnClickListener(this);
		
		id_recyclerview_horizontal = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
		// The size of the RecyclerView does not change with its content, so adapter updates do not
		// force a new layout pass.
		id_recyclerview_horizontal.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) id_recyclerview_horizontal.getLayoutParams();
		// The course row is one third of the screen width minus 120 pixels. For example, a width
		// of 1080 gives (1080-120)/3 = 320 pixels.
		linearParams.height = (widthPixels-120)/3;
		id_recyclerview_horizontal.setLayoutParams(linearParams);
		
		tv_topic_state1 = (TextView) view.findViewById(R.id.tv_topic_state1);
		tv_topic_state2 = (TextView) view.findViewById(R.id.tv_topic_state2);
		tv_topic_state3 = (TextView) view.findViewById(R.id.tv_topic_state3);
		tv_topic_state4 = (TextView) view.findViewById(R.id.tv_topic_state4);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request starts in onCreate, before any view exists. Its response is handled
		// asynchronously by setData, which writes into views that initView assigns.
		IndexHttp();
		options = new DisplayImageOptions.Builder()  
		// 在ImageView加载过程中显示图片
        .showImageOnLoading(R.drawable.no_pic)  
        // image连接地址为空时
        .showImageForEmptyUri(R.drawable.no_pic)  
        // image加载失败
        .showImageOnFail(R.drawable.no_pic)  
        // 加载图片时会在内存中加载缓存
        .cacheInMemory(true)  
        .displayer(new RoundedBitmapDisplayer(10)) //设置图片圆角
        // 设置下载的图片是否缓存在SD卡中
        .cacheOnDisk(true)  
        .considerExifParams(true)  
        .build();
	}
	/**
	 * 胎教首页
	 */
	public void IndexHttp() {
		// Defaults to "" when no stage is saved. In that case none of the three branches below
		// adds a date, and setData falls into its last branch.
		stage = (String) SPUtils.get(getActivity(), "stage", "");
		CommonReEntity entity = new CommonReEntity();
		entity.setPid("pnewindex");
		entity.setClientId(clientId);
		entity.setStage(stage);
		// The request sends one date, chosen by stage: "0" sends the last menstruation date, "1"
		// sends the value stored under "ycq" as birthday, and "2" sends the baby's birthday.
		if (stage.equals("0")) {
			lastMenstruationDate = (String) SPUtils.get(getActivity(), "lastMenstruationDate", "");
			entity.setLastMenstruationDate(lastMenstruationDate);
		}else if(stage.equals("1")){
			birthday =  (String) SPUtils.get(getActivity(), "ycq", "");
			entity.setBirthday(birthday);
		}else if(stage.equals("2")){
			babyBirthday =  (String) SPUtils.get(getActivity(), "babyBirthday", "");
			entity.setBabyBirthday(babyBirthday);
		}
		String json = gs.toJson(entity);
		Logger.i(TAG, "时间："+json);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posts the JSON body in stringEntity. The failure callback is empty, so on an error the
		// views keep their layout defaults.
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				Logger.i(TAG, "胎教首页：" + json);
				// This flag on MainActivity is cleared once a response arrives, before the data is
				// applied.
				MainActivity.isRefurbish = false;
				setData(json);
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Parses the response with Gson and fills each section in order: infos, proposals, topics,
	 * then courses. A section is skipped when its field is null or empty, and nothing happens when
	 * ret itself is null.
	 */
	private void setData(String json) {
		IndexEntity entity = gs.fromJson(json, IndexEntity.class);
		ret = entity.ret;
		if(ret!=null){
			if (ret.infos != null) {
				if (stage.equals("0")) { // 备孕
					tv_circle_upper.setText(ret.infos.lastMenstruationDate);
					ll_about_baby.setVisibility(View.GONE);
					ll_yuer_baby.setVisibility(View.GONE);
					tv_propose.setText("备孕建议");
					// In stage "0", the pregnancy code picks the text below the circle: "0" or "1"
					// select their own strings, and any other value selects the third string and
					// also shows the circle image.
					if (ret.infos.pregnancy.equals("0")) {
						tv_circle_below.setText(R.string.index_pregnancy1);
					} else if (ret.infos.pregnancy.equals("1")) {
						tv_circle_below.setText(R.string.index_pregnancy2);
					} else {
						tv_circle_below.setText(R.string.index_pregnancy3);
						iv_circle_ima.setVisibility(View.VISIBLE);
					}
				}else if(stage.equals("1")){ //孕妈
					tv_circle_upper.setText(ret.infos.babyAge);
					ll_about_baby.setVisibility(View.VISIBLE);
					ll_yuer_baby.setVisibility(View.GONE);
					tv_yunqi_day.setText(ret.infos.distanceDays);
					tv_yunqi_cm.setText(ret.infos.height);
					tv_yunqi_weight.setText(ret.infos.weight);
					tv_propose.setText("孕期建议");
					
				}else if (stage.equals("2")) { //育儿
					tv_circle_upper.setText(ret.infos.babyAge);
					ll_about_baby.setVisibility(View.GONE);
					ll_yuer_baby.setVisibility(View.VISIBLE);
					tv_yuer_height.setText(ret.infos.height);
					tv_yuer_weight.setText(ret.infos.weight);
					tv_propose.setText("育儿建议");
				}else{ 
					tv_circle_upper.setText(ret.infos.babyAge);
					ll_about_baby.setVisibility(View.VISIBLE);
					ll_yuer_baby.setVisibility(View.GONE);
					tv_yunqi_day.setText(ret.infos.distanceDays);
					tv_yunqi_cm.setText(ret.infos.height);
					tv_yunqi_weight.setText(ret.infos.weight);
					tv_propose.setText("孕期建议");
					
				}
				tv_proposal.setText(ret.infos.proposal);
			}
			// The picture prefix comes from MainActivity each time a response is applied, and it
			// is joined directly to each image name.
			prcUrl = MainActivity.getPicture();
			if (ret.proposals != null && ret.proposals.size() != 0) {
				// Fills the two fixed proposal slots from list indexes 0 and 1, so the list is
				// expected to hold two entries.
				ImageLoader.getInstance().displayImage(prcUrl + ret.proposals.get(0).img, iv_propose_ima1, options);
				ImageLoader.getInstance().displayImage(prcUrl + ret.proposals.get(1).img, iv_propose_ima2, options);
				tv_propose_title1.setText(ret.proposals.get(0).name);
				tv_propose_title2.setText(ret.proposals.get(1).name);
				tv_propose_content1.setText(ret.proposals.get(0).info);
				tv_propose_content2.setText(ret.proposals.get(1).info);
			}
			if (ret.topic != null && ret.topic.size() != 0) {
				try {
					// Nicknames arrive URL-encoded and are decoded as UTF-8. The four topic slots
					// map one-to-one to list indexes 0 to 3.
					newnick1 = URLDecoder.decode(ret.topic.get(0).nickName, "utf-8");
					newnick2 = URLDecoder.decode(ret.topic.get(1).nickName, "utf-8");
					newnick3 = URLDecoder.decode(ret.topic.get(2).nickName, "utf-8");
					newnick4 = URLDecoder.decode(ret.topic.get(3).nickName, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// sayType "1" shows the decoded nickname and the stage label, for example stage
				// "2" gives 育儿. Any other value shows 匿名 and hides the stage label.
				if(ret.topic.get(0).sayType.equals("1")){
					tv_name1.setText(newnick1);
					tv_topic_state1.setText(state[Integer.parseInt(ret.topic.get(0).stage)]);
				}else{
					tv_name1.setText("匿名");
					tv_topic_state1.setVisibility(View.GONE);
				}
				if(ret.topic.get(1).sayType.equals("1")){
					tv_name2.setText(newnick2);
					tv_topic_state2.setText(state[Integer.parseInt(ret.topic.get(1).stage)]);
				}else{
					tv_name2.setText("匿名");
					tv_topic_state2.setVisibility(View.GONE);
				}
				if(ret.topic.get(2).sayType.equals("1")){
					tv_name3.setText(newnick3);
					tv_topic_state3.setText(state[Integer.parseInt(ret.topic.get(2).stage)]);
				}else{
					tv_name3.setText("匿名");
					tv_topic_state3.setVisibility(View.GONE);
				}
				if(ret.topic.get(3).sayType.equals("1")){
					tv_name4.setText(newnick4);
					tv_topic_state4.setText(state[Integer.parseInt(ret.topic.get(3).stage)]);
				}else{
					tv_name4.setText("匿名");
					tv_topic_state4.setVisibility(View.GONE);
				}
				// Topic text is URL-encoded too. If one decode throws, the slots after it keep
				// their earlier text.
				try {
					tv_topic_1.setText(URLDecoder.decode(ret.topic.get(0).info, "utf-8"));
					tv_topic_2.setText(URLDecoder.decode(ret.topic.get(1).info, "utf-8"));
					tv_topic_3.setText(URLDecoder.decode(ret.topic.get(2).info, "utf-8"));
					tv_topic_4.setText(URLDecoder.decode(ret.topic.get(3).info, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// A new adapter is built on every response, so the course list always shows the latest
			// ret.course.
			RecyclerAdapter = new RecyclerAdapter(getActivity(),ret.course);
			id_recyclerview_horizontal.setAdapter(RecyclerAdapter);
			RecyclerAdapter.setOnItemClickLitener(new RecyclerAdapter.OnItemClickLitener() {
				@Override
				public void onItemClick(View view,int position) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), customActivity.class);
					// The clicked position indexes ret.course directly, because the adapter was
					// built from that same list.
					intent.putExtra("knowId",ret.course.get(position).id);
					intent.putExtra("name",ret.course.get(position).name);
					startActivity(intent);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_propose1: //建议1
			intent.setClass(context, DeliveryDetailUrlActivity.class);
			intent.putExtra("url",ret.proposals.get(0).url);
			startActivity(intent);
			break;
		case R.id.ll_propose2: //建议2
			intent.setClass(context, DeliveryDetailUrlActivity.class);
			intent.putExtra("url",ret.proposals.get(1).url);
			startActivity(intent);
			break;
		case R.id.rl_topic1://话题1
			intent.setClass(getActivity(), FranklyDetailActivity.class);
			intent.putExtra("franklyId", ret.topic.get(0).franklyId);
			intent.putExtra("ret_index", (Serializable) ret.topic.get(0));
			startActivity(intent);
			break;
		case R.id.rl_topic2://话题2
			intent.setClass(getActivity(), FranklyDetailActivity.class);
			intent.putExtra("franklyId", ret.topic.get(1).franklyId);
			intent.putExtra("ret_index", (Serializable) ret.topic.get(1));
			startActivity(intent);
			break;
		case R.id.rl_topic3://话题3
			intent.setClass(getActivity(), FranklyDetailActivity.class);
			intent.putExtra("franklyId", ret.topic.get(2).franklyId);
			intent.putExtra("ret_index", (Serializable) ret.topic.get(2));
			startActivity(intent);
			break;
		case R.id.rl_topic4://话题4
			intent.setClass(getActivity(), FranklyDetailActivity.class);
			intent.putExtra("franklyId", ret.topic.get(3).franklyId);
			intent.putExtra("ret_index", (Serializable) ret.topic.get(3));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page timing for analytics: onResume starts it and onPause ends it, under the same page
		// name.
		MobclickAgent.onPageStart("胎教首页");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("胎教首页");
	}
}
