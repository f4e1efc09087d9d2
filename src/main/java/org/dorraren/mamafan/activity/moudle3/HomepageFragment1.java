/*
 * Lists reply records passed in through the fragment arguments, one row per RetEntity, showing the
 * reply text, the text of the post it belongs to, the author's name, a friendly time and a
 * pregnancy week. newInstance stores the list under "reply", and onCreateView reads it back and
 * hands it to MyAdapter. getView then fills a my_news_item row for each position. Rows are
 * recycled through a ViewHolder kept as the view's tag.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseFragment;
import org.dorraren.mamafan.adapter.MyBaseAdapter;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.DataUtils;
import org.dorraren.mamafan.utils.PregnancyCalculation;
import org.dorraren.mamafan.utils.TranscodingUtils;

public class HomepageFragment1 extends BaseFragment  {

    private ListView list_view;

    /**
     * Set only in onCreateView from the arguments; the same list is passed on to MyAdapter.
     */
    private ArrayList<RetEntity> ret;
    /**
     * Like HomepageFragment, every call builds a new fragment holding its own list; rows are
     * inflated with the Activity the fragment is attached to.
     */
    public static HomepageFragment1 newInstance(ArrayList<RetEntity> reply, Activity content) {
        HomepageFragment1 f = new HomepageFragment1();
        Bundle args = new Bundle();
        // onCreateView reads this key back, so the fragment must be created here to have
        // arguments.
        args.putSerializable("reply", reply);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 列表放在参数里，系统重建页面时也能拿回
        ret = (ArrayList<RetEntity>) getArguments().getSerializable("reply");
        View view = inflater.inflate(R.layout.fragment_doctors, null);
        list_view = (ListView) view.findViewById(R.id.list_view);
        MyAdapter mAdapter = new MyAdapter(ret);
        list_view.setAdapter(mAdapter);
        return view;
    }

    private class MyAdapter extends MyBaseAdapter {

        private List<RetEntity> ret;

        public MyAdapter(List<RetEntity> ret) {
            this.ret = ret;
        }

        @Override
        public int getCount() {
            // Null and empty lists both give zero rows.
            return ret != null && ret.size() != 0 ? ret.size() : 0;
        }

        private ViewHolder viewHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder = new ViewHolder();
            // A row is inflated and its views looked up only when no recycled view is offered;
            // otherwise the holder stored as its tag is reused.
            if (convertView == null) {
                // The row is inflated with the Activity the fragment is attached to.
                convertView = View.inflate(getActivity(), R.layout.my_news_item, null);
                viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_yunqi = (TextView) convertView.findViewById(R.id.tv_yunqi);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.rl_zan = (RelativeLayout) convertView.findViewById(R.id.rl_zan);
                viewHolder.tv_content1 = (TextView) convertView.findViewById(R.id.tv_content1);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_note = (TextView) convertView.findViewById(R.id.tv_note);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every shown text is set again on each call, so a recycled row shows only its new
            // position's values.
            viewHolder.rl_zan.setVisibility(View.GONE);
            viewHolder.tv_content.setVisibility(View.VISIBLE);
            viewHolder.tv_content.setText(TranscodingUtils.getUtf_8(ret.get(position).replyInfo));
            viewHolder.tv_note.setText(TranscodingUtils.getUtf_8(ret.get(position).franklyInfo));
            // nickName wins; userName is used only when nickName is null, so an empty nickName
            // still shows as empty.
            if (ret.get(position).nickName == null) {
                viewHolder.tv_name.setText(TranscodingUtils.getUtf_8(ret.get(position).userName));
            } else {
                viewHolder.tv_name.setText(TranscodingUtils.getUtf_8(ret.get(position).nickName));
            }
            // 得到时间
            String ctime = ret.get(position).getCtime();
            // 得到友好时间
            String friendly_time = DataUtils.friendly_time(ctime);
            viewHolder.tv_time.setText(friendly_time);

            // 超过40周不显示孕周
            int weeks = PregnancyCalculation.getWeeks(getActivity(), ret.get(position)
                    .getBirthday());
            // A week above 40 blanks the field: 41 shows nothing, while 40 shows 40周.
            if (weeks > 40) {
                viewHolder.tv_yunqi.setText("");
            } else {
                viewHolder.tv_yunqi.setText(weeks + "周");
            }

            return convertView;
        }
    }

    /**
     * Holds the looked-up views of one row; it is stored as the row's tag and read back when the
     * row is recycled.
     */
    public final class ViewHolder {
        private ImageView iv_photo;// 头像
        private TextView tv_yunqi;// 孕期
        private TextView tv_name;// 姓名
        private TextView tv_time;// 时间
        private RelativeLayout rl_zan;// 赞
        private TextView tv_content1;// 内容
        private TextView tv_note;// 笔记
        private TextView tv_content;// 回复帖子内容
    }
}
