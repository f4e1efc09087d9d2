/*
 * Shows a result dialog with how many mothers share the user's index, plus three choice buttons.
 * Each button is forwarded to the matching LeaveMeetingDialogListener method along with the
 * clicked view. The dialog never dismisses itself, so the listener decides whether it closes.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.dorraren.mamafan.R;

public class MyCustomDialogForDelivery extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private LeaveMeetingDialogListener listener;
	/**
	 * This value is concatenated into the label as given, so a null count would show as "null".
	 */
	private String peopleNum;

	public MyCustomDialogForDelivery(Context context, int theme,
			LeaveMeetingDialogListener listener,String peopleNum) {
		super(context, theme);
		this.listener = listener;
		this.peopleNum = peopleNum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.delivery_result_dialog);
		Button btn_shun = (Button) findViewById(R.id.btn_shun);
		Button btn_shun_pou = (Button) findViewById(R.id.btn_shun_pou);
		Button btn_pou = (Button) findViewById(R.id.btn_pou);
		TextView tv_peopleNum = (TextView) findViewById(R.id.tv_peopleNum);
		// The label is set once when the view is built, and there is no setter, so showing a
		// different count needs a new dialog instance.
		tv_peopleNum.setText(peopleNum+"位妈妈和您指数相同");

		btn_shun.setOnClickListener(this);
		btn_shun_pou.setOnClickListener(this);
		btn_pou.setOnClickListener(this);
	}

	public interface LeaveMeetingDialogListener {
		public void onClickShun(View view);

		public void onClickShunPou(View view);

		public void onClickPou(View view);
	}

	@Override
	public void onClick(View v) {
		// Unknown view ids fall through to default and are ignored.
		switch (v.getId()) {
		case R.id.btn_shun:
			listener.onClickShun(v);
			break;
		case R.id.btn_shun_pou:
			listener.onClickShunPou(v);
			break;
		case R.id.btn_pou:
			listener.onClickPou(v);
			break;
		default:
			break;
		}
	}
}
