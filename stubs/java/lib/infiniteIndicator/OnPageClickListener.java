// Stands in for the InfiniteIndicator library's OnPageClickListener: told which carousel page was tapped.
package lib.infiniteIndicator;

public interface OnPageClickListener {
	void onPageClick(int position, Page page);
}
