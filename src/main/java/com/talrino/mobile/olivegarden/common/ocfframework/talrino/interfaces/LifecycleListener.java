package com.talrino.mobile.olivegarden.common.ocfframework.talrino.interfaces;

import android.content.Intent;

/*
 * These methods are based on their corresponding methods of the Android framework's Activity class.
 */
public abstract class LifecycleListener {

  /**
   * Every callback is an empty no-op, so subclasses override only the ones they need.
   */
  public void onResume() {
  }

  public void onPause() {
  }

  public void onCreate() {
  }
  
  public void onDestroy() {
  }

  public void onNewIntent(Intent intent) {
  }
  
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
