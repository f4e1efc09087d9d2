/*
 * Hosts the same week-and-day tabbed pager inside a fragment, and offers a request for a day's
 * knowledge text. onCreateView inflates the layout through a themed inflater, attaches
 * GoogleMusicAdapter2 built on the child fragment manager, links the TabPageIndicator, and fills
 * day1. The adapter reads day1 alongside CONTENT2 to give each CareInKnowledgeFragment its day.
 * Unlike the activity, this fragment picks no starting page, so the pager opens on page 0.
 * getCareInfo posts a JSON query and stores the returned description in showText from an
 * asynchronous callback.
 */
package org.dorraren.mamafan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.KnowledgeremindEntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;

public class KnowledgeFragment extends Fragment  {

	private static final String TAG = "KnowledgeFragment";
	StringEntity stringEntity;
	/**
	 * Written only by getCareInfo's success callback, once the response arrives, not by the time
	 * getCareInfo returns.
	 */
	String showText;

	/**
	 * Static list of per-page day strings, "0" then "50" to "280"; it is replaced on each
	 * onCreateView.
	 */
	private static ArrayList<String> day1;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Views inflated through this wrapper, including the TabPageIndicator, take their style
		// attributes from PageIndicatorDefaults layered over the activity's theme.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(),R.style.PageIndicatorDefaults);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View view = localInflater.inflate(R.layout.fragment_knowledge,container,false);

		pager2 = (ViewPager) view.findViewById(R.id.pager2);
		indicator2 = (TabPageIndicator) view.findViewById(R.id.indicator2);

		// The pages are fragments nested in this fragment, so they go through the child fragment
		// manager and not the activity's.
		FragmentPagerAdapter adapter2 = new GoogleMusicAdapter2(getChildFragmentManager());
		pager2.setAdapter(adapter2);
		pager2.setVisibility(View.VISIBLE);

		indicator2.setViewPager(pager2);
		// Same 232-entry day list as in the activity; it must match CONTENT2 position for
		// position.
		day1 = new ArrayList<String>();
		day1.add("0");
		for(int i=50;i<281;i++){
			day1.add(""+i);
		}

		return  view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Same mapping as the activity's adapter: position 0 gets "0", and any position n above 0 gets
	 * day n+49 with its title taken from CONTENT2.
	 */
	class GoogleMusicAdapter2 extends FragmentPagerAdapter {

		public GoogleMusicAdapter2(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Logger.i(TAG, "adapter2执行getItem" + position);
			Fragment fragment = new CareInKnowledgeFragment();
			Bundle args = new Bundle();
			args.putString("arg", day1.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return CONTENT2[position % CONTENT2.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT2.length;
		}
	}

	/**
	 * 232 titles: one for weeks 1 to 7, then one per day of weeks 8 to 40. Their count must equal
	 * day1's size, or getItem would index past the end of day1.
	 */
	private static final String[] CONTENT2 = new String[] { "1-7周", "8周1天", "8周2天", "8周3天","8周4天", "8周5天", "8周6天", "8周7天",
		"9周1天", "9周2天", "9周3天", "9周4天", "9周5天", "9周6天", "9周7天",
		"10周1天", "10周2天", "10周3天", "10周4天", "10周5天", "10周6天", "10周7天",
		"11周1天", "11周2天", "11周3天", "11周4天", "11周5天", "11周6天", "11周7天",
		"12周1天", "12周2天", "12周3天", "12周4天", "12周5天", "12周6天", "12周7天",
		"13周1天", "13周2天", "13周3天", "13周4天", "13周5天", "13周6天", "13周7天",
		"14周1天", "14周2天", "14周3天", "14周4天", "14周5天", "14周6天", "14周7天",
		"15周1天", "15周2天", "15周3天", "15周4天", "15周5天", "15周6天", "15周7天",
		"16周1天", "16周2天", "16周3天", "16周4天", "16周5天", "16周6天", "16周7天",
		"17周1天", "17周2天", "17周3天", "17周4天", "17周5天", "17周6天", "17周7天",
		"18周1天", "18周2天", "18周3天", "18周4天", "18周5天", "18周6天", "18周7天",
		"19周1天", "19周2天", "19周3天", "19周4天", "19周5天", "19周6天", "19周7天",
		"20周1天", "20周2天", "20周3天", "20周4天", "20周5天", "20周6天", "20周7天",
		"21周1天", "21周2天", "21周3天", "21周4天", "21周5天", "21周6天", "21周7天",
		"22周1天", "22周2天", "22周3天", "22周4天", "22周5天", "22周6天", "22周7天",
		"23周1天", "23周2天", "23周3天", "23周4天", "23周5天", "23周6天", "23周7天",
		"24周1天", "24周2天", "24周3天", "24周4天", "24周5天", "24周6天", "24周7天",
		"25周1天", "25周2天", "25周3天", "25周4天", "25周5天", "25周6天", "25周7天",
		"26周1天", "26周2天", "26周3天", "26周4天", "26周5天", "26周6天", "26周7天",
			"27周1天", "27周2天", "27周3天", "27周4天", "27周5天", "27周6天", "27周7天",
			"28周1天", "28周2天", "28周3天", "28周4天", "28周5天", "28周6天", "28周7天",
			"29周1天", "29周2天", "29周3天", "29周4天", "29周5天", "29周6天", "29周7天",
			"30周1天", "30周2天", "30周3天", "30周4天", "30周5天", "30周6天", "30周7天",

		"31周1天", "31周2天", "31周3天", "31周4天", "31周5天", "31周6天", "31周7天",
			"32周1天", "32周2天", "32周3天", "32周4天", "32周5天", "32周6天", "32周7天",
			"33周1天", "33周2天", "33周3天", "33周4天", "33周5天", "33周6天", "33周7天",
			"34周1天", "34周2天", "34周3天", "34周4天", "34周5天", "34周6天", "34周7天",
			"35周1天", "35周2天", "35周3天", "35周4天", "35周5天", "35周6天", "35周7天",
			"36周1天", "36周2天", "36周3天", "36周4天", "36周5天", "36周6天", "36周7天",
			"37周1天", "37周2天", "37周3天", "37周4天", "37周5天", "37周6天", "37周7天",
			"38周1天", "38周2天", "38周3天", "38周4天", "38周5天", "38周6天", "38周7天",
			"39周1天", "39周2天", "39周3天", "39周4天", "39周5天", "39周6天", "39周7天",
			"40周1天", "40周2天", "40周3天", "40周4天", "40周5天", "40周6天", "40周7天"

	};
	private ViewPager pager2;
	private TabPageIndicator indicator2;


	/**
	 * Builds a query with the fixed pid "p1044", the client id saved under "ret" in
	 * SharedPreferences (empty string if none) and the given day string, then posts it as JSON.
	 */
	public void getCareInfo(String taeg_day) {

		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid("p1044");
		String memberId = (String) SPUtils.get(getActivity(), "ret", "");

		commonQEntity.setClientId(memberId);

		commonQEntity.setDay(taeg_day);

		Gson gs = new Gson();
		String json = gs.toJson(commonQEntity);
		try {
			// On UnsupportedEncodingException the trace is printed and stringEntity keeps its
			// earlier value, which is then what gets posted.
			stringEntity = new StringEntity(json);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// The call returns at once; the handler's methods run later, when the request completes.
		TwitterRestClient.post(getActivity(), stringEntity,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						TextView text = new TextView(getActivity());

						// The bytes are decoded with the platform default charset before Gson maps
						// them onto CommonReEntity.
						String json = new String(responseBody);
						CommonReEntity fromJson = gs.fromJson(json,
								CommonReEntity.class);
						RetEntity ret = fromJson.getRet();
						// A response that lacks ret or knowledgeremind leaves showText as it was.
						if (ret == null || ret.getKnowledgeremind() == null) {
							return;
						}
						KnowledgeremindEntity knowledgeremind = ret
								.getKnowledgeremind();
						String knowDesc = knowledgeremind.getKnowDesc();
						showText=knowDesc;
						text.setText("jiji");
						Logger.i(TAG, "请求关爱提示返回的json数据：" + knowDesc);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {

					}
				});

	}

}
