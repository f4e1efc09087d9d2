package org.dorraren.mamafan.task;

import com.google.gson.Gson;

import org.apache.http.entity.StringEntity;

/**
 * 请求基类
 * 
 * 
 *
 */
public class BaseHttp {
	/**
	 * Subclasses share gs and stringEntity per instance. A later request on the same object
	 * overwrites stringEntity.
	 */
	protected Gson gs = new Gson();
	protected StringEntity stringEntity;
}
