/*
 * Serves as the entry screen for either published or followed activities, picked by the type
 * string on the launching intent. Type "1" shows the published titles and a notes row; any other
 * value shows the followed titles and a seller row. The activity row forwards the same type to
 * ActivityItemActivity.
 */
package org.dorraren.mamafan.activity.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

/**
 * 发布的活动
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private LinearLayout ll_publish;
    private TextView tv_activity;
    private TextView message_title;
    private Intent intent;
    private String type;
    private LinearLayout ll_seller;
    private LinearLayout ll_note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        init();
    }

    private void init() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ll_publish = (LinearLayout) findViewById(R.id.ll_publish);
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        message_title = (TextView) findViewById(R.id.message_title);
        ll_seller = (LinearLayout) findViewById(R.id.ll_seller);
        ll_note = (LinearLayout) findViewById(R.id.ll_note);
        ll_seller.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        ll_publish.setOnClickListener(this);
        intent = getIntent();
        // The launching intent must carry a type, because equals is called on it directly.
        type = intent.getType();
        if (type.equals("1")) {
            tv_activity.setText("发布的活动");
            message_title.setText("我的发布");
            ll_seller.setVisibility(View.GONE);
            ll_note.setVisibility(View.VISIBLE);
            // ll_note gets a click listener only in this branch, so in the other mode its clicks
            // never reach onClick.
            ll_note.setOnClickListener(this);
        } else {
            tv_activity.setText("关注的活动");
            message_title.setText("我的关注");
            ll_seller.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ll_publish:
                // This local intent shadows the field. The later cases assign to this same local,
                // because a variable declared in one case stays in scope for the rest of the
                // switch.
                Intent intent = new Intent();
                intent.setClass(context, ActivityItemActivity.class);
                // Forwards the same type string that this screen received from its own launching
                // intent.
                intent.setType(type);
                startActivity(intent);
                break;

            case R.id.ll_seller:
                intent = new Intent();
                intent.setClass(this, MinSellerActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_note:
                intent = new Intent();
                intent.setClass(this, MinPublishNoteActivity.class);
                startActivity(intent);
                break;
        }
    }
}
