/*
 * Hosts two lists in one container, chat history and contacts, and switches between them with two
 * tab buttons by hiding one fragment and showing the other. initData creates or recovers both
 * fragments before initView wires the buttons, because onClick assumes both fields are non-null.
 * Only the chat history is added at start. The contact list joins the container on its first tap,
 * and after that both stay added, so switching keeps each fragment's state. The add-friend button
 * opens AddContactActivity2 and the back button closes the screen.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.ChatAllHistoryFragment;
import org.dorraren.mamafan.activity.ContactlistFragment2;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    // 第一行布局
    private LinearLayout ll_message_title_btn1;
    // 消息与联系人点击按钮
    private Button message1, contact1;
    // 添加好友，返回
    private ImageButton ib_add_friend, ib_back;
    // 聊天历史记录列表与联系人列表
    private ChatAllHistoryFragment chatHistoryFragment;
    private ContactlistFragment2 contactListFragment;
    private Button btn_taegyo, btn_knowledge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initData();
        initView();
    }

    private void initData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking fragments up by tag first reuses any that the fragment manager restored after
        // the activity was recreated, instead of stacking duplicates.
        contactListFragment = (ContactlistFragment2) fragmentManager.findFragmentByTag("contactListFragment");
        if (contactListFragment == null)
            contactListFragment = new ContactlistFragment2();
        chatHistoryFragment = (ChatAllHistoryFragment) fragmentManager.findFragmentByTag("chatHistoryFragment");
        // The chat fragment is added and shown only when it is new, because a restored one is
        // already in the container.
        if (chatHistoryFragment == null) {
            chatHistoryFragment = new ChatAllHistoryFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, chatHistoryFragment, "chatHistoryFragment");
            transaction.show(chatHistoryFragment);
            transaction.commit();
        }
    }

    private void initView() {
        ll_message_title_btn1 = (LinearLayout) findViewById(R.id.ll_message_title_btn);
        message1 = (Button) findViewById(R.id.message);
        contact1 = (Button) findViewById(R.id.contact);
        ib_add_friend = (ImageButton) findViewById(R.id.ib_add_friend);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_add_friend = (ImageButton) findViewById(R.id.ib_add_friend);
        btn_taegyo = (Button) findViewById(R.id.btn_tab_one);
        message1.setOnClickListener(this);
        contact1.setOnClickListener(this);
        ib_add_friend.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                this.finish();
                break;
            case R.id.message:
                // The pressed tab gets the press background and white text, and the other tab gets
                // the normal background and pink #FB677B text; the contact branch mirrors this.
                message1.setBackgroundResource(R.drawable.btn_message_press);
                contact1.setBackgroundResource(R.drawable.btn_contact_nor);
                message1.setTextColor(Color.parseColor("#FFFFFF"));
                contact1.setTextColor(Color.parseColor("#FB677B"));
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction1 = manager.beginTransaction();
                // isAdded guards against adding the same fragment twice, which the fragment
                // manager rejects with an exception.
                if (!chatHistoryFragment.isAdded())
                    transaction1.add(R.id.fragment_container, chatHistoryFragment, "chatHistoryFragment");
                transaction1.hide(contactListFragment);
                transaction1.show(chatHistoryFragment);
                transaction1.commit();
                break;
            case R.id.contact:
                contact1.setBackgroundResource(R.drawable.btn_contact_press);
                message1.setBackgroundResource(R.drawable.btn_message_nor);
                contact1.setBackgroundResource(R.drawable.btn_contact_press);
                message1.setTextColor(Color.parseColor("#FB677B"));
                contact1.setTextColor(Color.parseColor("#FFFFFF"));
                FragmentManager manager2 = getSupportFragmentManager();
                FragmentTransaction transaction2 = manager2.beginTransaction();
                // On the first contact tap the fragment is not yet added, so it is added, chat is
                // hidden and contacts are shown. A later message tap finds chat already added and
                // only swaps visibility.
                if (!contactListFragment.isAdded())
                    transaction2.add(R.id.fragment_container, contactListFragment, "contactListFragment");
                transaction2.hide(chatHistoryFragment);
                transaction2.show(contactListFragment);
                transaction2.commit();
                break;
            case R.id.ib_add_friend:
                Intent intent = new Intent(context, AddContactActivity2.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

}
