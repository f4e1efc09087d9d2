/*
 * Setters for a loading indicator's pull, release, refreshing and last-updated texts, its drawable
 * and its text typeface.
 */
package org.dorraren.mamafan.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setLoadingDrawable(Drawable drawable);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setLastUpdatedLabel(CharSequence label);

}
