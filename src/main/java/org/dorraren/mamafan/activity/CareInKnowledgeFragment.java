/*
 * Shows the care knowledge text for one day, given in the fragment's "arg" argument. onAttach
 * keeps the host activity and reads the client id from preferences. onCreateView posts a request
 * for that day. The success callback stores the description in showText and writes a reformatted
 * copy into the text view. A failed request leaves the view as it is.
 */
package org.dorraren.mamafan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;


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

public class CareInKnowledgeFragment extends Fragment {

	private static final String TAG = "CareInKnowledgeFragment";
	private String showText;
	private Activity context;
	private StringEntity stringEntity;
	private String clientId;
	private TextView tv_show;
	private Gson gs;
	private static int i=0;

	public void onStart() {
		super.onStart();
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		// Read here because onCreateView, which builds the request, always runs after onAttach.
		clientId=(String) SPUtils.get(context, "ret","");
	}

	// fragment创建视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_careinknowledge, null);
		tv_show = (TextView) view.findViewById(R.id.tv_show);
		// 获取得到fragment的arg传递到各个界面
		String day = getArguments().getString("arg");
		// The day comes from the "arg" argument, which must be set. The request is asynchronous,
		// so the view is returned before any text arrives.
		getCareInfo(day);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		tv_show.setText(showText);
	}

	// 请求护理知识
	public void getCareInfo(String day) {
		CommonQEntity entity = new CommonQEntity();
		entity.setPid("p1044");
		entity.setClientId(clientId);
		entity.setDay(day);
		// gs is set before the post so the response callback can reuse it.
		gs = new Gson();
		String json = gs.toJson(entity);
		try {
			stringEntity = new StringEntity(json, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		TwitterRestClient.post(context, stringEntity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// A null body leaves the view unchanged.
						if (arg2 == null) {
							return;
						}
						String json = new String(arg2);
						Logger.i(TAG, "知识"+json);
						CommonReEntity fromJson = gs.fromJson(json,CommonReEntity.class);
						RetEntity ret = fromJson.getRet();
						if (ret != null && ret.getKnowledgeremind() != null) {
							KnowledgeremindEntity knowledgeRemind = ret.getKnowledgeremind();
							String knowDesc = knowledgeRemind.getKnowDesc();
							showText = knowDesc;
						}
						// showText keeps its earlier value when a response has no description, so
						// it is null only if no description has ever arrived.
						if (showText == null) {
							return;
						}
						// 调整格式，每段前加两个制表符
						String[] arrat = showText.split("\r\n");
						String info = "";
						info+="\t\t";
						// Paragraphs are split on "\r\n" and empty ones are dropped; each is led
						// by two tabs and ended by a newline. For example, "A\r\n\r\nB" becomes
						// "\t\tA\n\t\tB\n\t\t".
						for (int i = 0; i < arrat.length; i++) {
							if (!TextUtils.isEmpty(arrat[i])) {
								info += arrat[i].replaceAll(" ", " ")+"\n";
								info+="\t\t";
							}
						}
						tv_show.setText(info);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}

				});
	}
}
