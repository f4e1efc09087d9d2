/*
 * Menu screen with two text entries and a back button; tapping an entry opens MinKnowActivity or
 * NewMinNoteActivity, and the back button closes this activity.
 */
package org.dorraren.mamafan.activity.moudle3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.personcenter.MinKnowActivity;
import org.dorraren.mamafan.activity.personcenter.NewMinNoteActivity;

public class MinActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_know, tv_note, tv_seller;
    private ImageButton ib_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_min);
        initView();
    }

    private void initView() {
        tv_know = (TextView) findViewById(R.id.tv_know);
        tv_note = (TextView) findViewById(R.id.tv_note);
        ib_back = (ImageButton) findViewById(R.id.ib_back);

        tv_know.setOnClickListener(this);
        tv_note.setOnClickListener(this);
        ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Each tap creates a fresh Intent; the two entries set only the target class, and the back
        // button just finishes without using the intent.
        switch (v.getId()) {
            case R.id.tv_know:
                intent.setClass(this, MinKnowActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_note:
                intent.setClass(this, NewMinNoteActivity.class);
                startActivity(intent);
                break;
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
