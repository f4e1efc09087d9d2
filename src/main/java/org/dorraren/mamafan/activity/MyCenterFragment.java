/*
 * Shows the "me" tab: a round-cornered avatar and a nickname taken from SharedPreferences, plus
 * rows that open the user's pages. onCreate reads the username and login status once,
 * onActivityCreated binds the rows to this listener, and onStart reloads the avatar and nickname
 * each time the fragment becomes visible. When the stored status is 2, every row opens a bottom
 * dialog offering login instead of its own page.
 */
package org.dorraren.mamafan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.utils.SPUtils;

/**
 * "我的"页面界面
 */
public class MyCenterFragment extends BaseFragment implements View.OnClickListener{
	
    private String username,nickname,newnick,imaUrl;
    private LinearLayout ll_mi_head,ll_mi_photo,ll_mi_collect,ll_mi_publish,ll_mi_follow,ll_mi_install;
    private ImageView iv_mi_head;
    private TextView tv_mi_nick,tv_shdl,tv_ljdl;
    /**
     * Read only in onCreate, so a later status change is not seen until the fragment is created
     * again.
     */
    private int status;
    private DisplayImageOptions options;//显示图片

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_picture) // 载入图片时显示图片
                .showImageForEmptyUri(R.drawable.no_picture) // 当加载路径为空时显示的图片
                .showImageOnFail(R.drawable.no_picture) // 当加载图片失败时显示的图片
                .cacheInMemory(true) // 加载之后缓存在内存中，默认为false
                .cacheOnDisk(true) // 缓存到文件中，默认为false
                .considerExifParams(true) // 考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(20))//设置圆角
                .build();
       username = (String) SPUtils.get(context, "username", "");
       status = MainActivity.getLoginStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_mycenter,container,false);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ll_mi_head = (LinearLayout) getView().findViewById(R.id.ll_mi_head);
        ll_mi_photo = (LinearLayout) getView().findViewById(R.id.ll_mi_photo);
        ll_mi_collect = (LinearLayout) getView().findViewById(R.id.ll_mi_collect);
        ll_mi_publish = (LinearLayout) getView().findViewById(R.id.ll_mi_publish);
        ll_mi_follow = (LinearLayout) getView().findViewById(R.id.ll_mi_follow);
        ll_mi_install = (LinearLayout) getView().findViewById(R.id.ll_mi_install);
        iv_mi_head = (ImageView) getView().findViewById(R.id.iv_mi_head);
        tv_mi_nick = (TextView) getView().findViewById(R.id.tv_mi_nick);
        ll_mi_head.setOnClickListener(this);
        ll_mi_photo.setOnClickListener(this);
        ll_mi_collect.setOnClickListener(this);
        ll_mi_publish.setOnClickListener(this);
        ll_mi_follow.setOnClickListener(this);
        ll_mi_install .setOnClickListener (this);
    }
    @Override
	public void onStart() {
		super.onStart();
		imaUrl =(String) SPUtils.get(context, "photo", "");
		nickname =(String) SPUtils.get(context, "nickname", "");
		// An empty photo path leaves whatever the avatar view already shows.
		if(!TextUtils.isEmpty(imaUrl)){//加载头像
			ImageLoader.getInstance().displayImage(imaUrl, iv_mi_head, options);
		}
		if(!TextUtils.isEmpty(nickname)){
			try {
				// The saved nickname is URL-encoded, so for example "a%20b" displays as "a b"; if
				// decoding throws, the label keeps its previous text.
				newnick = URLDecoder.decode(nickname, "utf-8");
				tv_mi_nick.setText(newnick);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			// Falls back to the login username when no nickname is saved.
			tv_mi_nick.setText(username);
		}
	}
	@Override
    public void onClick(View v) {
		Intent intent = new Intent();
		// The check ignores which row was tapped: with status 2, any row shows the same dialog.
		if(status == 2){
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog, null);
			final Dialog builder = new Dialog(context,
					R.style.ActionSheetDialogStyle);
			builder.setCanceledOnTouchOutside(true);
			builder.setContentView(view);
			builder.show();
			tv_shdl = (TextView) view.findViewById(R.id.tv_shdl);
			tv_shdl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			tv_ljdl = (TextView) view.findViewById(R.id.tv_ljdl);
			tv_ljdl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the login screen and finishes the hosting activity, so back does not
					// return to this tab.
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					context.finish();
				}
			});
		}else{
			switch (v.getId()) {
			case R.id.ll_mi_head:
				intent.setClass(context, NewsActivity.class);
				break;
			case R.id.ll_mi_photo:
				intent.setClass(context, PhotoActivity.class);
				break;
			case R.id.ll_mi_collect:
				intent.setClass(context, MinActivity.class);
				break;
			case R.id.ll_mi_publish:
				intent.setClass(context, PublishActivity.class);
				// The publish and follow rows open the same activity and tell it apart by the
				// intent type "1" or "2".
				intent.setType("1");
				break;
			case R.id.ll_mi_follow:
				intent.setClass(context, PublishActivity.class);
				intent.setType("2");
				break;
			case R.id.ll_mi_install:
				intent.setClass(context, MinInstallActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		}

    }
}
