/*
 * Shows a photo-album timeline. The constructor flattens grouped entries into one list, and
 * getView renders each entry with a week and day header, plus either text or a voice clip, a
 * formatted time, a source name and an image loaded through ImageLoader. The headers appear only
 * when the values differ from the previous entry. Clicks on a voice row go through
 * lvButtonListener to play, which toggles that row's animation and one MediaPlayer shared by the
 * whole adapter. The view fields are reassigned on every getView call, so they point at the most
 * recently built row.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.photo;
import org.dorraren.mamafan.utils.Logger;

/**
 * 《个人相册》adapter
 * 
 *
 */
public class PhotoAdapter extends BaseAdapter{
	private static final String TAG = "PhotoAdapter";
	private Activity context;
	private LayoutInflater inflater;
	private List<List<photo.Ret>> ret;
	/**
	 * Flat copy of every entry in ret, kept in group order. The positions used by getCount,
	 * getItem and getView all index this list.
	 */
	private List<photo.Ret> item;
	private String old;
	private int week;
	private int oldweek;
	private String day;
	private String oldday;
	private int num = 0;
	private TextView tv_week;
	private TextView tv_day;
	private TextView tv_time1;
	private LinearLayout ll_item;
	private LinearLayout ll_play;
	private AnimationDrawable animationDrawable;
    private MediaPlayer mediaPlayer;//音频播放类
    /**
     * Shared by all rows. It is true from the moment a clip starts preparing until it completes or
     * is stopped, so the next click on any voice row takes the stop branch of play.
     */
    private boolean playState = false;//播放状态。true:播放中  false:停止播放
	private ImageView iv_photo;
	private ImageView iv_yinbiao;
	private ImageView iv_yinbiao_pause;
	private TextView tv_content;
	private TextView tv_jour; //出处
	private TextView tv_time; //时间  
	
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	
	public PhotoAdapter(Activity context,  List<List<photo.Ret>> ret, AnimationDrawable animationDrawable) {
		this.context = context;
		this.ret = ret;
		this.animationDrawable = animationDrawable;
		inflater = LayoutInflater.from(context);
		item = new ArrayList<photo.Ret>();
		//设置图片浏览功能的参数
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_pic) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_pic) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		// 把二维集合中的数据放到一维集合中，方便数据的处理
		for(int i =0; i<ret.size(); i++){
			// Example: the groups [[a, b], [c]] become [a, b, c], so position 2 is c.
			for(int j=0; j<ret.get(i).size(); j++){
				item.add(ret.get(i).get(j));
			}
		}
	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and convertView is ignored, so each row starts from the
	 * layout's default visibility.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_photo, null);
		iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		iv_yinbiao = (ImageView) view.findViewById(R.id.iv_yinbiao);
		iv_yinbiao_pause = (ImageView) view.findViewById(R.id.iv_yinbiao_pause);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_day = (TextView) view.findViewById(R.id.tv_day);
		ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
		ll_play = (LinearLayout) view.findViewById(R.id.ll_play);
		tv_jour = (TextView) view.findViewById(R.id.tv_jour);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_time1 = (TextView) view.findViewById(R.id.tv_time1);
		tv_week = (TextView) view.findViewById(R.id.tv_week);
		
		//解析发布天数，得到周数、天数
		week = getWeek(position);
		day = getWeekDay(position);
		
		//根据日期添加第几周，第几天
		if(position > 0 && week == getWeek(position-1)){
			tv_week.setVisibility(View.GONE);
			if(day.equals(getWeekDay(position-1))){//根据日期添加天数
				ll_item.setVisibility(View.GONE);
			}else{
				ll_item.setVisibility(View.VISIBLE);
				tv_day.setText(day+"天");
				}
		}else{
			tv_week.setVisibility(View.VISIBLE);
			tv_week.setText(week+"周");
			ll_item.setVisibility(View.VISIBLE);
			tv_day.setText(day+"天");
		}
		
		//判断有无音频，添加音频/文字
		if(item.get(position).sounds == null){
			oldday = day;
			ll_play.setVisibility(View.GONE);
			// A failure to decode the content as UTF-8 is caught and printed, and the text view
			// keeps its layout default.
			try {
				if(item.get(position).content != null){
					tv_content.setText(URLDecoder.decode(item.get(position).content,"utf-8")); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			ll_play.setVisibility(View.VISIBLE);
			// The listener captures this row's own icon views and clip name, so a later click acts
			// on this row even after the shared fields have moved on to another row.
			ll_play.setOnClickListener(new lvButtonListener(iv_yinbiao, item.get(position).sounds, iv_yinbiao_pause));
			tv_content.setVisibility(View.GONE);
			tv_time1.setText(item.get(position).soundTime);
			iv_yinbiao.setBackgroundResource(R.drawable.animation1_drawable); 
			// Runs after the fields were assigned at the top of this call, so it shows this row's
			// pause icon.
			pauseAnim();
		}
		
		//将时间戳转化为时间表达式（即日期）
		Date date = new Date(Long.parseLong(item.get(position).ctime));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formatDate = sdf.format(date);
		tv_time.setText(formatDate);
		tv_jour.setText(item.get(position).name);
		// 判断图片名称是否为空
		if(item.get(position).img != null){ 
			// 拼接图片网址
			String picture_url = MainActivity.getPicture()+item.get(position).img;
			// Rows with a null img make no ImageLoader call.
			ImageLoader.getInstance().displayImage(picture_url+"", iv_photo, options); // 将图片下载解析后显示到控件上
		}
		
		return view;
	}
	
	/**获取周*/
	private int getWeek(int position) {
		// A day count that is a multiple of 7 ends a week; any other count falls in the next week.
		// So days 14 gives week 2 and days 15 gives week 3.
		int num = Integer.parseInt(item.get(position).days) % 7;//天数取余
		int num1 = Integer.parseInt(item.get(position).days);
		if (num == 0) {
			return num1 / 7;
		} else {
			return num1 / 7 + 1;
		}
	}

	/**获取当前周的几天*/
	private String getWeekDay(int position) {
		// Gives the day within the week, from 1 to 7, with a remainder of 0 shown as "7". Days 14
		// gives "7" and days 15 gives "1".
		int num = Integer.parseInt(item.get(position).days) % 7;
		return num == 0 ? "7" : num + "";
	}

	/** 播放声音*/
	public void play(String sound, ImageView iv_yinbiao, ImageView iv_yinbiao_pause) {
		/** 播放图标的控制*/
		animationDrawable = (AnimationDrawable) iv_yinbiao.getBackground(); //取得播放动画
		// The icon state is decided only by whether this row's drawable is running, not by
		// playState.
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
			iv_yinbiao.setVisibility(View.GONE); //隐藏播放微动图标
			iv_yinbiao_pause.setVisibility(View.VISIBLE); //显示播放暂停图标
		}else {
			iv_yinbiao.setVisibility(View.VISIBLE); //显示播放微动图标
			iv_yinbiao_pause.setVisibility(View.GONE); //隐藏播放暂停图标
			animationDrawable.start();
		}
		
		/** 播放声音*/
		if(!playState){
			if(mediaPlayer != null){
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(sound);
				Logger.i(TAG, "个人相册返回的json数据:"+sound);
				mediaPlayer.prepareAsync();//异步准备
				playState = true;
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer arg0) {
						arg0.start();
						// playState is already true while preparing, so a click before that stops
						// and releases this player.
						playState = true;
					}
				});
				//当播放完成时，触发事件
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer arg0) {
						// Icons and playState are reset only while playState is still true. The
						// finished player is always released, and the field is cleared only if no
						// newer player has replaced it.
						if(playState){
							animationDrawable.stop();
							iv_yinbiao.setVisibility(View.GONE); //隐藏播放微动图标
							iv_yinbiao_pause.setVisibility(View.VISIBLE); //显示播放暂停图标
                            playState = false;							
						}
						arg0.release();
						if(mediaPlayer == arg0){
							mediaPlayer = null;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Covers a clip that is playing or still preparing: stop is called only if the player
			// reports isPlaying, and the player is released either way so the next click builds a
			// new one.
			if(mediaPlayer != null && mediaPlayer.isPlaying()){ //先判断是否正在播放
				mediaPlayer.stop();
				playState = false;
			}else{
				playState = false;
			}
			if(mediaPlayer != null){
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * 显示播放微动图标，隐藏播放暂停图标
	 */
	private void showAnim() {
		iv_yinbiao.setVisibility(View.VISIBLE); //显示播放微动图标
		iv_yinbiao_pause.setVisibility(View.GONE); //隐藏播放暂停图标
	}
	
	
	private void pauseAnim() {
		iv_yinbiao.setVisibility(View.GONE); //隐藏播放微动图标
		iv_yinbiao_pause.setVisibility(View.VISIBLE); //显示播放暂停图标
	}
	
	class lvButtonListener implements View.OnClickListener{
		private String sound;
		private ImageView iv_yinbiao;
		private ImageView iv_yinbiao_pause;
		
		lvButtonListener(ImageView iv_yinbiao, String sound, ImageView iv_yinbiao_pause){
			// The entry's clip name is appended to the prefix from MainActivity.getMusic() to form
			// the data source.
			this.sound = MainActivity.getMusic()+sound;
			this.iv_yinbiao = iv_yinbiao;
			this.iv_yinbiao_pause = iv_yinbiao_pause;
		}
			@Override
			public void onClick(View v) {
				play(sound, iv_yinbiao, iv_yinbiao_pause);
			}
	}
}
