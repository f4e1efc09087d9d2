/*
 * Holds an Activity and a Gson instance, and on construction loads a client id stored under the
 * key "ret".
 */
package org.dorraren.mamafan.controller;

import android.app.Activity;

import com.google.gson.Gson;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.utils.SPUtils;

public class KnowledgeController {
	private static final String TAG = "KnowledgeController";
	private Activity context;
	private Gson gs;
	@SuppressWarnings("unused")
	private StringEntity stringEntity;
	private String clientId;

	public KnowledgeController(Activity context,Gson gs) {
		this.context = context;
		this.gs = gs;
		// The stored value is cast to String, with an empty string as the default when nothing is
		// stored.
		clientId = (String) SPUtils.get(context, "ret", "");
	}
	
}
