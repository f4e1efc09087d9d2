/*
 * Shows one breathing training entry chosen by the "superBreathingId" extra. http posts a request
 * for the whole list, the reply handler finds the matching entry, and setData fills the views and
 * keeps the entry in ret. The start button then checks login, then activation, and only when ret
 * is set opens the entry's video in an external player.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.moudle2.PayCodeActivity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ToActivityUtil;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 超级减痛呼吸训练：按 superBreathingId 从减痛训练列表中取出这一项，显示训练方法，开始训练时播放它的视频
 */
public class BreathingActivity extends BaseActivity implements View.OnClickListener {

	private String superBreathingId;
	/**
	 * Stays null until a reply with a match arrives, so tapping start before that does nothing
	 * even when logged in and activated.
	 */
	private RetEntity ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_details);
		superBreathingId = getIntent().getStringExtra("superBreathingId");
		((TextView) findViewById(R.id.message_title)).setText("减痛训练");
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.btn_start).setOnClickListener(this);
		http();
	}

	private void http() {
		RetEntity entity = new RetEntity();
		// The request names only the list and the client id; the entry is picked locally from the
		// reply.
		entity.setPid("psuperbreathing");
		entity.setClientId(clientId);
		try {
			stringEntity = new StringEntity(gs.toJson(entity));
		} catch (Exception e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(context, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				RetEntity reply = gs.fromJson(new String(responseBody), RetEntity.class);
				// A status of "0" shows the server's error text and leaves the list unread.
				if (reply.getStatus().equals("0")) {
					MyToast.showShort(context, reply.getError());
					return;
				}
				for (RetEntity item : reply.getRet()) {
					// Every entry is compared, so if several share the id, the last one is what
					// setData leaves in ret.
					if (item.getSuperBreathingId().equals(superBreathingId)) {
						setData(item);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyToast.showShort(context, context.getString(R.string.unable_to_connect));
			}
		});
	}

	private void setData(RetEntity item) {
		ret = item;
		((TextView) findViewById(R.id.tv_name)).setText(ret.getName());
		((TextView) findViewById(R.id.tv_mess)).setText(ret.getRelaxinfo());
		((TextView) findViewById(R.id.tv_method)).setText(ret.getMethod());
		((TextView) findViewById(R.id.tv_application)).setText(ret.getApplication());
		((TextView) findViewById(R.id.tv_remark)).setText(ret.getRemark());
		((TextView) findViewById(R.id.tv_info)).setText(ret.getTraininfo());
		ImageLoader.getInstance().displayImage(MainActivity.getPicture() + ret.getImage(),
				(ImageView) findViewById(R.id.iv_bg), options1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_start:
			if (!isLogin()) {
				showLoginDialog();
			} else if (!isActivited()) {
				ToActivityUtil.toNextActivity(context, PayCodeActivity.class);
			} else if (ret != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Example: a video value of "a.mp4" plays from the server address followed by
				// /app-resource/resources/video/a.mp4, typed as video/mp4 for whatever player
				// handles it.
				intent.setDataAndType(Uri.parse(MainActivity.getVideo() + ret.getVideo()), "video/mp4");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
