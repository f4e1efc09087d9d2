/*
 * Builds the screen where a user assembles a weekly clip from images, one music track or one voice
 * recording, then asks the server to compose it. onCreate sends a p1039 request for the given
 * week, and its response fills three RetEntity lists. Those lists are replaced later by child
 * screens, with dispatch in onActivityResult keyed on the result code. Each list change is
 * followed by getImagList or getSoundList, or by inline record-panel code, to sync the views. The
 * completion button sends a p1017 request carrying the selected ids, and the returned clip URL
 * reaches completeEditDialog through the message handler. A help dialog runs a CircleView
 * animation repainted by RefreshHandler until it is dismissed.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.ChoicePicActivity;
import org.dorraren.mamafan.activity.ClipComposeActivity;
import org.dorraren.mamafan.activity.moudle3.CuttingActivity;
import org.dorraren.mamafan.activity.moudle3.EditListActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.MakeRetEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.CircleView;

public class MakeCuttingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MakeCuttingActivity";

	/**
	 * The odd values are result codes matched in onActivityResult; the START_ values and
	 * CHOICE_PICTURE are only passed as request codes, and dispatch ignores them.
	 */
	private static final int IMAGE_RESULT_OK = 2;// 从图片详情页返回。
	private static final int SOUND_RESULT_OK = 4;// 从选择音乐返回。
	private static final int RECORD_RESULT_OK = 6;// 从录音页面返回数据。
	private static final int START_DETAIL = 3;
	private static final int START_SOUND = 5;
	private static final int START_RECORD = 7;
	public static final int CHOICE_PICTURE = 1;// 选择的图片

	private TextView make_cut_record_tv;
	/**
	 * This field and mBtnStartRecord are both bound to R.id.make_cut_record_ib, so they refer to
	 * the same view.
	 */
	private ImageView make_cut_record_ib;// 录音按钮
	private ImageButton mBtnStartRecord;// 录音
	private ImageView mPicCutiv, edit_help;
	private TextView mSoundTimeTv;
	private TextView tv_music_name;
	private ImageButton mSoundButton;
	private Button mEndButton;
	private ImageButton mPicButton, ib_back;
	private TextView mPicNumberTv;
	private ImageButton mLeftButton;
	private RelativeLayout mSoundRel, mRecordRel;
	/**
	 * Each list is replaced whole, by the server response or by a child screen's result, never
	 * merged. Only element 0 of the music and record lists is ever read or sent.
	 */
	private ArrayList<RetEntity> stringImagArrayList, soundArrayList,
			recordArrayList;

	private FrameLayout mPhotoRel, mRecordFramL;
	private TextView mRecordTimeTv;
	private ImageView mRecordDelIv;
	private ImageView mSoundDelIv;
	private ImageView mRecordIV;

	private Dialog progressDialog1;
	private DisplayImageOptions options;

	private Dialog completeEditDialog;
	private Dialog dialog;

	private String edit_url;
	/**
	 * Message 1 comes only from makeCutHttp's success path and carries the composed clip URL. It
	 * is stored so the edit_to_edit_detail button can pass it to ClipComposeActivity after the
	 * dialog is shown.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				edit_url = (String) msg.obj;
				completeEditDialog.show();
				break;
			}
		};
	};

	private TextView message_title;
	private String stringExtra;
	boolean edit_help_statue = false;

	private PopupWindow popupWindow;
	private CheckBox check_to_edit;
	private CircleView circleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The week string is forwarded unchanged to both server requests and to the picture,
		// record and music screens.
		stringExtra = getIntent().getStringExtra("week");
		Logger.i(TAG, "或得到的周：" + stringExtra);
		makeHttp(stringExtra);
		setContentView(R.layout.activity_make_cutting);

		initView();
		initDate();
	}

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private Button bt;
	private IWXAPI api;

	/**
	 * The values 0 and 1 are passed to sendWxUrl, which maps 0 to a chat share and anything else
	 * to a timeline share.
	 */
	private static final int WXSceneSession = 0;
	private static final int WXSceneTimeline = 1;

	/**
	 * The WeChat api object is created only here, from onCreate; sendWxUrl calls api.sendReq.
	 */
	private void initDate() {
		bt = (Button) findViewById(R.id.bt);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		mLeftButton = (ImageButton) findViewById(R.id.make_cut_ib_left);
		mPicButton = (ImageButton) findViewById(R.id.make_cut_photo_ib2);
		mPicNumberTv = (TextView) findViewById(R.id.make_cut_photo_number);
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("编辑剪辑");
		edit_help = (ImageView) findViewById(R.id.edit_help);
		edit_help.setVisibility(View.VISIBLE);
		edit_help.setOnClickListener(this);

		mPicCutiv = (ImageView) findViewById(R.id.make_cut_photo_iv);
		mBtnStartRecord = (ImageButton) findViewById(R.id.make_cut_record_ib);
		mSoundButton = (ImageButton) findViewById(R.id.make_cut_sound_ib);
		mEndButton = (Button) findViewById(R.id.make_cut_btn);
		mPhotoRel = (FrameLayout) findViewById(R.id.make_cut_photo_rl);
		mSoundRel = (RelativeLayout) findViewById(R.id.make_cut_sound_rl);
		mSoundTimeTv = (TextView) findViewById(R.id.make_cut_sound_tv);
		tv_music_name = (TextView) findViewById(R.id.tv_music_name);
		make_cut_record_tv = (TextView) findViewById(R.id.make_cut_record_tv);
		mSoundDelIv = (ImageView) findViewById(R.id.make_cut_del_iv);
		make_cut_record_ib = (ImageView) findViewById(R.id.make_cut_record_ib);
		mRecordRel = (RelativeLayout) findViewById(R.id.make_cut_record_rl);
		mRecordFramL = (FrameLayout) findViewById(R.id.make_cut_record_fl);
		mRecordIV = (ImageView) findViewById(R.id.make_cut_record_iv);
		mRecordTimeTv = (TextView) findViewById(R.id.make_cut_record_tv);
		mRecordDelIv = (ImageView) findViewById(R.id.make_cut_record_del_iv);
		check_to_edit = (CheckBox) findViewById(R.id.check_to_edit);
		check_to_edit.setChecked(true);
		mRecordDelIv.setOnClickListener(this);

		stringImagArrayList = new ArrayList<RetEntity>();
		soundArrayList = new ArrayList<RetEntity>();
		recordArrayList = new ArrayList<RetEntity>();
		mPicButton.setOnClickListener(this);
		mPicCutiv.setOnClickListener(this);
		mBtnStartRecord.setOnClickListener(this);
		mSoundButton.setOnClickListener(this);

		mEndButton.setOnClickListener(this);

		initProgressDialog();

		initCompleteEditDialog();

	}

	/**
	 * This dialog covers only the composition upload; the initial load uses the inherited
	 * progressDialog instead.
	 */
	private void initProgressDialog() {
		progressDialog1 = new Dialog(MakeCuttingActivity.this,
				R.style.progress_dialog);
		progressDialog1.setContentView(R.layout.wait_dialog);
		progressDialog1.setCancelable(true);
		progressDialog1.setCanceledOnTouchOutside(false);
		progressDialog1.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog1
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("卖力加载中");
	}

	/**
	 * Posts a p1039 query built from the inherited client id, user name and the week. On success
	 * it replaces all three lists with the server's image, music and sound arrays, then refreshes
	 * the views. On failure it only logs and hides the spinner, so the empty lists from initView
	 * stay in place.
	 */
	private void makeHttp(String week) {
		progressDialog.show();
		CommonQEntity m = new CommonQEntity();
		m.setPid("p1039");
		m.setClientId(clientId);
		m.setUserName(username);
		// 从制作剪辑列表传过来的
		m.setWeek(week);
		String json = gs.toJson(m);

		Logger.i(TAG, "制作剪辑发送的josn:" + json);
		try {
			// If encoding fails, the exception is only printed and the inherited stringEntity
			// keeps whatever it held before, which is then posted.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] data) {
						String json = new String(data);
						MakeRetEntity fromJsons = gs.fromJson(json,
								MakeRetEntity.class);
						Logger.i(TAG, "编辑剪辑回的json数据:" + json);

						stringImagArrayList = fromJsons.getRet().getImg();
						soundArrayList = fromJsons.getRet().getMusic();
						recordArrayList = fromJsons.getRet().getSounds();
						getImagList();
						getSoundList();
						// A saved recording hides the record button and shows its panel with the
						// duration formatted by getShowTime, for example "95" becomes "1:35".
						if (recordArrayList.size() > 0) {
							mRecordRel.setVisibility(View.VISIBLE);
							make_cut_record_ib.setVisibility(View.GONE);
							String soundTime = recordArrayList.get(0)
									.getSoundTime();
							make_cut_record_tv.setText(getShowTime(Integer
									.valueOf(soundTime)));
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Logger.i(TAG, "联网失败");
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * 弹出分享的PopupWindow
	 * 
	 * @param itemLount
	 */
	private void showPopupWindow(final View itemLount) {
		// 获取popupWindow布局文件对应的view
		View popupView = View.inflate(this, R.layout.share_popup, null);
		Button btn1 = (Button) popupView.findViewById(R.id.item_share_but1);
		Button btn2 = (Button) popupView.findViewById(R.id.item_share_but2);
		popupWindow = new PopupWindow();
		popupWindow = new PopupWindow(this);
		// 获取系统服务
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕的宽
		int width = manager.getDefaultDisplay().getWidth() / 2;
		// 给popupWindow设置宽高
		popupWindow.setWidth(width);
		popupWindow.setHeight(200);
		// 给popupWindow设置背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// 设置获取焦点.组件可以获取点击事件
		popupWindow.setFocusable(true);
		// Focusable plus outside-touchable lets a tap outside the popup dismiss it.
		popupWindow.setOutsideTouchable(true);
		// 给popupWindow设置内容view
		popupWindow.setContentView(popupView);
		popupWindow.showAsDropDown(itemLount, width, 0);
		// 分享中间按钮
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	}

	public void sendWxUrl(int flag) {
		// TODO 这里填写链接url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "这里填写链接url";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// TODO 这里填写标题
		msg.title = "这里填写标题";
		// TODO 这里填写内容
		msg.description = "这里填写内容";
		// TODO 这里替换一张自己工程里的图片资源
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_app);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is just the current time in milliseconds, so two shares in the same
		// millisecond would share a tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
		// Dismissing here assumes showPopupWindow has already created popupWindow, which holds for
		// the two share buttons, since they exist only inside that popup.
		popupWindow.dismiss();
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 点击分享的事件
	 */
	public void onpersonal(View view) {
		showPopupWindow(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// There is no break, so after opening CuttingActivity control falls into the ib_back case
		// and back() runs too.
		case R.id.make_cut_ib_left:
			Intent leftIntent = new Intent(getApplicationContext(),
					CuttingActivity.class);
			startActivity(leftIntent);
			// 打开剪辑页面后继续执行返回
		case R.id.ib_back:
			back();
			break;
		case R.id.make_cut_btn:// 完成剪辑
			progressDialog1.show();
			// 制作剪辑上传服务器
			if (stringImagArrayList.size() >= 3) {
				makeCutHttp();
			} else {
				MyToast.showShort(this, "图片必须选择三张");
				progressDialog1.dismiss();
			}
			break;
		case R.id.make_cut_photo_iv:

			Intent intent = new Intent(getApplicationContext(),
					DetailActivity.class);
			Bundle b = new Bundle();
			// The key "imge" is the same one read back in onActivityResult when DetailActivity
			// returns IMAGE_RESULT_OK.
			b.putParcelableArrayList("imge", stringImagArrayList);
			intent.putExtras(b);
			startActivityForResult(intent, START_DETAIL);
			break;
		case R.id.make_cut_photo_ib2:

			Intent intent1 = new Intent(getApplicationContext(),
					ChoicePicActivity.class);
			intent1.putExtra("week", stringExtra);
			startActivityForResult(intent1, CHOICE_PICTURE);
			break;
		case R.id.make_cut_record_del_iv:
			// Deleting the recording empties the list, so a later p1017 request sends an empty
			// sounds array, and the music button's state flag reverts to "0".
			recordArrayList.clear();
			mRecordRel.setVisibility(View.INVISIBLE);
			mBtnStartRecord.setVisibility(View.VISIBLE);
			break;
		case R.id.make_cut_record_ib:// 点击录音
			// Music and voice are exclusive. Recording is refused while a music track is selected,
			// and the music screen is told via "state" whether a recording exists.
			if (soundArrayList != null && soundArrayList.size() > 0) {
				MyToast.showShort(this, "选择了歌曲就不能选择语音");
			} else {
				Intent recIntent = new Intent(getApplicationContext(),
						RecordActivity.class);
				recIntent.putExtra("week", stringExtra);
				startActivityForResult(recIntent, START_RECORD);
			}
			break;
		case R.id.make_cut_del_iv:
			soundArrayList.clear();
			mSoundRel.setVisibility(View.GONE);
			mSoundButton.setVisibility(View.VISIBLE);
			break;
		case R.id.make_cut_sound_ib:
			Intent soundIntent = new Intent(getApplicationContext(),
					SoundMusicActivity.class);
			if (recordArrayList != null && recordArrayList.size() > 0) {
				Logger.i(TAG, "编辑剪辑页面，添加了语音");
				soundIntent.putExtra("state", "1");
			} else {
				soundIntent.putExtra("state", "0");
				Logger.i(TAG, "编辑剪辑页面，没有添加语音");
			}
			soundIntent.putExtra("week", stringExtra);
			startActivityForResult(soundIntent, START_SOUND);
			break;
		case R.id.edit_help:
			dialog = new Dialog(this, R.style.AlertDialogStyle);

			dialog.setCanceledOnTouchOutside(true);
			// Dismissing the help dialog stops the repaint loop; without this, RefreshHandler
			// would keep invalidating circleView every 100 ms.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					mRedrawHandler.removeMessages(0);
				}
			});
			// A fresh dialog and CircleView are built on every tap of the help icon.
			View help_view = View.inflate(context,
					R.layout.fetale_ducation_guide, null);
			dialog.setContentView(help_view);
			initCircleView(help_view);

			Window dialogWindow = dialog.getWindow();
			LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.width = LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
			dialog.show();
			break;
		// These two ids belong to views inside completeEditDialog; both cases close the dialog
		// after starting the next screen.
		case R.id.edit_to_edit_rank:
			startActivity(new Intent(this, EditListActivity.class));
			completeEditDialog.dismiss();
			break;
		case R.id.edit_to_edit_detail:
			Intent intent2 = new Intent(this, ClipComposeActivity.class);
			intent2.putExtra("URL", edit_url);
			startActivity(intent2);
			completeEditDialog.dismiss();
			break;
		// This id is the help layout's root container, so tapping anywhere on the animation closes
		// the help dialog.
		case R.id.fetal_education_anim:
			dialog.dismiss();
			break;
		// These buttons live in the share popup, which registered this activity as their listener.
		case R.id.item_share_but1:
			sendWxUrl(WXSceneSession);
			break;
		case R.id.item_share_but2:
			sendWxUrl(WXSceneTimeline);
			break;
		}

	}

	/***
	 * 给圆动画添加数据源
	 * 
	 * @param help_view
	 */
	private void initCircleView(View help_view) {

		final View area_move = help_view.findViewById(R.id.area_move);
		final ImageView iv_anim = (ImageView) help_view
				.findViewById(R.id.iv_anim);
		final RelativeLayout relativeLayout = (RelativeLayout) help_view
				.findViewById(R.id.fetal_education_anim);

		TextView tv_help = (TextView) help_view.findViewById(R.id.tv_help);
		tv_help.setText("妈妈,您这周所有的胎教作业都可以根据页面提示进行剪辑哦,赶紧给我合成一个小礼物吧!");

		relativeLayout.setOnClickListener(this);

		circleView = new CircleView(context);
		int[] ids = { R.drawable.point_03, R.drawable.point_02,
				R.drawable.point_01 };
		circleView.setDrawableIds(ids);
		relativeLayout.removeView(circleView);
		// The CircleView is attached only after area_move has been laid out, so setView receives
		// views whose positions and sizes are already measured.
		ViewTreeObserver vto = area_move.getViewTreeObserver();
		if (vto != null) {
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so the attach and animation start run
					// once even if layout passes repeat.
					area_move.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					circleView.setView(area_move, iv_anim);
					relativeLayout.addView(circleView);

					update();
				}
			});
		}
	}

	/***
	 * 重绘
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	/**
	 * Starts the repaint loop after a 600 ms delay; RefreshHandler then repeats every 100 ms.
	 */
	public void update() {
		mRedrawHandler.sleep(600);

	}

	@Override
	protected void onDestroy() {
		mRedrawHandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Drives the help animation as a self-rescheduling loop of message 0. Each delivery
	 * invalidates circleView and queues the next one, until removeMessages(0) is called on dialog
	 * dismiss or in onDestroy.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			circleView.invalidate();
			sleep(100);
		}

		/**
		 * Clearing pending message 0 before posting keeps at most one repaint queued, so repeated
		 * update calls don't stack extra loops.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * Sends the composition request with every image id plus at most one recording id and one
	 * music id. Success with status "0" shows the server's error text. Any other status forwards
	 * the clip URL to the handler, which shows completeEditDialog. progressDialog1 is dismissed on
	 * both success and failure.
	 */
	private void makeCutHttp() {
		ArrayList<String> imagId = new ArrayList<String>();
		ArrayList<String> recordId = new ArrayList<String>();
		ArrayList<String> soundId = new ArrayList<String>();
		getIDAllResouce(imagId, recordId, soundId);

		CommonQEntity m = new CommonQEntity();
		// The checkbox starts checked in initView, so type "1" is sent unless the user unticks it.
		if (check_to_edit.isChecked()) {
			m.setType("1");
		} else {
			m.setType("0");
		}
		m.setPid("p1017");
		m.setClientId(clientId);
		m.setUserName(username);
		m.setWeek(stringExtra);
		m.setImg(imagId);
		m.setSounds(recordId);
		m.setMusic(soundId);
		String json = gs.toJson(m);
		Logger.i(TAG, "剪辑合成的请求发送的josn:" + json);
		try {
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] data) {
						String json = new String(data);
						Logger.i(TAG, "合成剪辑_返回的json数据:" + json);
						progressDialog1.dismiss();
						CommonReEntity fromJson = gs.fromJson(json,
								CommonReEntity.class);
						if (fromJson.getStatus().equals("0")) {
							MyToast.showShort(context, fromJson.getError());
						} else {
							RetEntity ret = fromJson.getRet();
							String clipUrl = ret.getClipUrl();
							// The URL is routed through the handler's message 1 rather than shown
							// directly; message 1 sets edit_url before the dialog's buttons can
							// read it.
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = clipUrl;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						Logger.i(TAG, "联网失败");
						progressDialog1.dismiss();
					}
				});
	}

	/**
	 * The dialog is built once, in initView, and reused for every successful composition. Its two
	 * text buttons route through onClick.
	 */
	private void initCompleteEditDialog() {
		completeEditDialog = new Dialog(this, R.style.MyDialogStyle);
		completeEditDialog.setCanceledOnTouchOutside(true);
		View view = View.inflate(context, R.layout.complete_edit_dialog, null);
		TextView edit_to_edit_rank = (TextView) view
				.findViewById(R.id.edit_to_edit_rank);
		edit_to_edit_rank.setOnClickListener(this);
		TextView edit_to_edit_detail = (TextView) view
				.findViewById(R.id.edit_to_edit_detail);
		edit_to_edit_detail.setOnClickListener(this);
		completeEditDialog.setContentView(view);
		Window dialogWindow = completeEditDialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Fills the three caller-supplied lists in place. Images contribute every id in order, while
	 * recordings and music contribute only element 0's id. A null or empty list adds nothing.
	 */
	private void getIDAllResouce(ArrayList<String> imagId,
			ArrayList<String> recordId, ArrayList<String> soundId) {

		for (int i = 0; i < stringImagArrayList.size(); i++) {
			imagId.add(stringImagArrayList.get(i).getId());
		}

		if (recordArrayList != null && recordArrayList.size() > 0) {
			recordId.add(recordArrayList.get(0).getId());
		}

		if (soundArrayList != null && soundArrayList.size() > 0) {
			soundId.add(soundArrayList.get(0).getId());
		}
	}

	protected void onActivityResult(int requstCode, int resultCode, Intent data) {
		super.onActivityResult(requstCode, resultCode, data);
		Logger.i(TAG, "返回数据了");
		// Dispatch is on resultCode, not requestCode. Each child screen returns its own code (2
		// for images, 4 for music, 6 for a recording), and that code alone decides which list gets
		// replaced.
		switch (resultCode) {
		case IMAGE_RESULT_OK:
			stringImagArrayList = (ArrayList<RetEntity>) data
					.getSerializableExtra("imge");
			getImagList();
			break;
		case SOUND_RESULT_OK:
			soundArrayList = (ArrayList<RetEntity>) data
					.getSerializableExtra("sound");
			getSoundList();
			break;
		case RECORD_RESULT_OK:
			recordArrayList = (ArrayList<RetEntity>) data
					.getSerializableExtra("record");
			// An empty returned list leaves the record panel as it was; only a non-empty one shows
			// it.
			if (recordArrayList.size() > 0) {
				mRecordRel.setVisibility(View.VISIBLE);
				make_cut_record_ib.setVisibility(View.GONE);
				String soundTime = recordArrayList.get(0).getSoundTime();
				make_cut_record_tv.setText(getShowTime(Integer
						.valueOf(soundTime)));
			}
			break;
		}
	}

	/**
	 * Seconds are not zero-padded. 45 gives "0:45", 5 gives "0:5", and 125 gives 125/60 = 2 and
	 * 125%60 = 5, so "2:5".
	 */
	public static String getShowTime(int second) {
		String s;
		if (second < 60) {
			s = "0:" + second;
		} else {

			int i0 = second % 60;
			int i1 = second / 60;
			s = i1 + ":" + i0;
		}
		return s;
	}

	private void getSoundList() {
		// With music present, the panel replaces the add-music button. With none, the button comes
		// back, which also covers the case after deletion clears the list.
		if (soundArrayList != null && soundArrayList.size() > 0) {
			mSoundRel.setVisibility(View.VISIBLE);
			mSoundButton.setVisibility(View.INVISIBLE);

			// Duration and name are each optional, and a null field leaves the previous text in
			// its view.
			if (soundArrayList.get(0).getMusicTime() != null) {
				Integer musicTimeInt = Integer.valueOf(soundArrayList.get(0)
						.getMusicTime());
				String musicTime = getShowTime(musicTimeInt);
				mSoundTimeTv.setText(musicTime);
			}
			if (soundArrayList.get(0).getDisplayName() != null) {
				tv_music_name.setText(soundArrayList.get(0).getDisplayName());
			}
			mSoundDelIv.setOnClickListener(this);
		} else {
			mSoundRel.setVisibility(View.GONE);
			mSoundButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the first image is shown as a thumbnail, prefixed with MainActivity.getPicture(),
	 * beside a count of all images. An empty or null list hides the whole photo frame.
	 */
	private void getImagList() {
		if (stringImagArrayList != null && stringImagArrayList.size() > 0) {
			mPhotoRel.setVisibility(View.VISIBLE);

			imageOption();
			ImageLoader.getInstance().displayImage(
					MainActivity.getPicture()
							+ stringImagArrayList.get(0).getImg(), mPicCutiv,
					options);
			mPicNumberTv.setText(stringImagArrayList.size() + "");
		} else {
			mPhotoRel.setVisibility(View.GONE);
		}
	}

	/**
	 * The options are rebuilt on every getImagList call, all using default_image for loading,
	 * empty and failed states. They are cached in memory and on disk, with a zero corner radius.
	 */
	private void imageOption() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}
}
