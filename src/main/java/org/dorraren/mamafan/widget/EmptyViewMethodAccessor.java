/*
 * Declares two setters that give an implementer its empty view.
 */
package org.dorraren.mamafan.widget;

import android.view.View;

public interface EmptyViewMethodAccessor {
	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
