// Stands in for xUtils' RequestParams: the body and content type of a request.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {
	private HttpEntity bodyEntity;
	private String contentType;

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}
}
