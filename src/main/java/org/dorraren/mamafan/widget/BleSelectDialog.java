/*
 * Shows a dialog listing the BLE devices held in the static hash_beans map, and redraws it once a
 * second through a handler message that reschedules itself until the dialog is dismissed. Other
 * code fills hash_beans, but the constructor replaces it with an empty map, so entries must be
 * added after the dialog is built. Tapping a row or pressing OK sends the caller's handler a
 * message with what 1 and connect_beans under "need_connect_list", then dismisses the dialog;
 * Cancel goes to the listener instead.
 */
package org.dorraren.mamafan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.domain.BeanBle;

/**
 * 选择要连接的蓝牙设备的dialog
 */
public class BleSelectDialog extends Dialog implements View.OnClickListener
{

    private static final String TAG = "BleSelectDialog";

    private Context context;

    private BleSelectDialogListener listener;

    /**
     * Caller's handler, which receives the what 1 message carrying the devices to connect.
     */
    private Handler mHandler;

    // 搜索到的蓝牙的集合
    public static HashMap<String, BeanBle> hash_beans;

    // 准备要连接的蓝牙集合
    private ArrayList<BeanBle> connect_beans;

    private ListView lv_list;

    /**
     * List the adapter draws, in hash_beans iteration order. Item-click positions index straight
     * into it, so it is refilled before each notifyDataSetChanged.
     */
    private ArrayList<BeanBle> beans;

    private MyAdapter adapter;

    private BleSelectDialog instance;

    /**
     * Message code for the refresh loop; dismiss removes pending messages by this code.
     */
    private static final int WHAT_REFRESH = 129;

    private boolean run = true;

    /**
     * Built with no Looper, so it handles messages on the looper of the thread that creates the
     * dialog.
     */
    private Handler bleHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == WHAT_REFRESH)
            {
                refresh();
            }
        }
    };

    /**
     * Redraws only when the list view exists and at least one device is known; otherwise it just
     * logs. Either way it queues the next call one second later, so after the first message the
     * loop keeps running until dismiss removes it.
     */
    public void refresh()
    {
        if (lv_list != null && hash_beans != null && hash_beans.size() > 0)
        {
            // The adapter copies hash_beans into beans when it is built; later refreshes copy it
            // again so devices found later are added to the list before it is redrawn.
            if (adapter == null)
            {
                adapter = new MyAdapter();
                lv_list.setAdapter(adapter);
            } else
            {
                // HashMap has no fixed order, so a device can move to a different row once new
                // entries are added.
                beans.clear();
                beans.addAll(hash_beans.values());
            }
            adapter.notifyDataSetChanged();
            Log.i(TAG, "刷新了");
        } else
        {
            Log.i(TAG, "null");
        }

        bleHandler.sendEmptyMessageDelayed(WHAT_REFRESH, 1000L);
    }

    public interface BleSelectDialogListener
    {
        void onMyClickOK(BleSelectDialog dialog);

        void onMyClickCancel(BleSelectDialog dialog);
    }

    /**
     * Resets the shared hash_beans to a new empty map, discarding anything an earlier dialog
     * found.
     */
    public BleSelectDialog(Context context, BleSelectDialogListener listener, Handler mHandler)
    {
        super(context, R.style.nobackDialog);
        this.mHandler = mHandler;
        this.context = context;
        this.listener = listener;
        hash_beans = new HashMap<>();
        connect_beans = new ArrayList<>();
        beans = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.statement_dialog_ble);
        instance = this;
        // The first refresh is queued rather than run now, so on the same looper lv_list has
        // already been found below when it runs.
        bleHandler.sendEmptyMessage(WHAT_REFRESH);

        Button btn_ok = (Button) findViewById(R.id.btn_ok);
        lv_list = (ListView) findViewById(R.id.lv_list);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes beans, the same list the adapter drew.
                BeanBle bean = beans.get(position);
                // The device is appended, so the list sent holds it plus any device added earlier
                // in this dialog.
                connect_beans.add(bean);
                Message msg = new Message();
                Bundle data = new Bundle();
                // BeanBle must be Parcelable for this call. The receiver reads the list by this
                // key, which the OK button also uses.
                data.putParcelableArrayList("need_connect_list", connect_beans);
                msg.what = 1;
                msg.setData(data);
                mHandler.sendMessage(msg);
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                listener.onMyClickCancel(instance);
                break;

            // Sends the same what 1 message as a row tap, but with connect_beans as it stands,
            // which is empty if no row was tapped.
            case R.id.btn_ok:
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putParcelableArrayList("need_connect_list", connect_beans);
                msg.what = 1;
                msg.setData(data);
                mHandler.sendMessage(msg);
                dismiss();
                break;
        }
    }

    /**
     * Removing pending WHAT_REFRESH messages ends the loop; otherwise refresh would keep
     * rescheduling itself after the dialog is gone.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();
        beans = null;
        bleHandler.removeMessages(WHAT_REFRESH);
    }

    class MyAdapter extends BaseAdapter
    {
        public MyAdapter()
        {
            // Copies every device in hash_beans into beans once; refresh recopies them later.
            Iterator iter = hash_beans.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                BeanBle val = (BeanBle) entry.getValue();
                beans.add(val);
            }
        }

        @Override
        public int getCount()
        {
            return beans.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a fresh row on each call, without reusing convertView, and shows only the
            // device name.
            LayoutInflater infater = LayoutInflater.from(context);
            BeanBle bean = beans.get(position);
            View view = infater.inflate(R.layout.adapter_item_ble, null);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_content.setText(bean.getName());
            return view;
        }
    }


}
