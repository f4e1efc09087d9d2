/*
 * Shows the detail of one lesson, chosen by the "day" and "knowId" extras of the launching intent.
 * It posts a JSON request and fills the title, three text sections, a picture, one audio track and
 * the user's own posted reply from the response. From there the user can open a picture gallery,
 * post or delete that reply, and play the track through a started and bound MusicService. The
 * static handler takes duration and position updates and moves the seek bar and time labels, which
 * is why those views are static. The request runs in onStart, so the screen reloads each time it
 * becomes visible again.
 */
package org.dorraren.mamafan.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CityQEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.Muse;
import org.dorraren.mamafan.domain.Muse.Classinfo;
import org.dorraren.mamafan.domain.Muse.ResourceList;
import org.dorraren.mamafan.domain.Muse.Ret;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MusicInterface;
import org.dorraren.mamafan.utils.MusicService;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class MuseActivity extends BaseActivity implements View.OnClickListener  {

	private static final String TAG = "MuseActivity";
	
	private ImageButton ib_back,ib_collect;
	private ImageView iv_photo,iv_work;
	private TextView tv_method,tv_role,tv_task,tv_mess,tv_dele,message_title,tv_song,tv_amglist;
	private LinearLayout ll_work,bottomLayout;
	/**
	 * Static so the static handler can reach them; they always point at the views of the most
	 * recently created instance.
	 */
	private static SeekBar sb;
	private ImageButton btn_playPre,btn_playNext;
	public static ImageButton btn_play,btn_pause;
	private static TextView currentTime_tv,totalTime_tv;	
	private Ret ret;
	private List<ResourceList> ImgList,MuseList;
	private Classinfo classinfo;
	private String ImgUrl,workUrl,MuseUrl;
	private Intent intent;
	private String day;
	private String knowId;
	/**
	 * Set to true by pause, so the next play resumes the current track instead of loading MuseUrl
	 * from the start.
	 */
	private boolean needStart = false;
	/**
	 * 声明一个DisplayImageOptions，用于设置图片显示
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_muse);
		// Dismissed in the success callback once ret is non-null, or when the request fails; an
		// empty response leaves the dialog showing.
		progressDialog.show();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.amg1) // 载入图片时显示图片
				.showImageForEmptyUri(R.drawable.amg1) // 当加载路径为空时显示的图片
				.showImageOnFail(R.drawable.amg1) // 当加载图片失败时显示的图片
				.cacheInMemory(true) // 加载之后缓存在内存中，默认为false
				.cacheOnDisk(true) // 缓存到文件中，默认为false
				.considerExifParams(true) // 考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		init();
	}
	/**
	 * 初始化
	 */
	private void init() {
		ll_work = (LinearLayout) findViewById(R.id.ll_work);
		ll_work.setOnClickListener(this);
		iv_work = (ImageView) findViewById(R.id.iv_work);
		tv_mess = (TextView) findViewById(R.id.tv_mess);
		tv_dele = (TextView) findViewById(R.id.tv_dele);
		tv_dele.setOnClickListener(this);		
		message_title = (TextView) findViewById(R.id.message_title);
		ib_collect = (ImageButton) findViewById(R.id.ib_collect);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
		tv_method = (TextView) findViewById(R.id.tv_method);
		tv_role = (TextView) findViewById(R.id.tv_role);
		tv_task = (TextView) findViewById(R.id.tv_task);		
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		tv_song = (TextView) findViewById(R.id.tv_song);
		tv_amglist = (TextView) findViewById(R.id.tv_amglist);
		tv_amglist.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		sb = (SeekBar) findViewById(R.id.playback_seekbar);
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_pause = (ImageButton) findViewById(R.id.btn_pause);
		currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
		totalTime_tv = (TextView) findViewById(R.id.totalTime_tv);
		btn_playNext = (ImageButton) findViewById(R.id.btn_playNext);
		btn_playNext.setOnClickListener(this);
		btn_playPre = (ImageButton) findViewById(R.id.btn_playPre);
		btn_playPre.setOnClickListener(this);
		
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {// 停止拖动
				int progress = seekBar.getProgress();
				// The handler sets the bar's maximum to the service's reported duration, so
				// progress is in the same units that seekTo receives.
				mi.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {// 开始拖动

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {// 拖动中

			}
		});
		
		// Starting the service before binding keeps it alive apart from the binding; onDestroy
		// stops it explicitly.
		Intent intent = new Intent(this, MusicService.class);
        startService(intent);
        bindService(intent, new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // mi stays null until this callback runs, so play, pause and seeking depend on the
                // binding having completed.
                mi = (MusicInterface) service;
            }
        }, Context.BIND_AUTO_CREATE);
	}
	/**
	 * 胎教知道详情
	 */
	private void cityHttp() {
        // The extras are read again on every call, so each refresh in onStart asks for the same
        // lesson.
        intent = getIntent();
        day = intent.getStringExtra("day");
        knowId = intent.getStringExtra("knowId");
		CityQEntity entity=new CityQEntity();
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setPid("p1037");
		entity.setClassId(knowId);
		entity.setDays(day);
		String json = gs.toJson(entity);
		Logger.i(TAG, "验证码请求发送的json:" + json);
		try {
			// stringEntity is a shared field, so if construction throws, the post below sends
			// whatever entity was built last.
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headerss, byte[] response) {
						String json = new String(response);
						Logger.i(TAG, "胎教知道详情返回的数据：" + json);
						Muse fromJson = gs.fromJson(json, Muse.class);
						ret = fromJson.ret;
						if(ret != null){
							// Only the first class entry in the response is displayed.
							if(ret.classinfo != null&& ret.classinfo.size()!=0){
								classinfo = ret.classinfo.get(0);
								if(!TextUtils.isEmpty(classinfo.step)){
									tv_amglist.setVisibility(View.VISIBLE);
								}
								
								message_title.setText(classinfo.name);
								tv_method.setText(Html.fromHtml("<font color='#FB677B'><big>好处  </big></font>"+classinfo.method));
								tv_role.setText(Html.fromHtml("<font color='#FB677B'><big>方法  </big></font>"+classinfo.role));
								tv_task.setText(Html.fromHtml("<font color='#FB677B'><big>作业  </big></font>"+classinfo.task));
								ImgList = new ArrayList<ResourceList>();
								MuseList = new ArrayList<ResourceList>();
								// Resources with type "1" go to the music list and all others to
								// the image list, but only the first of each is shown. With
								// resources [image A, music B, image C], the loop sets ImgUrl to
								// A, then MuseUrl to B, then rebuilds ImgUrl from A again while
								// ImgList grows to [A, C].
								if(classinfo.resourceList.size() != 0){
									for (int i = 0; i< classinfo.resourceList.size(); i++) {
										if(classinfo.resourceList.get(i).resourceType.equals("1")){
											MuseList.add(classinfo.resourceList.get(i));
											MuseUrl = MainActivity.getMusic()+MuseList.get(0).resourceUrl;
											bottomLayout.setVisibility(View.VISIBLE);
											tv_song.setText(MuseList.get(0).displayName);
										}else{
											ImgList.add(classinfo.resourceList.get(i));
											ImgUrl = MainActivity.getPicture() + ImgList.get(0).resourceUrl;
											ImageLoader.getInstance().displayImage(ImgUrl, iv_photo);
										}
									}
								}
							}
							// An empty interaction list means the user has no reply yet; in that
							// case tapping ll_work opens talkActivity.
							if(ret.classinteraction.size() == 0){

							}else{
								tv_dele.setVisibility(View.VISIBLE);
								tv_mess.setText(ret.classinteraction.get(0).content);
								workUrl = MainActivity.getPicture() + ret.classinteraction.get(0).img;
								Logger.i(TAG, "胎教知道详情返回的数据：" + workUrl);
								ImageLoader.getInstance().displayImage(workUrl, iv_work , options);
							}
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] errorResponse,
							Throwable e) {
						progressDialog.dismiss();
						MyToast.showShort(context, "服务器异常！");
						
					}
				});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this, MusicService.class));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.iv_photo:
			// The photo opens the gallery only when there are images and a non-empty step, and the
			// same step is passed to AtlasActivity.
			if(ImgList != null && ImgList.size() != 0){
				if(!TextUtils.isEmpty(classinfo.step)){
					Intent intent = new Intent(context, AtlasActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("step", classinfo.step);
					bundle.putParcelableArrayList("ImgList", (ArrayList<ResourceList>)ImgList);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					MyToast.showShort(this, "暂无图集");
				}
			}else{
				MyToast.showShort(this, "暂无图集");
			}
			break;
		case R.id.tv_amglist:
			// Unlike the photo, this link does not check step, because it is only made visible
			// when step is non-empty.
			if(ImgList != null && ImgList.size() != 0){
					Intent intent = new Intent(context, AtlasActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("step", classinfo.step);
					bundle.putParcelableArrayList("ImgList", (ArrayList<ResourceList>)ImgList);
					intent.putExtras(bundle);
					startActivity(intent);
			}else{
				MyToast.showShort(this, "暂无图集");
			}
			break;
		case R.id.ll_work:
			// The reply screen opens only after the detail has loaded and no reply exists; once a
			// reply is shown, this row does nothing.
			if(ret != null && ret.classinteraction.size() == 0){
				Intent intent = new Intent(context, talkActivity.class);
				intent.putExtra("day", day);
				intent.putExtra("knowId", knowId);
				startActivity(intent);
			}
			break;
		case R.id.tv_dele://删除
			deleteHttp();
			break;
		// A lesson plays a single track, so previous and next only show a toast.
		case R.id.btn_playPre:
			MyToast.showShort(context, "当前已经是第一首了");
			break;
		case R.id.btn_playNext:
			MyToast.showShort(context, "当前已经是最后一首了");
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Fetching in onStart instead of onCreate lets a reply posted in talkActivity appear when
		// the user returns.
		cityHttp();
	}
	/**
	 *  删除我发表的内容
	 */
	private void deleteHttp() {
		CityQEntity entity=new CityQEntity();
		entity.setClientId(clientId);
		// Deletes the first interaction; tv_dele is only visible when the detail response
		// contained one.
		entity.setInteractionId(ret.classinteraction.get(0).id);
		entity.setPid("p1009");
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headerss, byte[] response) {
						String json = new String(response);
						Logger.i(TAG, "删除的数据：" + json);
						LoginREntity loginREntity = gs.fromJson(json, LoginREntity.class);
						if(loginREntity.getStatus().equals("1")){//删除成功
							MyToast.showShort(context, "删除成功！");
							workUrl = null;
							ImageLoader.getInstance().displayImage(workUrl+"", iv_work , options);
							tv_mess.setText("对宝宝说点什么吧...");
							tv_dele.setVisibility(View.GONE);
							// Emptying the local list lets a tap on ll_work open talkActivity
							// again without reloading.
							ret.classinteraction.clear();
						}else{
							MyToast.showShort(context, "服务器异常！");
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] errorResponse,
							Throwable e) {
						
					}
				});
	}
	MusicInterface mi;
	/**
	 * Calls alternate through needStart: play loads MuseUrl, pause sets the flag, and the next
	 * play calls continuePlay and clears it.
	 */
	public synchronized void play(View view) {
		if (needStart) {
			continuePlay(view);
			needStart = false;
		} else {
			mi.play(MuseUrl);
			playBtn();
		}
	}

	public void pause(View view) {
		mi.pause();
		needStart = true;
		pauseBtn();
	}

	public void continuePlay(View view) {
		mi.continuePlay();
		playBtn();
	}

	/**
	 * Expects the "duration" and "currentPostion" keys in the message data; Bundle.getInt returns
	 * 0 for a missing key, which empties the bar.
	 */
	public static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			int duration = bundle.getInt("duration");
			int currentPostion = bundle.getInt("currentPostion");
			sb.setMax(duration);
			sb.setProgress(currentPostion);
			String currenttime = MyDateUtils.calculatTime(currentPostion);
			String hms = MyDateUtils.calculatTime(duration);
			currentTime_tv.setText(currenttime);
			totalTime_tv.setText(hms);

		}
	};
	
	private void pauseBtn() {
		btn_pause.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);
	}

	private void playBtn() {
		btn_pause.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
	}

}
