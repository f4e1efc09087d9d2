/*
 * Diary variant of the homework page that allows only text. onCreate fetches the saved diary for
 * this day and lesson with request p1037 and puts the first entry's content into the text box.
 * Sending goes through the inherited upload.
 */
package org.dorraren.mamafan.activity.moudle1;

import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.domain.CityQEntity;
import org.dorraren.mamafan.domain.Muse;

/**
 * 胎教日记：当天（day）这一项（knowId）写给宝宝的文字，保存方式同作业
 */
public class JourActivity extends talkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message_title.setText("日记");
		CityQEntity entity = new CityQEntity();
		entity.setClientId(clientId);
		entity.setUserName(username);
		entity.setPid("p1037");
		entity.setClassId(knowId);
		entity.setDays(day);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(gs.toJson(entity), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.setContentType("application/json");
		// The reply overwrites any text that super.onCreate set from the "classinteraction" extra.
		new HttpUtils().send(HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Muse.Ret ret = gs.fromJson(response.result, Muse.class).ret;
				// An absent or empty list leaves the text box as it was.
				if (ret != null && ret.classinteraction != null && ret.classinteraction.size() != 0) {
					et_content.setText(ret.classinteraction.get(0).content);
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
			}
		});
	}

	@Override
	protected boolean allows(String kind) {
		// Only the text box is shown; talkActivity.onCreate hides the image, sound and video
		// buttons.
		return kind.equals("isChar");
	}
}
