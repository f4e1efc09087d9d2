/*
 * Binds a list of RetEntity items to a RecyclerView. Each card shows the name, the method text and
 * an image loaded by Universal Image Loader from a base URL plus the item's img path. The base URL
 * and display options are fixed once in the constructor. Row clicks are forwarded to an optional
 * OnItemClickLitener, which the owning screen sets through setOnItemClickLitener.
 */
package org.dorraren.mamafan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.dorraren.mamafan.MainActivity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.RetEntity;

public class TaiJiaoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Activity content;
    private ArrayList<RetEntity> ret;
    private String picture_url;
    private DisplayImageOptions options;
    public TaiJiaoAdapter(Activity content, ArrayList<RetEntity> ret) {
        this.content = content;
        this.ret=ret;
        mInflater = LayoutInflater.from(content);
        // The base URL is read only once here, so a later change to what MainActivity.getPicture()
        // returns does not reach this adapter.
        picture_url=MainActivity.getPicture();
        // The no_pic drawable fills in while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_pic)
				.showImageForEmptyUri(R.drawable.no_pic)
				.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	//父布局
    	View view = mInflater.inflate(R.layout.list_taijiao_adapter, parent, false);
    	// Inflating against parent with attachToRoot false lets the layout's own LayoutParams
    	// apply without adding the view to the parent twice.
    	ContentHolder viewHolder = new ContentHolder(view);
    	return viewHolder;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ContentHolder viewHoder = ((ContentHolder) holder);
        viewHoder.tv_title.setText(ret.get(position).getName());
        viewHoder.tv_content.setText(ret.get(position).getMethod());
         ImageLoader.getInstance().displayImage(picture_url+ret.get(position).getImg(), ((ContentHolder) holder).iv_item_image, options);
        // The click handler is attached only if a listener is already set when the row is bound.
        // Rows bound before setOnItemClickLitener get no handler until they are bound again. The
        // position reported is the one captured at bind time.
        if (onItemClickLitener != null) {
        	viewHoder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   
                    onItemClickLitener.onItemClick(viewHoder.ll_item, position);
                }
            });
        }
         
    }
    @Override
    public int getItemCount() {
        // A null list yields zero rows; the +0 leaves the size unchanged.
        return ret == null ? 0 : ret.size()+0;
    }
    /**
     * Looks up the card's views once, when the holder is created, so that binding only has to set
     * their contents.
     */
    public  static class ContentHolder extends RecyclerView.ViewHolder {
        ImageView iv_item_image;//图片
        TextView tv_title;//标题
        TextView tv_content;
        public LinearLayout ll_item;
        public ContentHolder(View itemView) {
            super(itemView);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
            iv_item_image = (ImageView) itemView.findViewById(R.id.iv_item_image);
            tv_title=(TextView) itemView.findViewById(R.id.tv_title);
            tv_content=(TextView) itemView.findViewById(R.id.tv_content);
        }

    }
    //---------------------设置item监听--------------------
    /**
     * RecyclerView 的条目点击监听
     *
     */
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }
    private OnItemClickLitener onItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener)
    {
        this.onItemClickLitener = onItemClickLitener;
    }
}
