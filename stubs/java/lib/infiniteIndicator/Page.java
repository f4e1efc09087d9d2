// Stands in for the InfiniteIndicator library's Page: one carousel picture with its title and click listener.
package lib.infiniteIndicator;

public class Page {
	public final String data;
	public final String res;
	public final OnPageClickListener onPageClickListener;

	public Page(String data, String res, OnPageClickListener onPageClickListener) {
		this.data = data;
		this.res = res;
		this.onPageClickListener = onPageClickListener;
	}
}
