/*
 * Builds ViewPager pages from photo entries, each with an image and either URL-decoded text or an
 * audio control. Tapping the audio control toggles the page's icon animation and a single
 * MediaPlayer shared by the whole adapter, and playState records whether that player is in use.
 * The view fields point at the most recently built page, which may be a neighbour of the visible
 * one, so onClick finds the tapped page again through the view tags before it touches the icons or
 * the player.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.photo;

/**
 * 照片列表适配器
 */
public class MyPagerAdapter extends PagerAdapter implements View.OnClickListener {

   private ArrayList<photo.Ret> items;       //数据项
   private Activity context;           //上下文
   private DisplayImageOptions options;
   private ImageView iv_img;
   private View view;
   private ImageView iv_yinbiao;
   private ImageView iv_yinbiao_pause;
   private LinearLayout ll_play;
   /**
    * Only one player exists at a time; a new one is created for each start and released on stop or
    * on completion.
    */
   private MediaPlayer mediaPlayer;
   private TextView tv_time1;
   private AnimationDrawable animationDrawable ;
   /**
    * Index of the page whose sound is played, taken from the tapped page's tag in onClick.
    */
   private int num;
   /**
    * Play state of this adapter instance.
    */
   private boolean playState = false;
   private TextView tv_content;

    public MyPagerAdapter(ArrayList<photo.Ret> items, Activity context) {
       super();
       this.items = items;
       this.context = context;
       // 使用universal的配置
       options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic) // 设置图片下载期间显示的图片
               .showImageForEmptyUri(R.drawable.no_pic) // 设置图片Uri为空或是错误的时候显示的图片
               .showImageOnFail(R.drawable.no_pic) // 设置图片加载或解码过程中发生错误显示的图片
               .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
               .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
               .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
               .build(); // 构建完成
   }

   @Override
   public int getCount() {
       return items.size();
   }

   @Override
   public void destroyItem(View container, int position, Object object) {
       ((ViewPager)container).removeView((View)object);
   }


   /**
    * 判断页面视图view与instantiateItem(ViewGroup, int)返回的object是否对应。
    */
   @Override
   public boolean isViewFromObject(View view, Object object) {
       // instantiateItem returns the page view itself, so identity is the right match.
       return view == object;
   }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view fields are overwritten for each page the pager builds, often a neighbouring
        // page, so num and the icons refer to the most recently built page; onClick looks up the
        // tapped page again.
        num = position;
       view = View.inflate(context, R.layout.adapter_photo_item, null);
       // The position stored here is read back in onClick to choose which entry's sound to play.
       view.setTag(position);
       iv_img = (ImageView)view.findViewById(R.id.iv_img);
        ll_play = (LinearLayout)view.findViewById(R.id.ll_play);
        tv_content = (TextView)view.findViewById(R.id.tv_content);

        // Entries without sounds show only the text and hide the play control.
        if(items.get(position).sounds == null){
            ll_play.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            try {
                // The text is URL-decoded as UTF-8, so "a+b%21" is shown as "a b!".
                if(items.get(position).content != null)
                    tv_content.setText(URLDecoder.decode(items.get(position).content,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            tv_content.setVisibility(View.INVISIBLE);
            ll_play.setVisibility(View.VISIBLE);
            iv_yinbiao = (ImageView)view.findViewById(R.id.iv_yinbiao);
            iv_yinbiao_pause = (ImageView)view.findViewById(R.id.iv_yinbiao_pause);
            tv_time1 = (TextView)view.findViewById(R.id.tv_time1);
            ll_play.setOnClickListener(this);
            // The play control carries its page view, so onClick can reach that page's position
            // and icons.
            ll_play.setTag(view);
            animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.animation1_drawable);
            iv_yinbiao.setImageDrawable(animationDrawable);
            // Each audio page starts with the paused icon showing.
            pauseAnim();
            tv_time1.setText(items.get(position).soundTime);
        }
        // No options argument is passed here, so the loader's default display options are used for
        // this image.
        if(items.get(position).img != null)
            ImageLoader.getInstance().displayImage(MainActivity.getPicture()+items.get(position).img, iv_img);

       container.addView(view);
       return view;
   }


    @Override
    public void onClick(View v) {
      // v is the play control: its tag is the page, and the page's tag is the position.
      View page = (View) v.getTag();
      num = (Integer) page.getTag();
      iv_yinbiao = (ImageView)page.findViewById(R.id.iv_yinbiao);
      iv_yinbiao_pause = (ImageView)page.findViewById(R.id.iv_yinbiao_pause);
      pyay();
    }

    /**
     * The icon animation is toggled first by its own running state, and the player is then started
     * or stopped by playState.
     */
    private void pyay() {
        animationDrawable = (AnimationDrawable) iv_yinbiao.getDrawable();
        if(animationDrawable .isRunning()){
            animationDrawable .stop();
            pauseAnim();
        }else{
            animationDrawable .start();
            showAnim();
        }

        // When nothing is playing, a new MediaPlayer is created for the page in num; playState is
        // set as soon as preparation starts, so a second tap stops and releases that player.
        if(!playState){
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(MainActivity.getMusic()+items.get(num).sounds);
                mediaPlayer.prepareAsync();
                playState = true;
                // Playback begins only once the asynchronous preparation completes.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        playState = true;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On natural completion the player is released, and the icons are reset
                        // only if no stop has already cleared playState.
                        mp.release();
                        if(playState){
                            animationDrawable.stop();
                            pauseAnim();
                            playState = false;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Stopping releases the player and does not reset the icons, since the
            // animation was already toggled above.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
               playState = false;
            }else{
               playState = false;
            }
            // Released in both branches, so the next tap creates a fresh player.
            mediaPlayer.release();
        }

    }
    /**
     * Shows the animated icon and hides the pause icon, acting on whichever page iv_yinbiao
     * currently points to.
     */
    private void showAnim() {
        iv_yinbiao.setVisibility(View.VISIBLE);
        iv_yinbiao_pause.setVisibility(View.GONE);
    }
    /**
     * Reverse of showAnim: hides the animated icon and shows the pause icon.
     */
    private void pauseAnim() {
        iv_yinbiao.setVisibility(View.GONE);
        iv_yinbiao_pause.setVisibility(View.VISIBLE);
    }

}
