/*
 * Lets the user pick pictures from one week's homework. onCreate posts request p1039 for the
 * "week" extra, and the reply fills pictures before the grid adapter is attached. Taps toggle
 * entries in chosen and dim them; confirm returns the chosen list with result code 2, while back
 * finishes with no result set.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.MakeRetEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.TwitterRestClient;

/**
 * 选择图片：本周（"week"）作业里的图片，点选后确定，以结果码 2 把选中的图片（"imge"）带回
 */
public class ChoicePicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int IMAGE_RESULT_OK = 2;
	private final ArrayList<RetEntity> pictures = new ArrayList<RetEntity>();
	/**
	 * Holds entries taken from pictures in tap order; an entry picked again after removal goes to
	 * the end.
	 */
	private final ArrayList<RetEntity> chosen = new ArrayList<RetEntity>();
	private GridView gv_pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choice_pic);
		((TextView) findViewById(R.id.message_title)).setText("选择图片");
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.bt_confirm).setOnClickListener(this);
		gv_pic = (GridView) findViewById(R.id.gv_pic);
		gv_pic.setOnItemClickListener(this);
		CommonQEntity m = new CommonQEntity();
		m.setPid("p1039");
		m.setClientId(clientId);
		m.setUserName(username);
		m.setWeek(getIntent().getStringExtra("week"));
		try {
			stringEntity = new StringEntity(gs.toJson(m));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TwitterRestClient.post(this, stringEntity, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] data) {
				MakeRetEntity fromJson = gs.fromJson(new String(data), MakeRetEntity.class);
				// A missing ret or an empty image list leaves the grid without an adapter and
				// shows a notice instead.
				if (fromJson.getRet() == null || fromJson.getRet().getImg().isEmpty()) {
					MyToast.showShort(context, "本周还没有图片");
					return;
				}
				pictures.addAll(fromJson.getRet().getImg());
				gv_pic.setAdapter(new PicAdapter());
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				MyToast.showShort(context, "服务器连接失败");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RetEntity picture = pictures.get(position);
		// remove returns false when the entry was not chosen, so one call both clears a chosen
		// entry and tells when to add. Example: a first tap on position 3 adds it and dims it to
		// 0.5; a second tap removes it and restores 1.
		if (!chosen.remove(picture)) {
			chosen.add(picture);
		}
		view.setAlpha(chosen.contains(picture) ? 0.5f : 1f);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_confirm) {
			// An empty selection keeps the page open instead of returning.
			if (chosen.isEmpty()) {
				MyToast.showShort(this, "请选择图片");
				return;
			}
			setResult(IMAGE_RESULT_OK, new Intent().putExtra("imge", chosen));
		}
		// Reached by back and by a confirm with a selection. Without setResult, the caller
		// receives RESULT_CANCELED.
		finish();
	}

	private class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled, so alpha is set again on every call; otherwise a reused cell
			// would keep the dimming of the picture it showed before. The height of 240 is in
			// pixels.
			ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
			iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setAlpha(chosen.contains(pictures.get(position)) ? 0.5f : 1f);
			ImageLoader.getInstance().displayImage(MainActivity.getPicture() + pictures.get(position).getImg(), iv, options);
			return iv;
		}
	}
}
