package org.dorraren.mamafan.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的文字：超过MAX_LINES行时先收起，点"全文"展开、点"收起"收回
 */
public class StretchyTextView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_LINES = 3;

	private TextView contentText;
	private TextView operateText;
	private boolean expanded;

	public StretchyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		contentText = new TextView(context);
		contentText.setTextColor(Color.parseColor("#333333"));
		contentText.setTextSize(15);
		addView(contentText);
		operateText = new TextView(context);
		operateText.setTextColor(Color.parseColor("#4A90E2"));
		operateText.setVisibility(GONE);
		operateText.setOnClickListener(this);
		addView(operateText);
	}

	public void setContent(CharSequence content) {
		expanded = false;
		contentText.setMaxLines(Integer.MAX_VALUE);
		contentText.setText(content);
		operateText.setVisibility(GONE);
		contentText.post(new Runnable() {
			@Override
			public void run() {
				if (contentText.getLineCount() > MAX_LINES) {
					contentText.setMaxLines(MAX_LINES);
					operateText.setText("全文");
					operateText.setVisibility(VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		contentText.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
		operateText.setText(expanded ? "收起" : "全文");
	}
}
