// Stands in for the InfiniteIndicator library's UILoader: loads a page's picture with Universal Image Loader.
package lib.infiniteIndicator;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UILoader {
	public void load(ImageView view, String res) {
		ImageLoader.getInstance().displayImage(res, view);
	}
}
