/*
 * Binds a list of circle entries into sticky-header rows grouped by the first character of each
 * entry's initial, and lets the user change membership from a row. The constructor computes the
 * section start indices and their letters once from the list it receives. getHeaderId,
 * getSectionForPosition and getPositionForSection all use that same first-character grouping, so
 * the list is expected to arrive sorted by initial. getView fills a possibly recycled row and
 * wires its buttons to lvButtonListener, which reads the circle id back from the row and calls
 * addOrquitCircle. That method posts a JSON request and, when the server answers with status "1",
 * sends message 1 to the handler passed in by the owner.
 */
package org.dorraren.mamafan.adapter;

import org.dorraren.mamafan.MyApplication;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityCircleAdapter extends MyBaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {

	/**
	 * Holder of the row being bound by the current getView call; it is overwritten on each call,
	 * so it only has meaning inside that call.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	private Activity context;

	/**
	 * Entries shown, one per row; the constructor replaces this default with the caller's list.
	 * Every entry needs a non-null, non-empty initial because several methods read its first
	 * character.
	 */
	private ArrayList<RetEntity> ret = new ArrayList<RetEntity>();
	/**
	 * Entry being bound in the current getView call.
	 */
	private RetEntity re;
	private String username;
	private String clientId;
	private Handler handler;
	/**
	 * Request body built by the latest addOrquitCircle call and attached to its request.
	 */
	StringEntity stringEntity;
	private static final String TAG = "CityCircleAdapter";

	public CityCircleAdapter(Activity context,
			ArrayList<RetEntity> sameCityReEntity, String clientId,
			Handler handler, String username) {
		this.context = context;
		this.ret = sameCityReEntity;
		inflater = LayoutInflater.from(context);
		// Indices must be computed before the letters, because getSectionLetters sizes and fills
		// its array from mSectionIndices. Both are computed only here, so later changes to the
		// list do not update the sections.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		this.username = username;
		this.clientId = clientId;
		this.handler = handler;

	}

	/**
	 * Start position of each section in ret, in ascending order; for initials A, Ab, B, C, Cz this
	 * is [0, 2, 3].
	 */
	private int[] mSectionIndices;
	/**
	 * First character of each section, in the same order as mSectionIndices; for the example above
	 * it is [A, B, C].
	 */
	private Character[] mSectionLetters;

	/**
	 * Reads the first character of the entry at each section start, giving one letter per section
	 * in the same order.
	 */
	private Character[] getSectionLetters() {
		Character[] letters = new Character[mSectionIndices.length];
		for (int i = 0; i < mSectionIndices.length; i++) {
			letters[i] = ret.get(mSectionIndices[i]).getInitial().charAt(0);
		}
		return letters;
	}

	/**
	 * Walks the list once and records position 0 plus every position whose first initial character
	 * differs from the previous entry's; an empty list yields no sections. Only adjacent changes
	 * start a section, so an unsorted list such as A, B, A gives three sections [0, 1, 2] with
	 * letters A, B, A.
	 */
	private int[] getSectionIndices() {
		if (ret.isEmpty()) {
			return new int[0];
		}
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		char lastFirstChar = ret.get(0).getInitial().charAt(0);
		sectionIndices.add(0);
		for (int i = 1; i < ret.size(); i++) {
			if (ret.get(i).getInitial().charAt(0) != lastFirstChar) {
				lastFirstChar = ret.get(i).getInitial().charAt(0);
				sectionIndices.add(i);
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	/**
	 * 从0开始 获取拼音首字母
	 * 
	 * @param ret
	 * @param i
	 * @return
	 */
	@SuppressWarnings("unused")
	public char getListFirst(ArrayList<RetEntity> ret, int i) {
		return ret.get(i).getInitial().charAt(0);
	}

	/**
	 * 从0开始 获取拼音数据
	 * 
	 * @param ret
	 * @param i
	 * @return
	 */
	public String getListPin(ArrayList<RetEntity> ret, int i) {
		return ret.get(i).getInitial();
	}

	@Override
	public int getCount() {
		return ret.size();
	}

	/**
	 * Rows are not exposed as items: getItem is always null and getItemId always 0, so callers
	 * read row data from the list they passed in.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflate only when no view is offered for reuse; a reused view already carries its holder
		// in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mineincircle_item, null);
		}
		holder = (ViewHolder) convertView.getTag();
		re = ret.get(position);
		// The holder, and the add and subtract listeners, are attached once per inflated view.
		// Their click handling takes the circle id from the row's text rather than from the
		// captured position.
		if (holder == null) {
			holder = new ViewHolder();
			holder.iv_quit = (ImageView) convertView.findViewById(R.id.iv_quit);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_posts = (TextView) convertView.findViewById(R.id.tv_posts);
			holder.tv_numberofpeople = (TextView) convertView.findViewById(R.id.tv_numberofpeople);
			holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.iv_subtract = (ImageView) convertView.findViewById(R.id.iv_subtract);
			holder.iv_add.setOnClickListener(new lvButtonListener(position));
			holder.iv_subtract.setOnClickListener(new lvButtonListener(position));
			
			convertView.setTag(holder);
		}
		holder.iv_quit.setOnClickListener(new lvButtonListener(position));
		String knowTitle = re.getKnowTitle();
		String pic_ = re.getImg();
		// A non-null mycircleId shows the subtract button and hides add; otherwise the reverse.
		// Both visibilities are set explicitly because the row may be a recycled one.
		if(re.getMycircleId()!=null){
			holder.iv_add.setVisibility(View.GONE);
			holder.iv_subtract.setVisibility(View.VISIBLE);
		}else{
			holder.iv_subtract.setVisibility(View.GONE);
			holder.iv_add.setVisibility(View.VISIBLE);
		}
		holder.tv_title.setText(knowTitle);
		holder.tv_id.setText(re.getId());
		holder.tv_posts.setText(re.getCardNmus() + "  帖");
		holder.tv_numberofpeople.setText(re.getManNums() + "  人");
		// The image URL is the picture base from MainActivity followed by the entry's img path.
		ImageLoader.getInstance().displayImage(
				MainActivity.getPicture() + pic_, holder.iv_photo, options);
		// Alternates backgrounds: even positions (0, 2, ...) get the grey selector and odd ones
		// the plain selector.
		if (position % 2 == 0) {
			holder.rl.setBackgroundResource(R.drawable.listview_selector_grey);
		} else {
			holder.rl.setBackgroundResource(R.drawable.listview_selector);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Inflates a new header on every call; it shows the first character of the initial of the
		// entry at this position.
		View view = LayoutInflater.from(context).inflate(R.layout.header,
				parent, false);
		TextView text = (TextView) view.findViewById(R.id.text1);
		CharSequence headerChar = getListPin(ret, position).subSequence(0, 1);
		text.setText(headerChar);
		return view;
	}

	@Override
	public long getHeaderId(int position) {
		return getListPin(ret, position).subSequence(0, 1).charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		if (mSectionIndices.length == 0) {
			return 0;
		}

		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	/**
	 * Click handler for a row's buttons; it chooses the action from the clicked view's id.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;
		private RetEntity retEntity;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_add) {

				// 获取圈子id
				RelativeLayout parent2 = (RelativeLayout) v.getParent();
				// The circle id is the text of the fourth child of the button's grandparent
				// layout, so this depends on the child order of the row layout.
				RelativeLayout headersListView = (RelativeLayout) parent2.getParent();
				TextView childAt = (TextView) headersListView.getChildAt(3);
				String id =childAt.getText().toString();
				// The add button sends pid p1085.
				addOrquitCircle(id, "p1085", v, position, username);
			}
			// 退出圈子
				if (v.getId() == R.id.iv_subtract) {

					// 获取圈子id
					RelativeLayout parent2 = (RelativeLayout) v.getParent();
					RelativeLayout headersListView = (RelativeLayout) parent2.getParent();
					TextView childAt = (TextView) headersListView.getChildAt(3);
					String id =childAt.getText().toString();
				
				// The subtract button sends pid p1074, using the same id lookup as the add path.
				addOrquitCircle(id, "p1074", v, position,username);

			}
		}

	}

	/**
	 * 添加或退出圈子
	 * 
	 * @param id
	 * @param pid
	 * @param v
	 * @param position
	 * @param username
	 */
	public void addOrquitCircle(final String id, String pid, final View v,
			final int position, final String username) {
		// Builds a CommonQEntity from the pid, this adapter's clientId, the circle id and the user
		// name, and serialises it with gs into a UTF-8 JSON body.
		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid(pid);
		commonQEntity.setClientId(clientId);
		commonQEntity.setCircleId(id);
		commonQEntity.setUserName(username);
		String json = gs.toJson(commonQEntity);
		Logger.i(TAG, "添加或者退出圈子发送的json:" + json);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// xUtils
		HttpUtils util = new HttpUtils();
		// Each call sends a POST with a JSON content type to the server base plus /taijiao/p1; the
		// pid in the body, not the path, tells the two operations apart.
		RequestParams params = new RequestParams();
		params.setBodyEntity(stringEntity);
		params.setContentType("application/json");
		util.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logger.i(TAG, "添加或退出圈子失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Logger.i(TAG, "添加或者退出圈子：" + arg0.result);
						// Only a response whose status is "1" notifies the handler, with message
						// 1; any other status is ignored here.
						LoginREntity fromJson = gs.fromJson(arg0.result,
								LoginREntity.class);
						if (fromJson.getStatus().equals("1")) {
							handler.sendEmptyMessage(1);
						}
					}
				});

	}

	/**
	 * Caches a row's child views in the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		ImageView iv_quit;
		TextView tv_title;
		TextView tv_id;
		TextView tv_posts;
		TextView tv_numberofpeople;
		ImageView iv_photo;
		RelativeLayout rl;
		ImageView iv_add;
		ImageView iv_subtract;
		String pic_url;
	}
}
