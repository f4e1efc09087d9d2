package org.dorraren.mamafan.widget;

/**
 * 滚轮当前项改变时的回调
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
