/*
 * Static init hook whose body is empty, so calling it has no effect.
 */
package jp.co.lorrovia.activity;

import android.content.Context;

public class StartupHelper {
  public static void init(Context context) {
  }
}
