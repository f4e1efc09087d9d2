package org.dorraren.mamafan.activity.personcenter;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.activity.login.UserActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private TextView tv_website, tv_phone, tv_copr, tv_user, tv_version;
    private String currVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    private void init() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        tv_website = (TextView) findViewById(R.id.tv_website);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_copr = (TextView) findViewById(R.id.tv_copr);
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_version = (TextView) findViewById(R.id.tv_version);

        // tv_version gets no listener, so tapping the version label does nothing.
        ib_back.setOnClickListener(this);
        tv_website.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_copr.setOnClickListener(this);
        tv_user.setOnClickListener(this);
        //获取版本号
        //获取packagemanager的实例
        PackageManager pm = getPackageManager();
        //getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo pInfo = null;
        try {
            // Flags 0 asks for no extra package data, because only versionName is read. If the
            // lookup throws, tv_version keeps its layout text and currVersion stays null.
            pInfo = pm.getPackageInfo(getPackageName(), 0);
            currVersion = pInfo.versionName;
            // For a versionName of 1.2.0 the label reads v1.2.0.
            tv_version.setText("v" + currVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front and is given a target class only in the three navigation
        // cases; the back and phone cases leave it unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_website:
                intent.setClass(this, WebsiteActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_phone:
                showdiolag();
                break;
            case R.id.tv_copr:
                intent.setClass(this, CopyrightActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_user:
                intent.setClass(this, UserActivity.class);
                startActivity(intent);
                break;
        }
    }

    private TextView tv_cancel;
    private TextView tv_telephone;

    private void showdiolag() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.phone_dialog, null);
        // The dialog is final so the two click handlers below can dismiss it; tapping outside it
        // also closes it.
        final Dialog builder = new Dialog(this, R.style.ActionSheetDialogStyle);
        builder.setCanceledOnTouchOutside(true);
        builder.setContentView(view);
        builder.show();
        // These views are looked up in the inflated view, not the activity, because they live in
        // the dialog's layout; each opening of the dialog reassigns the tv_cancel and tv_telephone
        // fields.
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        tv_telephone = (TextView) view.findViewById(R.id.tv_telephone);
        tv_telephone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call at once instead of opening the dialer, and Android
                // allows it only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + "400-000-0000"));
                startActivity(intent);
                builder.dismiss();
            }
        });
    }
}
