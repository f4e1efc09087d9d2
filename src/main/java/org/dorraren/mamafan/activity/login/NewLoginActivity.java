/*
 * Runs an entry screen that registers itself in MyApplication's activity list and offers two
 * buttons. Login opens LoginActivity with the extra "one" set to "1". The right button opens
 * NewRegisterActivity.
 */
package org.dorraren.mamafan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener{

  private Button bt_login;
  private Button bt_right;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
   MyApplication appState = (MyApplication)getApplication();
   appState.addActivity(this);
   setContentView(R.layout.activity_new_logn);
   bt_login = (Button) findViewById(R.id.bt_login);
   bt_right = (Button) findViewById(R.id.bt_right);
   bt_login.setOnClickListener(this);
   bt_right.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.bt_login:
      Intent intent = new Intent(NewLoginActivity.this,LoginActivity.class);
      // The "one" extra is attached for the login screen to read.
      intent.putExtra("one", "1");
      startActivity(intent);
      break;
    case R.id.bt_right:
      startActivity(new Intent(this, NewRegisterActivity.class));
      break;

    default:
      break;
    }
    
  }

}
