/*
 * Shows one lesson's detail screen: its text and images, a player for its audio tracks, the user's
 * own posted entry for it, a collect toggle, and a list of sibling lessons passed in by the
 * caller. onCreate starts and binds MusicService and then runs init, which reads the intent extras
 * and wires the views. Every onStart calls cityHttp, which POSTs to the server and refills the
 * views, the image and audio lists and the shared ret object that the click handlers read.
 * Playback progress comes back through the static handler, which writes into static seek bar and
 * time views. The public static isFinish flag is read and cleared in onStart to mark a list item
 * as finished.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.personcenter.AtlasActivity;
import org.dorraren.mamafan.adapter.TodayTeagyoAdapter;
import org.dorraren.mamafan.domain.CityQEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.LyricContent;
import org.dorraren.mamafan.domain.Muse;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.ImageUtils;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.LrcRead;
import org.dorraren.mamafan.utils.MusicInterface;
import org.dorraren.mamafan.utils.MusicService;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.PixValue;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * One onClick switch handles every clickable view in the screen and the popup's close button;
 * onItemClick serves only the popup track list, while the sibling list has its own listener.
 */
public class MuseActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private TextView tv_collect;
	/**
	 * Set by onNewIntent; while true, each cityHttp response starts the first audio track by
	 * itself.
	 */
	private boolean isMore;
	private ImageButton ib_back;
	private ImageView iv_photo;
	private ImageView iv_list;
	private TextView tv_method, tv_method_title, tv_song, tv_amglist;
	private LinearLayout bottomLayout;
	private ImageButton btn_playNext, btn_playPre;
	private ImageView iv_work;// 我的作业
	private ImageView iv_work_false;// 我的作业
	private TextView tv_mess_false,tv_dele;// 说点儿什么
	private TextView tv_mess,iv_more;// 说点儿什么
    private RelativeLayout ll_work;
	private TextView message_title;
	private ImageButton ib_collect;
	private Activity context;
	/**
	 * Parsed body of the last cityHttp response; ll_work, tv_dele and deleteHttp read it, so those
	 * paths expect a response to have arrived first.
	 */
	private Muse.Ret ret;
	private Intent intent;
	/**
	 * Static so the static handler and pauseBtn can reach it without an activity reference.
	 */
	private static TextView tv_lyric;
	private static List<LyricContent> LyricList = new ArrayList<LyricContent>();
	private Muse.Classinfo classinfo;
	private static final String TAG = "MuseActivity";
	private String workUrl, videoUrl, day;
	private ImageView iv_video_play;
	private Intent intent1;
	public static ImageButton btn_play;// 播放
	public static ImageButton btn_pause;// 暂停
	private int width, height;
	private FrameLayout fl_play;
	private LrcRead mLrcRead;
	private PopupWindow popupWindow;
	private TextView tv_closs,tv_role,tv_task;
	private ListView lv_list,lv_list1;
	/**
	 * Index into MuseList of the track chosen by the Pre and Next buttons; each cityHttp response
	 * resets it to 0.
	 */
	private int listPosition = 0;
	private List<Muse.Classinteraction> classinteraction;
	private DisplayImageOptions options;
	private TodayTeagyoAdapter adapter1;
	/**
	 * Resources whose resourceType is "1" go to MuseList and are played as audio; every other type
	 * goes to ImgList and is shown as a picture.
	 */
	private List<Muse.ResourceList> MuseList;
	private List<Muse.ResourceList> ImgList;
	/**
	 * These views and the last duration and position from the service are static so the static
	 * handler can write them; isfinish also reads the two numbers.
	 */
	private static TextView currentTime_tv, totalTime_tv;
	private static SeekBar sb;
	private static int duration, currentPostion;
	/**
	 * 0 means not collected and 1 means collected; ll_collect uses it to choose between collectYes
	 * and collectNo, and only a successful response flips it.
	 */
	private int collectStage;
	private String MuseUrl, ImgUrl, knowId, class_Id,styp;
	private static int index = 0;
	private ListAdapter adapter;
    private LinearLayout ll_collect;
    /**
     * Position in Lists of item1 when it was opened, so onStart can move that entry to the end.
     */
    private int num;
    private RetEntity item1;
    /**
     * Checked in cityHttp so the dialog is not dismissed once the activity is finishing.
     */
    private Activity mActivity = null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		MyApplication appState = (MyApplication) getApplication();
		appState.addActivity(this);
		WindowManager wm = this.getWindowManager();
		// Screen width, used as the width of iv_photo whenever its height is reset.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		setContentView(R.layout.activity_music_top);
		context = this;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// The service is started as well as bound, so it keeps running until stopService in
		// onDestroy.
		intent1 = new Intent(this, MusicService.class);
		startService(intent1);
		serviceconnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				// The binder from MusicService is cast to MusicInterface; mi stays null until this
				// runs, and every play, pause and seek goes through it.
				mi = (MusicInterface) service;
			}
		};

		bindService(intent1, serviceconnection, Service.BIND_AUTO_CREATE);
		init();
	}

	private void init() {
		sl_scroll = (ScrollView)findViewById(R.id.sl_scroll);
		// Each load scrolls to the same offset of 20 px, so the page opens at that position.
		sl_scroll.smoothScrollTo(0, 20);
		fl_play = (FrameLayout) findViewById(R.id.fl_play);
        tv_collect = (TextView)findViewById(R.id.tv_collect);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        ll_collect.setOnClickListener(this);
		intent = getIntent();
		iv_more = (TextView) findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);
		day = intent.getStringExtra("day");
		knowId = intent.getStringExtra("knowId");
		styp = intent.getStringExtra("styp");
		// arrayList is the caller's list of sibling lessons; position is the index of the lesson
		// shown here, 0 if the extra is missing.
		arrayList = (List<RetEntity>) getIntent().getSerializableExtra("arrayList1");
		position = intent.getIntExtra("position", 0);
		// Lists refers to the same list object, so removals and additions on it also change
		// arrayList.
		Lists = arrayList;
		ll_work = (RelativeLayout) findViewById(R.id.ll_work);
		// When styp is "1" the work area is hidden, but it keeps its click listener.
		if (styp != null && styp.equals("1")) {
			ll_work.setVisibility(View.GONE);
		}
		ll_work.setOnClickListener(this);
		iv_work = (ImageView) findViewById(R.id.iv_work);
		iv_work_false = (ImageView) findViewById(R.id.iv_work_false);
		tv_mess_false = (TextView) findViewById(R.id.tv_mess_false);
		tv_mess = (TextView) findViewById(R.id.tv_mess);
		tv_dele = (TextView) findViewById(R.id.tv_dele);
		tv_dele.setOnClickListener(this);
		message_title = (TextView) findViewById(R.id.message_title);
		ib_collect = (ImageButton) findViewById(R.id.ib_collect);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_photo.setOnClickListener(this);
		tv_method = (TextView) findViewById(R.id.tv_method);
		tv_method_title = (TextView) findViewById(R.id.tv_method_title);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		tv_song = (TextView) findViewById(R.id.tv_song);
		tv_song.requestFocus();
		tv_amglist = (TextView) findViewById(R.id.tv_amglist);
		tv_amglist.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
		sb = (SeekBar) findViewById(R.id.playback_seekbar);
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Seeking happens only when the thumb is released; the value is in the service's
				// own time units because the handler sets the bar's maximum to the duration.
				int progress = seekBar.getProgress();
				mi.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
			}
		});
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_pause = (ImageButton) findViewById(R.id.btn_pause);
		currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
		totalTime_tv = (TextView) findViewById(R.id.totalTime_tv);
		btn_playNext = (ImageButton) findViewById(R.id.btn_playNext);
		btn_playNext.setOnClickListener(this);
		btn_playPre = (ImageButton) findViewById(R.id.btn_playPre);
		btn_playPre.setOnClickListener(this);
		lv_list1 = (ListView) findViewById(R.id.lv_list1);
		// The current lesson is taken out of the list so only the others are shown. Example: Lists
		// [A, B, C] with position 1 gives item B and Lists [A, C].
		if (Lists != null && Lists.size() != 0) {
			item = Lists.get(position);
			Lists.remove(position);
			adapter1 = new TodayTeagyoAdapter(this, Lists);
			lv_list1.setAdapter(adapter1);
		}
		// Sizes the list once to fit all rows; the swaps below and in onStart remove one entry and
		// add one, so the row count stays the same.
		setListViewHeightBasedOnChildren(lv_list1);
		lv_list1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any tap resets the progress display and pauses playback before acting, so audio
				// from the current lesson does not keep playing.
				sl_scroll.smoothScrollTo(0, 20);
				needStart = false;
				sb.setProgress(0);
				currentTime_tv.setText("00:00:00");
				pauseBtn();
				mi.pause();
				// Items are routed by their displayed name: the diary item opens JourActivity, the
				// selfie-video item fetches and opens the video entry screen, and any other item
				// replaces the lesson on this screen.
				if (Lists.get(position).getName().equals("日记")) {
					if (!isLogin()) {
						showLoginDialog();
					} else {
					    Intent intent1 = new Intent(MuseActivity.this,
								JourActivity.class);
					    intent1.putExtra("knowId", Lists.get(position).getId());
					    // item1 and num are saved so onStart can mark this entry finished and move
					    // it to the end when isFinish comes back as 2.
					    item1 = Lists.get(position);
					    num = position;
					    intent1.putExtra("day", day);
					    startActivity(intent1);
					}
					
				} else if (Lists.get(position).getName().equals("自拍小视频")) {
					if (!isLogin()) {
						showLoginDialog();
					} else {
						item1 = Lists.get(position);
						num = position;
						httpVideo(Lists.get(position).getId(),day);
					}
				} else {
					tv_song.requestFocus();
					knowId = Lists.get(position).getId();
					Logger.i(TAG, "id+++++++" + knowId);
					// Swaps the tapped item with the current one. Example: item B, Lists [A, C],
					// tap 0: Lists becomes [A, C, B], item becomes A, then Lists becomes [C, B].
					Lists.add(Lists.size(), item);
					item = Lists.get(position);
					Lists.remove(position);
					adapter1.notifyDataSetChanged();
					cityHttp();
				}
			}

		});
	}

	/**
	 * Fetches the lesson for knowId and day and rebuilds the screen from it. It runs from onStart
	 * and after a list tap, and on a network failure it closes the activity.
	 */
	private void cityHttp() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Shown here and dismissed either in onFailure or at the end of onSuccess.
		progressDialog.show();
		CityQEntity entity = new CityQEntity();
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setPid("p1037");
		entity.setClassId(knowId);
		entity.setDays(day);
		String json = gs.toJson(entity);
		Logger.i(TAG, "验证码请求发送的json:" + json);
		try {
			// If building the entity throws, the catch leaves stringEntity holding whatever it
			// held before.
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
				progressDialog.dismiss();
				MyToast.showShort(context, "请检查网络");
				// A failed load ends the screen rather than leaving it half filled.
				finish();
			}

			@Override
			@SuppressLint("NewApi")
			public void onSuccess(ResponseInfo<String> response) {

				String json = response.result;
				Logger.i(TAG, "胎教知道详情返回的数据：" + json);
				Muse fromJson = gs.fromJson(json, Muse.class);
				// If ret is null, onSuccess changes no view and only dismisses the dialog.
				ret = fromJson.ret;

				if (ret != null) {

					// Only the first classinfo entry is used.
					if (ret.classinfo != null && ret.classinfo.size() != 0) {
						classinfo = ret.classinfo.get(0);
						if (!TextUtils.isEmpty(classinfo.step)) {
							tv_amglist.setVisibility(View.VISIBLE);
						} else {
							tv_amglist.setVisibility(View.GONE);
						}
						// A storeID that is present, non-empty and not "0" marks the lesson as
						// already collected.
						if (classinfo.storeID != null && !classinfo.storeID.equals("0") && !TextUtils.isEmpty(classinfo.storeID)) {
                            tv_collect.setSelected(true);
                            collectStage = 1;
                            tv_collect.setText("已收藏");
                        } else {
                            tv_collect.setSelected(false);
                            collectStage = 0;
                            tv_collect.setText("收藏");
                        }
						message_title.setText(classinfo.name);
						tv_method_title.setText(classinfo.name + "方法");

						// The method text arrives as HTML and is rendered as styled text.
						tv_method.setText(Html.fromHtml(classinfo.method));
						// Both lists are rebuilt for every response, so resources from an earlier
						// lesson do not stay behind.
						ImgList = new ArrayList<Muse.ResourceList>();
						MuseList = new ArrayList<Muse.ResourceList>();
						listPosition = 0;
						
						// resourceList is expected to be non-null whenever classinfo is present.
						if (classinfo.resourceList.size() != 0) {
							for (int i = 0; i < classinfo.resourceList.size(); i++) {

								// MuseUrl and ImgUrl are always built from element 0, so after the
								// loop they point at the first audio and first image. Example:
								// types [2, 1, 1] give ImgList [r0] and MuseList [r1, r2], with
								// MuseUrl from r1.
								if (classinfo.resourceList.get(i).resourceType
										.equals("1")) {
									ViewGroup.LayoutParams params = iv_photo
											.getLayoutParams();
									params.height = PixValue.valueOf(180);
									params.width = width;
									iv_photo.setLayoutParams(params);
									MuseList.add(classinfo.resourceList.get(i));
									MuseUrl = MainActivity.getMusic()
											+ MuseList.get(0).resourceUrl;
									bottomLayout.setVisibility(View.VISIBLE);
									fl_play.setVisibility(View.VISIBLE);
									tv_song.setText(MuseList.get(0).displayName);

									// Auto-start after onNewIntent; this sits inside the loop, so
									// it runs once for each audio resource, always with the first
									// track's URL.
									if (isMore) {
										mi.play(MuseUrl, handler);
										playBtn();
									}

								} else {
									ImgList.add(classinfo.resourceList.get(i));
									ImgUrl = MainActivity.getPicture()
											+ ImgList.get(0).resourceUrl;
									ImageLoader
											.getInstance()
											.displayImage(
													ImgUrl,
													iv_photo);

								}
							}
						}
					}
					// With no audio the photo is made taller, 200 instead of 180, and the player
					// controls are hidden.
					if (MuseList == null || MuseList.size() == 0) {
						ViewGroup.LayoutParams params = iv_photo
								.getLayoutParams();
						params.height = PixValue.valueOf(200);
						params.width = width;
						iv_photo.setLayoutParams(params);
						bottomLayout.setVisibility(View.GONE);
						fl_play.setVisibility(View.GONE);
					}
					// The first interaction is the user's own posted entry; its id is kept in
					// class_Id, which isfinish sends.
					if (ret.classinteraction != null
							&& ret.classinteraction.size() != 0) {
						classinteraction = ret.classinteraction;
						class_Id = classinteraction.get(0).id;
						iv_work.setVisibility(View.VISIBLE);
						tv_mess_false.setVisibility(View.GONE);
						iv_work_false.setVisibility(View.GONE);
						tv_dele.setVisibility(View.VISIBLE);
						tv_mess.setText(ret.classinteraction.get(0).content);
						workUrl = MainActivity.getPicture()
								+ ret.classinteraction.get(0).img;
						Logger.i(TAG, "胎教知道详情返回的数据：" + workUrl);
						// An entry without a video shows its image; with a video, a thumbnail is
						// drawn and the play overlay opens the video.
						if (ret.classinteraction.get(0).video == null) {
							ImageLoader.getInstance().displayImage(workUrl,
									iv_work, options);
							iv_video_play.setVisibility(View.GONE);
						} else {
							videoUrl = MainActivity.getVideo()
									+ ret.classinteraction.get(0).video;
							iv_video_play.setVisibility(View.VISIBLE);
							// 取视频帧要联网，放到子线程里，取到后回主线程显示
							final String url = videoUrl;
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Builds a 70 by 70 thumbnail off the main thread; the result
									// is then posted back with runOnUiThread because views can
									// only be changed on the UI thread.
									final Bitmap thumbnail = ImageUtils.createVideoThumbnail(url, 70, 70);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											iv_work.setImageBitmap(thumbnail);
										}
									});
								}
							}).start();
							iv_video_play.setOnClickListener(MuseActivity.this);
						}
					} else {
						// With no entry the screen returns to its empty prompt state, and the
						// delete button is hidden.
						iv_work.setBackground(null);
						iv_work.setVisibility(View.GONE);
						tv_mess.setText("");
						iv_video_play.setVisibility(View.GONE);
						tv_mess_false.setVisibility(View.VISIBLE);
						iv_work_false.setVisibility(View.VISIBLE);
						tv_dele.setVisibility(View.GONE);
					}
				}
				if(mActivity != null && !mActivity.isFinishing()){
					progressDialog.dismiss();
				}

			}

		});

	}

	/**
	 * The service is stopped, unbound and stopped only when mi is set, that is, once the
	 * connection has completed.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if(serviceconnection != null && mi != null){
			mi.stop();
			unbindService(serviceconnection);
			stopService(intent1);
		}
	}

	/**
	 * Only day and knowId are taken from the new intent; the reload itself happens in cityHttp on
	 * the next onStart, and isMore makes that load start playback.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		day = intent.getStringExtra("day");
		knowId = intent.getStringExtra("knowId");
		isMore = true;
		Logger.i(TAG, "发送的josn:" + day);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		// Progress is reported to the server before the screen closes.
		case R.id.ib_back:
			isfinish();
			finish();
			break;
		// The image set opens only when there are images and a non-empty step; the same toast
		// covers both missing cases.
		case R.id.iv_photo:
			if (ImgList != null && ImgList.size() != 0) {
				if (!TextUtils.isEmpty(classinfo.step)) {
					Intent intent = new Intent(context, AtlasActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("step", classinfo.step);
					bundle.putParcelableArrayList("ImgList",
							(ArrayList<? extends Parcelable>) ImgList);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					MyToast.showShort(this, "暂无图集");
				}
			} else {
				MyToast.showShort(this, "暂无图集");
			}
			break;

		case R.id.btn_playPre:// 上一首
			if (!isLogin()) {
				showLoginDialog();
			} else {
				 needStart = false;
				// Stops at the first track without wrapping around.
				if (listPosition == 0) {
					MyToast.showShort(context, "当前已经是第一首了");
					return;
				} else {
					listPosition--;
				}
				MuseUrl = MainActivity.getMusic()
						+ MuseList.get(listPosition).resourceUrl;
				tv_song.setText(MuseList.get(listPosition).displayName);
				mi.play(MuseUrl, handler);
				playBtn();
			}
			break;

		case R.id.btn_playNext:// 下一首
			if (!isLogin()) {
				showLoginDialog();
			} else {
                needStart = false;
				// Stops at the last track without wrapping around.
				if (listPosition == MuseList.size() - 1) {
					MyToast.showShort(context, "当前已经是最后一首了");
					return;
				} else {
					listPosition++;
				}
				if (listPosition <= MuseList.size()) {
					MuseUrl = MainActivity.getMusic()
							+ MuseList.get(listPosition).resourceUrl;
					tv_song.setText(MuseList.get(listPosition).displayName);
					mi.play(MuseUrl, handler);
					playBtn();
				}
			}
			break;
		// Unlike iv_photo, this path opens the image set without checking step.
		case R.id.tv_amglist:
			if (ImgList != null && ImgList.size() != 0) {
				Intent intent = new Intent(context, AtlasActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("step", classinfo.step);
				bundle.putParcelableArrayList("ImgList",
						(ArrayList<? extends Parcelable>) ImgList);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				MyToast.showShort(this, "暂无图集");
			}
			break;
		case R.id.iv_more:
			Intent mIntent = new Intent(MuseActivity.this,
					MoreResourceActivity.class);
			mIntent.putExtra("classId", classinfo.class_Type_Id);
			startActivity(mIntent);
			break;
		case R.id.ll_work:
			if (!isLogin()) {
				showLoginDialog();
			} else {
				// Opens the entry editor only when the lesson has no entry yet; the four
				// capability flags come from the first classinfo.
				if (ret != null && (ret.classinteraction == null || ret.classinteraction.size() == 0)) {
					Intent intent = new Intent(this, talkActivity.class);

					intent.putExtra("day", day);
					intent.putExtra("knowId1", knowId);
					Logger.i(TAG, "id+++++++" + knowId);
					intent.putExtra("isImg", ret.classinfo.get(0).isImg);
					intent.putExtra("isSound", ret.classinfo.get(0).isSound);
					intent.putExtra("isVideo", ret.classinfo.get(0).isVideo);
					intent.putExtra("isChar", ret.classinfo.get(0).isChar);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("classinteraction",
							(ArrayList<? extends Parcelable>) ret.classinteraction);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_video_play:
			if (!isLogin()) {
				showLoginDialog();
			} else {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.parse(videoUrl), "video/mp4");
				startActivity(it);
			}
			break;
		case R.id.tv_dele:
			// Opens the entry screen with the same extras as ll_work but without checking login or
			// whether an entry exists, passing the current entries along.
			Intent intent = new Intent(this, talkActivity.class);

			intent.putExtra("day", day);
			intent.putExtra("knowId1", knowId);
			Logger.i(TAG, "id+++++++" + knowId);
			intent.putExtra("isImg", ret.classinfo.get(0).isImg);
			intent.putExtra("isSound", ret.classinfo.get(0).isSound);
			intent.putExtra("isVideo", ret.classinfo.get(0).isVideo);
			intent.putExtra("isChar", ret.classinfo.get(0).isChar);
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("classinteraction",
					(ArrayList<? extends Parcelable>) ret.classinteraction);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
			// 收藏
        case R.id.ll_collect:
			// The dialog shown here is dismissed inside the request callbacks of collectYes or
			// collectNo.
			if (collectStage == 0) {
				progressDialog.show();
				collectYes();
			} else if (collectStage == 1) {
				progressDialog.show();
				collectNo();
			}
			break;
		case R.id.tv_closs:
			popupWindow.dismiss();
			break;
		}
	}
	
	// 收藏
	private void collectYes() {
		// Sends a collect request for the lesson type, with pid "p1020", stype "7" and the
		// lesson's vdayid; a response whose status is "1" switches the label and collectStage to
		// collected.
		if (classinfo != null && classinfo.class_Type_Id != null) {
			RetEntity entity = new RetEntity();
			entity.setPid("p1020");
			entity.setStype("7");
			entity.setRelationId(classinfo.class_Type_Id);
			entity.setUserName(username);
			entity.setDays(classinfo.vdayid);
			String json = gs.toJson(entity);
			Logger.i(TAG, "发送的josn:" + json);
			try {
				stringEntity = new StringEntity(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TwitterRestClient.post(this, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The bytes are decoded with the platform default charset before
							// parsing.
							String json = new String(responseBody);
							progressDialog.dismiss();
							Logger.i(TAG, MainActivity.getPicture() + "收藏："
									+ json);
							LoginREntity entity = gs.fromJson(json,
									LoginREntity.class);
							if (entity.getStatus().equals("1")) {
								MyToast.showShort(context, "收藏成功！");
								collectStage = 1;
		                        tv_collect.setText("已收藏");
		                        tv_collect.setSelected(true);
							} else {
								MyToast.showShort(context, "服务器异常！");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable throwable) {
							progressDialog.dismiss();
						}
					});

		}
	}
	
	// 取消收藏
	private void collectNo() {
		// Mirror of collectYes with pid "p1024"; a status of "1" switches the label and
		// collectStage back to not collected.
		if (classinfo != null && classinfo.class_Type_Id != null) {
			RetEntity entity = new RetEntity();
			entity.setPid("p1024");
			entity.setStype("7");
			entity.setRelationId(classinfo.class_Type_Id);
			entity.setUserName(username);
			entity.setDays(classinfo.vdayid);
			String json = gs.toJson(entity);
			Logger.i(TAG, "发送的josn:" + json);
			try {
				stringEntity = new StringEntity(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			TwitterRestClient.post(this, stringEntity,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String json = new String(responseBody);
							progressDialog.dismiss();
							Logger.i(TAG, MainActivity.getPicture() + "收藏："
									+ json);
							LoginREntity entity = gs.fromJson(json,
									LoginREntity.class);
							if (entity.getStatus().equals("1")) {
								MyToast.showShort(context, "取消收藏成功！");
								collectStage = 0;
		                        tv_collect.setText("收藏");
		                        tv_collect.setSelected(false);
							} else {
								MyToast.showShort(context, "服务器异常！");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable throwable) {
							progressDialog.dismiss();
						}
					});

		}
	}

	/**
	 * Shows the track list under the given view, using the full screen width and one third of the
	 * screen height. Example: a 1920 px tall screen gives a popup 640 px high.
	 */
	private void showPopupWindow(View view) {
		// 1.找到布局
		View popupView = View.inflate(this, R.layout.pupupwindow_list, null);
		tv_closs = (TextView) popupView.findViewById(R.id.tv_closs);
		lv_list = (ListView) popupView.findViewById(R.id.lv_list);
		tv_closs.setOnClickListener(this);
		// 2.给ListView设置数据适配器
		adapter = new ListAdapter();
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);
		// 3.创建PopupWindow
		popupWindow = new PopupWindow();
		popupWindow = new PopupWindow(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth();
		int ypos = windowManager.getDefaultDisplay().getHeight() / 3;
		popupWindow.setWidth(xPos);
		popupWindow.setHeight(ypos);
		// A background drawable is set together with outside-touchable and focusable, so touches
		// outside the popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 4.显示
		popupWindow.setContentView(popupView);
		popupWindow.showAsDropDown(view, 0, 0);
	}

    /**
     * item is the lesson shown on this screen, held outside Lists while it is displayed.
     */
    private RetEntity item;
    private int position;
    private List<RetEntity> arrayList;
    private List<RetEntity> Lists;
    private ServiceConnection serviceconnection;
	private android.widget.ListAdapter listAdapter;
	MusicInterface mi;
	/**
	 * True after pause; the next play call then resumes the track instead of restarting it from
	 * MuseUrl.
	 */
	private boolean needStart = false;
	/**
	 * Public and static so another screen can set it: 1 marks the current item finished, 2 marks
	 * item1 finished and moves it to the end of the list.
	 */
	public static int isFinish = 0;
	private ScrollView sl_scroll;

	
	/**
	 * Runs on the first start and on every return to this screen. Example: isFinish 2, num 0,
	 * Lists [A, C, B] and item1 A gives Lists [C, B, A] with A marked finished.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if(isFinish == 1 && item != null){
			item.setIsFinish("1");
			isFinish = 0;
		}
		if(isFinish == 2 && item1 != null){
			item1.setIsFinish("1");
			isFinish = 0;
			Lists.remove(num);
			Lists.add(Lists.size(), item1);
			adapter1.notifyDataSetChanged();
		}
		// Cleared for any value, then the lesson is always reloaded so the entry area reflects
		// changes made on other screens.
		isFinish = 0;
		cityHttp();
	}
	 /**
	  * Deletes the first entry by its interaction id with pid "p1009"; on status "1" it resets the
	  * entry views and empties ret.classinteraction, so ll_work will open the editor again.
	  */
	 private void deleteHttp() {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			CityQEntity entity = new CityQEntity();
			entity.setClientId(clientId);
			entity.setInteractionId(ret.classinteraction.get(0).id);
			entity.setPid("p1009");
			String json = gs.toJson(entity);
			try {
				stringEntity = new StringEntity(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
			httpUtils.send(HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String message) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							String json = response.result;
							Logger.i(TAG, "删除的数据：" + json);
							LoginREntity entity = gs.fromJson(json,
									LoginREntity.class);

							if (entity.getStatus().equals("1")) {
								MyToast.showShort(context, "删除成功！");
								workUrl = null;
								// Concatenating null gives the string "null", so the loader
								// receives a text URI rather than a null reference, and the
								// options decide what placeholder is shown.
								ImageLoader.getInstance().displayImage(""+workUrl,
										iv_work, options);
								tv_mess.setText("对宝宝说点什么吧...");
								tv_dele.setVisibility(View.GONE);
								ret.classinteraction.clear();
							} else {
								MyToast.showShort(context, "服务器异常！");
							}
						}

					});

		}
	 
	/**
	 * Resumes if the last action was pause, otherwise starts MuseUrl from the beginning; it is
	 * synchronized on the activity.
	 */
	public synchronized void play(View v) {
		if(!isLogin()){
			showLoginDialog();
		}else{
			if(needStart){
				continuePlay(v);
				needStart = false;
			}else{
				mi.play(MuseUrl, handler);
				playBtn();
			}
		}
    
    }

    /**
     * Marks needStart so the next play call resumes at the paused position.
     */
    public void pause(View v) {

    	mi.pause();
		needStart = true;
		pauseBtn();
    }

    public void continuePlay(View v){
        mi.continuePlay();
        playBtn();
    }

	/**
	 * Static handler the service posts progress to; arg1 of 1 switches the buttons to the play
	 * state, and the data bundle carries duration and currentPostion.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(msg.arg1==1){
				pauseBtn();
			}
			Bundle bundle = msg.getData();
			duration = bundle.getInt("duration");
			currentPostion = bundle.getInt("currentPostion");
			// The bar's maximum is set to the duration, so its progress and the value passed to
			// seekTo use the same unit.
			sb.setMax(duration);
			sb.setProgress(currentPostion);
			String currenttime = MyDateUtils.calculatTime(currentPostion);
			String hms = MyDateUtils.calculatTime(duration);
			currentTime_tv.setText(currenttime);
			totalTime_tv.setText(hms);
		}
	};

	/**
	 * Static so the static handler can call it; only the play button is left visible.
	 */
	private static void pauseBtn() {
		btn_pause.setVisibility(View.GONE);
		btn_play.setVisibility(View.VISIBLE);

	}

	private void playBtn() {
		btn_pause.setVisibility(View.VISIBLE);
		btn_play.setVisibility(View.GONE);
	}
	
	/**
	 * Progress is reported on every key event; only BACK finishes the activity and is consumed,
	 * other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		isfinish();
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Posts a progress report with pid "classCntApi", the user id stored under "id" (empty if
	 * absent), class_Id and knowId; the response is read but not used.
	 */
	private void isfinish() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String user_id = (String) SPUtils.get(this, "id", "");
		CityQEntity entity = new CityQEntity();
		entity.setUser_id(user_id);
		entity.setPid("classCntApi");
		entity.setClass_id(class_Id);
		entity.setClass_type(knowId);
		entity.setClientId(clientId);
		// A zero duration is checked first because an int modulo by zero throws. Example:
		// currentPostion 50000 and duration 200000 send "50000", and a position equal to the
		// duration sends "0".
		if (duration != 0) {
			entity.setIs_finish(currentPostion % duration + "");
		} else {
			entity.setIs_finish("0");
		}
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		httpUtils.send(HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						String json = response.result;

					}

				});
	}

	/**
	 * Plays the tapped track from the popup list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		popupWindow.dismiss();
		MuseUrl = MainActivity.getMusic()
				+ MuseList.get(position).resourceUrl;
		tv_song.setText(MuseList.get(position).displayName);
		mi.play(MuseUrl, handler);
		playBtn();
    
	}

	/**
	 * Reads MuseList live on every call and inflates a new row each time, without reusing
	 * convertView.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return MuseList.size();
		}

		@Override
		public Object getItem(int position) {

			return MuseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = View
					.inflate(MuseActivity.this, R.layout.pupupwindow_list_item,
							null);
			TextView tv_list_name = (TextView) view
					.findViewById(R.id.tv_list_name);

			tv_list_name.setText(MuseList.get(position).displayName);
			return view;
		}

	}

	  /**
	   * Gives the list a fixed height equal to the sum of its measured rows plus the dividers
	   * between them, so every row shows at once. Example: three rows of 120 px and a 2 px divider
	   * give 360 + 2 × 2 = 364 px.
	   */
	  public void setListViewHeightBasedOnChildren(ListView listView) {
	        // 获取ListView对应的Adapter
			listAdapter = listView.getAdapter();
	        if (listAdapter == null) {
	            return;
	        }

	        int totalHeight = 0;
	        int len = listAdapter.getCount();
	        for (int i = 0; i < len; i++) {
	            // listAdapter.getCount()返回数据项的数目
	            View listItem = listAdapter.getView(i, null, listView);
	            // 计算子项View 的宽高
	            listItem.measure(0, 0);
	            // 统计所有子项的总高度
	            totalHeight += listItem.getMeasuredHeight();
	        }

	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // listView.getDividerHeight()获取子项间分隔符占用的高度
	        // params.height最后得到整个ListView完整显示需要的高度
			params.height = totalHeight + (listView.getDividerHeight() * (len - 1));
	        listView.setLayoutParams(params);
	    }

	 
	 
	 /** 自拍小视频跳转 **/
		private void httpVideo(final String id, String dayValue) {
			// Fetches the selfie-video lesson with the same p1037 request, then always opens
			// talkActivity in video-only mode, attaching the existing entries only when there are
			// any; failures are silently ignored.
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			CityQEntity entity = new CityQEntity();
			entity.setClientId(clientId);
			entity.setUserName(username);
			entity.setPid("p1037");
			entity.setDays(dayValue);
			entity.setClassId(id);
			String json = gs.toJson(entity);
			Logger.i(TAG, "验证码请求发送的json:" + json);
			try {
				stringEntity = new StringEntity(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
			final String dayValue2 = dayValue;
			httpUtils.send(HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
					new RequestCallBack<String>() {

						// Holds the parsed response for this one request, so the activity's ret
						// used by the rest of the screen is left untouched.
						private Muse.Ret ret1;

						@Override
						public void onFailure(HttpException error, String message) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String json = response.result;
							Logger.i(TAG, "自排小视频返回的数据：" + json);
							Muse fromJson = gs.fromJson(json, Muse.class);
							ret1 = fromJson.ret;

							Intent intent = new Intent(MuseActivity.this, talkActivity.class);
							// This path sends the lesson id under "knowId", while ll_work and
							// tv_dele send it under "knowId1".
							intent.putExtra("day", dayValue2);
							intent.putExtra("knowId", id);
							intent.putExtra("isImg", "0");
							intent.putExtra("isSound", "0");
							intent.putExtra("isVideo", "1");
							intent.putExtra("isChar", "0");
							intent.putExtra("oneVideo", "1");
							if (ret1 != null && ret1.classinteraction != null
									&& ret1.classinteraction.size() != 0) {
								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("classinteraction",
										(ArrayList<? extends Parcelable>) ret1.classinteraction);
								intent.putExtras(bundle);
							}
							startActivity(intent);
						}
					});
		}


}
