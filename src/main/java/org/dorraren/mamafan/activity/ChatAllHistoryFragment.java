package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.dorraren.mamafan.R;

/**
 * 聊天历史记录列表。The EaseMob chat service is not available here, so there is no conversation to
 * list and the page says so.
 */
public class ChatAllHistoryFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_chat_history, container, false);
		((TextView) view.findViewById(R.id.tv_notice)).setText("暂无聊天记录（聊天服务暂不可用）");
		return view;
	}
}
