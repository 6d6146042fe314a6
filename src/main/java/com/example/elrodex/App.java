/*
 * Sets up process-wide services once when the application starts: it loads the emoticon conversion
 * data, then starts ShareSDK and the push SDK.
 */
package com.example.elrodex;

import android.app.Application;

import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.elrodex.face.FaceConversionUtil;

public class App extends Application{
  /**
   * One HTTP client shared by every screen that posts through App.client, so a setting such as the
   * timeout ChangePassword sets stays in effect for later callers.
   */
  public static AsyncHttpClient client = new AsyncHttpClient();
  public static int PIC_WIDTH=800;
  @Override
  public void onCreate()
  {
    super.onCreate();
    //初始化表情转换器	
    FaceConversionUtil.getInstace().getFileText(getApplicationContext());
    //初始化ShareSDK
    ShareSDK.initSDK(getApplicationContext());
    //初始化个推
    PushManager.getInstance().initialize(getApplicationContext());
  }
}
