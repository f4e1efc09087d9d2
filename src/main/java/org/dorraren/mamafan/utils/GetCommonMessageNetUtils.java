/*
 * Registers the device with the server to obtain a client id, and builds base URLs for picture,
 * music and video resources. Constructing an instance immediately posts a JSON body with the
 * platform, OS release and app version name to the server's registration path. The asynchronous
 * callback stores the returned ret value in the clientId field, the ret preference and the
 * application object, so getClientId returns null until that response arrives. Each resource
 * getter returns the server address plus a fixed resource path while its static field is null, and
 * otherwise Base64-decodes the field.
 */
package org.dorraren.mamafan.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.dorraren.mamafan.MyApplication;
import org.dorraren.mamafan.domain.ClientIdEntity;

public class GetCommonMessageNetUtils {
    private static final String TAG = "GetClientIdUtils";
    /**
     * Null until the registration request succeeds; set only from the response callback.
     */
    private String clientId;
    private Activity context;
    /**
     * Static; nothing shown assigns these three, so the getters use their fixed fallback hosts.
     */
    private static String picture;
    private static String music;
    private static String video;
    /**
     * Captured at construction and sent as the version field of the registration body.
     */
    private String release = Build.VERSION.RELEASE;// 手机操作系统的版本号

    private Gson gs;
    private StringEntity stringEntity;

    public GetCommonMessageNetUtils(Activity context) {
        this.context = context;
        gs = new Gson();
        // The request starts here, so context must already be set; getVersion reads the package
        // info through it.
        getClientIdHttp();
    }

    /**
     * 拿到clientId
     *
     * @return
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * 将音乐接口经过base64的字符串进行解密
     * 获取音乐接口的头
     *
     * @return
     */
    public String getMusic() {
        if (music == null) {
            return MyApplication.getServer() + "/app-resource/resources/music/";
        }
        byte[] decode = BASE64.decode(music);
        // Decodes the bytes with the platform default charset.
        String musicSD = new String(decode);
        return musicSD;
    }

    /**
     * 将图片接口经过base64的字符串进行解密
     * 获取图片接口的头
     *
     * @return
     */
    public static String getPicture() {
        String pictureSD = null;
        if (picture != null) {
            byte[] decode = BASE64.decode(picture);
            pictureSD = new String(decode);
             Logger.i(TAG, "picture的HOST地址：" + pictureSD);
         } else {
             pictureSD = MyApplication.getServer() + "/app-resource/resources/picture/";
        }

        return pictureSD;
    }

    /**
     * 将视频接口经过base64的字符串进行解密
     * 获取视频接口的头
     *
     * @return
     */
    public String getVideo() {
        if (video == null) {
            return MyApplication.getServer() + "/app-resource/resources/video/";
        }
        byte[] decode = BASE64.decode(video);
        String videoSD = new String(decode);
        return videoSD;
    }

    /**
     * 异步post请求联网,目的是拿到clientid
     */
    private void getClientIdHttp() {

        ClientIdEntity clientIdEntity = new ClientIdEntity();
        clientIdEntity.setPid("p1001");
        clientIdEntity.setSystem("android");
        clientIdEntity.setVersion(release);
        clientIdEntity.setApp("1");
        clientIdEntity.setAppVer(getVersion());

        String bodyAsJson = gs.toJson(clientIdEntity);
        Logger.i(TAG, "请求clientId发送的json:" + bodyAsJson);

        try {
            // If encoding fails, stringEntity keeps its previous value, null on a fresh instance,
            // and the request is sent with that body.
            stringEntity = new StringEntity(bodyAsJson.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.setBodyEntity(stringEntity);
        params.setContentType("application/json");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                MyApplication.getServer() + "/taijiao/p1", params,
                new RequestCallBack<String>() {

                    // A network failure only logs; clientId stays null and nothing is retried.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Logger.i(TAG, "获取客户端ID失败!");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Logger.i(TAG, "clientid :" + arg0.result);
                        // If the body lacks "ret" or is not JSON, ret stays null and nothing is
                        // saved.
                        Integer ret = null;
                        try {
                            // ret must be a JSON integer for this cast to succeed.
                            ret = (Integer) new JSONObject(arg0.result)
                                    .get("ret");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (ret == null) {
                            Logger.i(TAG, "获取客户端ID失败!");
                            return;
                        }
                        // The id is kept as its decimal string, e.g. ret 42 becomes "42", in the
                        // field, the preference and the application object.
                        clientId = ""+ret;
                        // 保存clientId到本地应用配置
                        SPUtils.put(context, "ret", "" + ret);
                        MyApplication.getInstance().setRet(ret.toString());

                    }
                });

    }

    /**
     * @return 当前应用的版本名称
     */
    private String getVersion() {
        // On any lookup failure a fixed placeholder string is returned in place of a version name,
        // so the request still goes out.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            String version = info.versionName;
            return version;

        } catch (Exception e) {
            e.printStackTrace();
            return "没有找到对应版本号";
        }
    }

}
