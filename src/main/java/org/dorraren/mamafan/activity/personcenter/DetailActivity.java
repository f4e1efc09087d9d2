/*
 * Shows a grid of images taken from the "imge" extra, plus one extra cell at the end that opens
 * ChoicePicActivity for picking pictures. The adapter's count is always the list size plus one, so
 * position == mResult.size() marks that add cell everywhere in the code. A long press on an image
 * sets isSnake, which makes every image cell shake repeatedly and show its delete icon. Tapping a
 * delete icon removes that item, clears the flag and redraws. The back button returns the current
 * list to the caller with result code 2 and finishes. When a started activity returns code 2, the
 * list is replaced from its "imge" extra.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.util.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.ChoicePicActivity;
import org.dorraren.mamafan.domain.RetEntity;

/**
 * 专辑Detail<br>
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	public static final String TAG = "DetailActivity";

	/**
	 * Request code passed to startActivityForResult when the add cell opens ChoicePicActivity.
	 */
	public static final int DETAIL_PICTURE = 8;

	private GridView mGv;

	private List<RetEntity> mResult;

	private ImageButton mDetailLeftbtn;

	private Intent intent;

	private final static int DETAIL_END_OK = 4;

	private final static int IMAGE_RESULT_OK = 2;

	private DetailAdapter detailAdapter;

	/**
	 * Shared by the long-click handler, the adapter and each cell's animation listener: while it
	 * is true, every image cell restarts its shake when the shake ends. Only a delete tap sets it
	 * back to false.
	 */
	private boolean isSnake = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		mResult = new ArrayList<RetEntity>();
		initView();
	}

	private void initView() {
		mGv = (GridView) findViewById(R.id.detail_album_gv);
		mGv.setSelector(new ColorDrawable(android.R.color.transparent));
		mDetailLeftbtn = (ImageButton) findViewById(R.id.detail_ib_left);
		Bundle bundle = getIntent().getExtras();
		if (mResult != null) {
			mResult.clear();
		}
		// The adapter reads the mResult field on every call rather than holding its own copy, so
		// this assignment and later ones show up after notifyDataSetChanged.
		mResult = (List<RetEntity>) bundle.getSerializable("imge");
		mDetailLeftbtn.setOnClickListener(this);

		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the trailing add cell reacts to a plain click; image cells are handled by
				// the long-click listener.
				if (position == mResult.size()) {
					Intent intent = new Intent(getApplicationContext(),
							ChoicePicActivity.class);
					startActivityForResult(intent, DETAIL_PICTURE);
				}
			}
		});
		detailAdapter = new DetailAdapter();
		mGv.setAdapter(detailAdapter);
		mGv.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_ib_left:
			intent = new Intent();
			Bundle bundle = new Bundle();
			// The list goes back under the same "imge" key it arrived with, so the caller reads it
			// the same way.
			bundle.putParcelableArrayList("imge", (ArrayList<RetEntity>) mResult);
			intent.putExtras(bundle);
			setResult(IMAGE_RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requstCode, int resultCode, Intent data) {
		super.onActivityResult(requstCode, resultCode, data);
		// Switches on resultCode rather than the request code, and matches the class's own
		// IMAGE_RESULT_OK of 2.
		switch (resultCode) {
		case IMAGE_RESULT_OK:
			if (mResult != null) {
				mResult.clear();
			}
			// Reassigning the field is enough for the grid to show the new list, because the
			// adapter reads mResult directly.
			mResult = (List<RetEntity>) data.getSerializableExtra("imge");
			detailAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 长按点击GridView之前判断
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The add cell is excluded. Returning false leaves the long press unconsumed.
		if (position != mResult.size()) {
			if (!isSnake) {
				isSnake = true;
			}
			detailAdapter.notifyDataSetChanged();
		}
		return false;
	}

	/**
	 * Detail的Adapter<br>
	 */
	public class DetailAdapter extends BaseAdapter {

		private Context mContext;

		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		@Override
		public int getItemViewType(int position) {
			// Type 0 is the add cell and type 1 is an image; for example, with 3 images the count
			// is 4 and position 3 is type 0.
			return (position == mResult.size()) ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			return mResult.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(DetailActivity.this,
						R.layout.album_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.album_grid_iv);
				viewHolder.relative = (RelativeLayout) convertView
						.findViewById(R.id.album_grid_rl);
				viewHolder.imageDel = (ImageView) convertView
						.findViewById(R.id.album_grid_del_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The cell side leaves five gaps of 10 dp across four columns; for example, a 1080 px
			// screen at 3x density gives spacing 30 and (1080 - 150) / 4 = 232 px.
			int spacing = DensityUtil.dip2px(getApplicationContext(), 10.0F);
			int imageW = (getWindowManager().getDefaultDisplay().getWidth() - spacing
					* 5) / 4;
			android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
					imageW, imageW);
			viewHolder.imageView.setLayoutParams(layoutParams);

			if (getItemViewType(position) == 1) {
				ImageLoader.getInstance().displayImage(
						MainActivity.getPicture() + mResult.get(position).getImg(),
						viewHolder.imageView, options);
				// Once started, the shake keeps itself going through onAnimationEnd until isSnake
				// turns false; then the delete icon is hidden.
				if (isSnake) {
					final ViewHolder holder = viewHolder;
					final Animation animation = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.shake);
					holder.relative.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation arg0) {
							holder.imageDel.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {

						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							if (isSnake) {
								holder.relative.startAnimation(animation);
							} else {
								holder.imageDel.setVisibility(View.GONE);
							}
						}
					});
				}
			} else {
				viewHolder.imageView.setImageResource(R.drawable.icon_add_pic);
			}
			// Captured so the delete tap removes the item that was bound at this position.
			final int pos = position;
			viewHolder.imageDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removing the item and clearing the flag before the redraw lets each running
					// shake end and hide its delete icon.
					mResult.remove(pos);
					isSnake = false;
					detailAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;

			ImageView imageDel;

			RelativeLayout relative;
		}
	}
}
