/*
 * Reuses the store detail page for a list entry. onCreate turns the "item" extra into the extras
 * the parent page reads, and finish writes store_id_state back into that entry and returns it.
 */
package org.dorraren.mamafan.activity;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import org.dorraren.mamafan.activity.moudle3.BabyServiceDetail;
import org.dorraren.mamafan.domain.BabyServiceEntity;
import org.dorraren.mamafan.domain.RetEntity;

/**
 * 商家详情：服务列表的一项（"item"）按商家详情页显示；返回时把收藏状态写回该项，
 * 顶部商家（"isTop"）以结果 3 返回，列表项以结果 1 和原 "position" 返回
 */
public class BusinessDetailActivity extends BabyServiceDetail {

	private RetEntity item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		item = (RetEntity) getIntent().getSerializableExtra("item");
		if (item != null) {
			// The Gson round trip copies fields whose JSON names match between the two classes. It
			// must run before super.onCreate reads the extras.
			getIntent().putExtra("babyServiceEntity",
					new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(item), BabyServiceEntity.class));
			getIntent().putExtra("storeID", item.getStoreID());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		if (item != null) {
			item.setStoreID(store_id_state ? "1" : "0");
			Intent data = new Intent();
			data.putExtra("item", (Serializable) item);
			data.putExtra("position", getIntent().getIntExtra("position", 0));
			// Example: with "isTop" true the caller gets result 3; otherwise it gets result 1 with
			// "position", which is 0 if the extra was absent.
			setResult(getIntent().getBooleanExtra("isTop", false) ? 3 : 1, data);
		}
		super.finish();
	}
}
