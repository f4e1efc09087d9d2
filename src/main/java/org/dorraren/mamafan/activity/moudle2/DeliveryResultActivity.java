/*
 * Shows a delivery result screen: on creation it posts a p2004 request and, when the reply status
 * is "1", fills in process time, pain time, pain count and user count from the first feedback
 * record. If the reply's state is "1", it shows the already recorded delivery type and expression;
 * otherwise it shows six expression buttons. Tapping one stores its number in expression_flag and
 * opens a dialog whose three delivery-type callbacks post a p2005 feedback request and switch the
 * screen to the single chosen expression. The retry button, after confirmation, posts p2014 and
 * closes the screen on success, and outcomes are written through SPUtils keys.
 */
package org.dorraren.mamafan.activity.moudle2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonReEntity;
import org.dorraren.mamafan.domain.LoginREntity;
import org.dorraren.mamafan.domain.RetEntity;
import org.dorraren.mamafan.utils.Logger;
import org.dorraren.mamafan.utils.MyDateUtils;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.SPUtils;
import org.dorraren.mamafan.utils.TwitterRestClient;
import org.dorraren.mamafan.widget.CustomDialog;

public class DeliveryResultActivity extends BaseActivity implements View.OnClickListener, MyCustomDialogForDelivery.LeaveMeetingDialogListener {
    private static final String TAG = "DeliveryResultActivity";
        private ImageButton ib_back;
    private TextView tv_number;
    private TextView message_title;
    private MyCustomDialogForDelivery dialog;
    private TextView tv_peopleNum;
    private TextView tv_processTime;
    private TextView tv_painTime;
    private TextView tv_painNum;
    private RelativeLayout angry_btn1;
    private RelativeLayout angry_btn2;
    private RelativeLayout angry_btn3;
    private RelativeLayout angry_btn4;
    private RelativeLayout angry_btn5;
    private RelativeLayout angry_btn6;
    /**
     * Expression chosen by the user, 1 to 6 matching angry_btn1 to angry_btn6; it is read when
     * feedback is sent and read again when the feedback reply arrives.
     */
    private int expression_flag = 1;// 表情标志的默认值
    private RelativeLayout rl_show_all_expression;
    private RelativeLayout rl_one_expression;
    private ImageView iv_expression;
    /**
     * SPUtils keys written by saveDeliveryResult.
     */
    private static final String DELIVERY_RESULT = "delivery_result";
    private static final String EXPRESSION_FLAG = "expression_flag";
    private TextView tv_01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_result);
        // The request goes out before initView finds the views; setData writes to those views from
        // the response callback, which the async client posts back to the main looper, so it runs
        // after onCreate has returned.
        initData();
        initView();
        init();
    }

    private void initData() {
        http();
    }

    private void init() {

    }

    private void initView() {

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        iv_expression = (ImageView) findViewById(R.id.iv_expression);
        message_title = (TextView) findViewById(R.id.message_title);
        tv_processTime = (TextView) findViewById(R.id.tv_processTime);
        tv_painTime = (TextView) findViewById(R.id.tv_painTime);
        tv_painNum = (TextView) findViewById(R.id.tv_painNum);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_01 = (TextView) findViewById(R.id.tv_01);
        tv_peopleNum = (TextView) findViewById(R.id.tv_peopleNum);
        angry_btn1 = (RelativeLayout) findViewById(R.id.angry_btn1);
        angry_btn2 = (RelativeLayout) findViewById(R.id.angry_btn2);
        angry_btn3 = (RelativeLayout) findViewById(R.id.angry_btn3);
        angry_btn4 = (RelativeLayout) findViewById(R.id.angry_btn4);
        angry_btn5 = (RelativeLayout) findViewById(R.id.angry_btn5);
        angry_btn6 = (RelativeLayout) findViewById(R.id.angry_btn6);
        Button btn_try_aglin = (Button) findViewById(R.id.btn_try_aglin);
        rl_show_all_expression = (RelativeLayout) findViewById(R.id.rl_show_all_expression);
        rl_one_expression = (RelativeLayout) findViewById(R.id.rl_one_expression);
        message_title.setText(context.getString(R.string.delivery_result));
        ib_back.setOnClickListener(this);
        angry_btn1.setOnClickListener(this);
        angry_btn2.setOnClickListener(this);
        angry_btn3.setOnClickListener(this);
        angry_btn4.setOnClickListener(this);
        angry_btn5.setOnClickListener(this);
        angry_btn6.setOnClickListener(this);
        btn_try_aglin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initView by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_try_aglin:
                // The confirmation warns that a retry clears the existing contraction records; on
                // OK, againTest is fired and "result" is set to "0" at once, without waiting for
                // the server's answer.
                new CustomDialog(context, 2, "此操作会清掉原有的宫缩记录,是否继续", new CustomDialog.CustomDialogListener() {
                    @Override
                    public void onMyClickOK(CustomDialog instance) {
                        againTest();
                        instance.dismiss();
                        SPUtils.put(context, "result", "0");//再测一次
                    }

                    @Override
                    public void onMyClickCancel(CustomDialog instance) {
                        instance.dismiss();
                    }
                }).show();
                break;
            case R.id.angry_btn1:
                // Each expression button records its number and opens the delivery-type dialog;
                // the dialog exists only after a successful p2004 reply has run setData, so an
                // earlier tap only records the flag.
                expression_flag = 1;
                if (dialog != null) {
                    dialog.show();
                }
                break;
            case R.id.angry_btn2:
                expression_flag = 2;
                if (dialog != null) {
                    dialog.show();
                }
                break;
            case R.id.angry_btn3:
                expression_flag = 3;
                if (dialog != null) {
                    dialog.show();
                }
                break;
            case R.id.angry_btn4:
                expression_flag = 4;
                if (dialog != null) {
                    dialog.show();
                }
                break;
            case R.id.angry_btn5:
                expression_flag = 5;
                if (dialog != null) {
                    dialog.show();
                }
                break;
            case R.id.angry_btn6:
                expression_flag = 6;
                if (dialog != null) {
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Loads the result summary for this client and user; the reply is handed to setData, which
     * builds the dialog and fills the screen.
     */
    public void http() {
        StringEntity entityR = null;
        RetEntity retEntity = new RetEntity();
        retEntity.setPid("p2004");
        retEntity.setClientId(clientId);
        retEntity.setUserId(userId);

        // The JSON body carries only pid, clientId and userId, with clientId and userId inherited
        // from the base activity.
        String param = new Gson().toJson(retEntity);
        Logger.i(TAG, "activity code send 2004 json：" + param);
        try {
            // On UnsupportedEncodingException the trace is printed and entityR stays null for the
            // post below.
            entityR = new StringEntity(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(this, entityR, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response bytes are decoded with the platform default charset.
                String json = new String(responseBody);
                Logger.i(TAG, "分娩结果指数：" + json);
                setData(json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only a toast is shown; the views keep their layout defaults and
                // dialog stays null, so the expression buttons open nothing.
                MyToast.showShort(context, context.getString(R.string.unable_to_connect));
            }
        });
    }

    /**
     * Sends the chosen delivery type ("1", "2" or "3") and expression number as the pain ratio;
     * synchronized covers only building and queuing the request, not its reply.
     */
    public synchronized void feedbackPain(String type, String painRatio) {
        StringEntity entityR = null;
        RetEntity retEntity = new RetEntity();
        retEntity.setPid("p2005");
        retEntity.setClientId(clientId);
        retEntity.setUserId(userId);
        retEntity.setType(type);
        retEntity.setPainRatio(painRatio);

        String param = new Gson().toJson(retEntity);
        Logger.i(TAG, "activity code send json：" + param);
        try {
            entityR = new StringEntity(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(context, entityR, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Logger.i(TAG, "反馈：" + json);
                // The reply is read as a LoginREntity, and status "1" means the server accepted
                // the feedback.
                LoginREntity commonReEntity = gs.fromJson(json, LoginREntity.class);
                if (commonReEntity.getStatus().equals("1")) {
                    MyToast.showShort(context, "反馈成功!");
                    // Success marks the result as given ("result" = "1") and saves the delivery
                    // flag and pain level for later screens.
                    SPUtils.put(context, "isshow", "aaa");
                    SPUtils.put(context, "result", "1");
                    // expression_flag is read here when the reply arrives, not when the request
                    // was built.
                    saveInfo("true", String.valueOf(expression_flag));
                } else {
                    MyToast.showLong(context, commonReEntity.getError());
                    // A rejected feedback resets "result" to "0" and shows the server's error
                    // text.
                    SPUtils.put(context, "result", "0");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyToast.showShort(context, context.getString(R.string.unable_to_connect));
            }
        });
    }

    /**
     * Asks the server to start a new test; success closes this screen.
     */
    public synchronized void againTest() {
        StringEntity entityR = null;
        RetEntity retEntity = new RetEntity();
        retEntity.setPid("p2014");
        retEntity.setClientId(clientId);
        retEntity.setUserId(userId);

        String param = new Gson().toJson(retEntity);
        Logger.i(TAG, "again send json：" + param);
        try {
            entityR = new StringEntity(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TwitterRestClient.post(context, entityR, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                Logger.i(TAG, "反馈：" + json);
                LoginREntity commonReEntity = gs.fromJson(json, LoginREntity.class);
                if (commonReEntity.getStatus().equals("1")) {
                    // context is the hosting activity, so finishing it returns to the previous
                    // screen.
                    context.finish();
                    Logger.i(TAG, "再测一次发送成功");
                } else {
                    MyToast.showShort(context, commonReEntity.getError());
                }
                // after_first_process is removed on every successful HTTP reply, whatever its
                // status field says.
                SPUtils.remove(context, "after_first_process");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyToast.showShort(context, context.getString(R.string.unable_to_connect));
            }
        });
    }

    /**
     * Stores the feedback outcome as strings, for example saveInfo("true", "4") after expression 4
     * was chosen.
     */
    public void saveInfo(String delivery_result_flag, String painLevel) {
        SPUtils.put(context, "delivery_result_flag", delivery_result_flag);
        SPUtils.put(context, "painLevel", painLevel);
    }

    /**
     * Parses the p2004 reply; a status other than "1" only shows the server error and leaves the
     * views unchanged.
     */
    public void setData(String json) {
        CommonReEntity commonReEntity = gs.fromJson(json, CommonReEntity.class);
        String status = commonReEntity.getStatus();
        if (status.equals("1")) {
            RetEntity ret = commonReEntity.getRet();
            ArrayList<RetEntity> fmFeedbacks = ret.getFmFeedback();
            // Only the first feedback record is used, so the list must hold at least one entry.
            RetEntity fmFeedback = fmFeedbacks.get(0);

            String processTime = fmFeedback.getProcessTime();//当前产程长度
            String painTime = fmFeedback.getPainTime();//阵痛时间长度
            String painNum = fmFeedback.getPainNum();//阵痛次数
            String peopleNum = fmFeedback.getPeopleNum();// 那么多人使用了此测试
            String type = fmFeedback.getType();// 分娩方式
            // A state of "1" means feedback was already given, so the stored type and pain ratio
            // are shown instead of the selector.
            String state = ret.getState();// 为"1"时直接显示已反馈的分娩结果
            if (state != null && state.equals("1")) {
                // painRatio must be an integer string; for example "3" shows the bq3 image through
                // showDeliveryResult.
                int painRa = Integer.parseInt(fmFeedback.getPainRatio());
                showDeliveryResult(type, painRa);
            } else {
                tv_01.setText("恭喜您顺利诞下宝宝");
                rl_show_all_expression.setVisibility(View.VISIBLE);
            }
            // The dialog is built in both branches, with peopleNum passed to it.
            initDialog(peopleNum);

            // The server sends seconds; multiplying by 1000 gives milliseconds, for example "90"
            // becomes 90000 before formatting.
            int time1 = Integer.parseInt(processTime);
            tv_processTime.setText(MyDateUtils.calculatTime(time1 * 1000));

            int time2 = Integer.parseInt(painTime);
            tv_painTime.setText(MyDateUtils.calculatTime(time2 * 1000));

            tv_painNum.setText(painNum);
            // Both counters show the same user count text.
            tv_number.setText(peopleNum + "位妈妈使用此测试");
            tv_peopleNum.setText(peopleNum + "位妈妈使用此测试");
        } else {
            MyToast.showLong(context, commonReEntity.getError());
        }
    }

    /**
     * Builds the delivery-type dialog with this activity as its listener, so its buttons call
     * onClickShun, onClickShunPou and onClickPou.
     */
    private void initDialog(String peopleNum) {
        dialog = new MyCustomDialogForDelivery(context, R.style.nobackDialog, this, peopleNum);
        // Not cancelable, so the back key does not dismiss it; only a choice closes it.
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Shifts the window 170 pixels along y from the place its gravity gives it.
        lp.y = -170;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClickShun(View view) {
        // Feedback is sent, and the result is shown locally at once without waiting for the server
        // to confirm.
        feedbackPain("1", String.valueOf(expression_flag));
        dialog.dismiss();
        showDeliveryResult("1", expression_flag);
        tv_01.setText("顺产");
    }

    @Override
    public void onClickShunPou(View view) {
        feedbackPain("2", String.valueOf(expression_flag));
        dialog.dismiss();
        showDeliveryResult("2", expression_flag);
        tv_01.setText("顺转剖");
    }

    @Override
    public void onClickPou(View view) {
        feedbackPain("3", String.valueOf(expression_flag));
        dialog.dismiss();
        showDeliveryResult("3", expression_flag);
        tv_01.setText("剖宫产");
    }

    /**
     * Stores the expression and delivery result as ints under the two class keys.
     */
    private void saveDeliveryResult(int expression_flag, int delivery_result) {
        SPUtils.put(context, EXPRESSION_FLAG, expression_flag);
        SPUtils.put(context, DELIVERY_RESULT, delivery_result);
    }

    /**
     * 显示 分娩结果指数
     *
     * @param type
     */
    public void showDeliveryResult(String type, int expression_flag) {
        // A type other than "1", "2" or "3" leaves tv_01 unchanged.
        if (type.equals("1")) {
            tv_01.setText("顺产");
        } else if (type.equals("2")) {
            tv_01.setText("顺转剖");
        } else if (type.equals("3")) {
            tv_01.setText("剖宫产");
        }
        // Hides the six-button selector and shows the single chosen expression in its place.
        rl_show_all_expression.setVisibility(View.GONE);
        rl_one_expression.setVisibility(View.VISIBLE);
        // Flags 1 to 6 map to images bq1 to bq6; any other value keeps the previous image.
        if (expression_flag == 1) {
            iv_expression.setImageResource(R.drawable.bq1);
        } else if (expression_flag == 2) {
            iv_expression.setImageResource(R.drawable.bq2);
        } else if (expression_flag == 3) {
            iv_expression.setImageResource(R.drawable.bq3);
        } else if (expression_flag == 4) {
            iv_expression.setImageResource(R.drawable.bq4);
        } else if (expression_flag == 5) {
            iv_expression.setImageResource(R.drawable.bq5);
        } else if (expression_flag == 6) {
            iv_expression.setImageResource(R.drawable.bq6);
        }
    }
}
