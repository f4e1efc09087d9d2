/*
 * Collects one lesson's homework and posts it. onCreate reads the day and lesson id, shows only
 * the inputs the lesson allows and pre-fills earlier text. onClick launches a picker or recorder
 * per attachment kind, onActivityResult records each returned file under its form field name, and
 * upload sends text and files as one multipart request. Subclasses override allows to fix the
 * permitted kinds and may call upload themselves.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.dorraren.mamafan.Constant;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.Muse;
import org.dorraren.mamafan.utils.MyToast;

/**
 * 对宝宝说：胎教课的作业。课程允许的方式（isChar 文字、isImg 图片、isSound 录音、isVideo 视频）提交后，
 * 该课标记为已完成（当前课 knowId1 -> MuseActivity.isFinish 1，列表中的课 knowId -> 2）。
 */
public class talkActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * KINDS, PARTS and request codes 0 to 2 line up by index: request code i fills PARTS[i] and is
	 * enabled by KINDS[i].
	 */
	private static final String[] KINDS = { "isImg", "isSound", "isVideo" };
	private static final String[] PARTS = { "img", "sounds", "video" };
	protected String day, knowId;
	/**
	 * True when the lesson came as "knowId1"; upload uses it to choose which finished value to
	 * write.
	 */
	private boolean current;
	protected TextView message_title, tv_files;
	protected EditText et_content;
	/** 作业的附件：表单字段名 -> 选中的文件 */
	protected final Map<String, Uri> files = new LinkedHashMap<String, Uri>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
		Intent intent = getIntent();
		day = intent.getStringExtra("day");
		knowId = intent.getStringExtra("knowId1");
		current = knowId != null;
		if (!current) {
			knowId = intent.getStringExtra("knowId");
		}
		message_title = (TextView) findViewById(R.id.message_title);
		tv_files = (TextView) findViewById(R.id.tv_files);
		et_content = (EditText) findViewById(R.id.et_content);
		// allows can be overridden and is called here during onCreate, so a subclass's version
		// decides visibility before the subclass's own onCreate body runs.
		et_content.setVisibility(allows("isChar") ? View.VISIBLE : View.GONE);
		int[] buttons = { R.id.iv_img, R.id.iv_sound, R.id.iv_video };
		for (int i = 0; i < buttons.length; i++) {
			View button = findViewById(buttons[i]);
			button.setVisibility(allows(KINDS[i]) ? View.VISIBLE : View.GONE);
			button.setOnClickListener(this);
		}
		((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		@SuppressWarnings("unchecked")
		ArrayList<Muse.Classinteraction> old = (ArrayList<Muse.Classinteraction>) intent.getSerializableExtra("classinteraction");
		if (old != null && old.size() != 0) {
			et_content.setText(old.get(0).content);
		}
	}

	/** 本课是否允许这种作业方式 */
	protected boolean allows(String kind) {
		return "1".equals(getIntent().getStringExtra(kind));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.iv_img:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
			break;
		case R.id.iv_sound:
			startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 1);
			break;
		case R.id.iv_video:
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 2);
			break;
		case R.id.tv_send:
			upload(et_content.getText().toString().trim());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 3 and above belong to subclasses and are ignored here. Example: an image and then
		// a video give "已添加2个附件"; picking a second image still gives 2.
		if (resultCode == RESULT_OK && data != null && data.getData() != null && requestCode < PARTS.length) {
			files.put(PARTS[requestCode], data.getData());
			tv_files.setText("已添加" + files.size() + "个附件");
		}
	}

	/** 上传作业（p1008），成功后标记完成并返回 */
	protected void upload(String content) {
		// Refused only when there is neither text nor an attachment.
		if (content.length() == 0 && files.isEmpty()) {
			MyToast.showShort(this, "请先完成作业哦~");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("pid", "p1008");
		params.put("clientId", clientId);
		params.put("userName", username);
		params.put("classId", knowId);
		params.put("days", day);
		params.put("content", content);
		for (Map.Entry<String, Uri> file : files.entrySet()) {
			try {
				// Each file is sent as an open stream named by its last path segment. If one
				// cannot be opened, nothing is sent.
				params.put(file.getKey(), getContentResolver().openInputStream(file.getValue()), file.getValue().getLastPathSegment());
			} catch (FileNotFoundException e) {
				MyToast.showShort(this, "附件读取失败");
				return;
			}
		}
		// Shown only after every stream has opened, and dismissed in both callbacks.
		progressDialog.show();
		new AsyncHttpClient().post(MyApplication.getServer() + "/taijiao/p1/up", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				LoginREntity entity = gs.fromJson(new String(responseBody), LoginREntity.class);
				// Any status other than "1" keeps the page open and shows the server's error text.
				if ("1".equals(entity.getStatus())) {
					MyToast.showShort(context, "提交成功");
					// Example: opened with "knowId1" this writes 1, and with only "knowId" it
					// writes 2. The pager flag is also raised before the page closes.
					MuseActivity.isFinish = current ? 1 : 2;
					Constant.PAGER_IS_FINISH = true;
					finish();
				} else {
					MyToast.showShort(context, entity.getError());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				MyToast.showShort(context, "请检查网络");
			}
		});
	}
}
