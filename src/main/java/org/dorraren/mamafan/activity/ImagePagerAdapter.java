/*
 * Supplies one ImageFragment per address to a ViewPager. FragmentStatePagerAdapter creates pages
 * on demand and may destroy distant ones while keeping their saved state.
 */
package org.dorraren.mamafan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片浏览的分页：每页一张大图
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> urls;

	public ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls) {
		super(fm);
		this.urls = urls;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Fragment getItem(int position) {
		ImageFragment f = new ImageFragment();
		Bundle args = new Bundle();
		// Passing the address in arguments keeps it across recreation, because arguments are saved
		// with the fragment's state.
		args.putString("url", urls.get(position));
		f.setArguments(args);
		return f;
	}

	/**
	 * Public and static so the framework can recreate it through its no-argument constructor.
	 */
	public static class ImageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView iv = new ImageView(getActivity());
			ImageLoader.getInstance().displayImage(getArguments().getString("url"), iv);
			return iv;
		}
	}
}
