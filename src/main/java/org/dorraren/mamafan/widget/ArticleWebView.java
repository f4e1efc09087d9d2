/*
 * Calls a one-shot listener the first time the WebView draws while its content height is above
 * zero.
 */
package org.dorraren.mamafan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 文章WebView：内容第一次画出来（有了高度）时通知一次OnLoadFinishListener
 */
public class ArticleWebView extends WebView {

	private OnLoadFinishListener listener;

	public ArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadFinishListener(OnLoadFinishListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listener != null && getContentHeight() > 0) {
			// The field is cleared before the callback, so later draws, including any the callback
			// triggers, do not call it again; setting a new listener arms it again.
			OnLoadFinishListener l = listener;
			listener = null;
			l.onLoadFinish();
		}
	}

	public interface OnLoadFinishListener {
		void onLoadFinish();
	}
}
