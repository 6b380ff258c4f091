/*
 * Runs the launch sequence. Each onResume starts a version check, and its listener either shows an
 * update dialog or schedules NextScreenRunner to run 300 ms later. The runner checks the network
 * and runs any pending migrations of the user settings and of the Ponta and docomo managers. On
 * its first pass, while the d-point flag is still unset, it may start an automatic login, and that
 * login's listener schedules the runner again. Once the flag is set, a run opens either the rules
 * screen or the main screen, and the splash finishes in both cases.
 */
package jp.co.lorrovia.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import jp.co.lorrovia.activity.member.MemberCardLogManager;
import jp.co.lorrovia.activity.task.LoginTask;
import jp.co.lorrovia.activity.task.LoginTask.LoginListener;
import jp.co.lorrovia.activity.task.LoginTask.LoginListener.LoginResultCode;
import jp.co.lorrovia.activity.task.VersionCheckTask;
import jp.co.lorrovia.activity.task.VersionCheckTask.Listener.Result;
import jp.co.lorrovia.activity.request.result.StoreInfo;

/**
 * スプラッシュ画面Activity.
 */
public class SplashActivity extends MainTabActivity {

  /**
   * バージョンチェックのリスナー.
   */
  private VersionCheckTask.Listener versionCheckListener = new VersionCheckTask.Listener() {

    // The checks run in this order. On success, if the latest version equals the version the user
    // skipped and the update is not forced, the app moves on. For example, skipped "2.1", latest
    // "2.1" and forceUpdate false lead to the next screen even when update is true. Otherwise,
    // update shows the dialog and no update moves on. Offline reports a network error and stops;
    // any other result reports a system error.
    @Override
    public void onResult(Result result, boolean update, boolean forceUpdate,
        String latestVersion) {
      // ダイアログ解除
      dismissDialog();

      // 通信成功時
      if (result == Result.RESULT_OK) {
        // スキップ済みのバージョンで強制更新でない場合
        if (userSettings.getAppUpdateCancelVersion().equals(latestVersion) && !forceUpdate) {
          // 次画面へ遷移する.
          scheduleNextScreen();
        }
        // 更新ありの場合
        else if (update) {
          // 更新ダイアログの表示
          showUpdateDialog(forceUpdate, latestVersion);
        }
        // 更新なしの場合
        else {
          // 次画面へ遷移する.
          scheduleNextScreen();

        }
      }
      // オフライン時
      else if (result == Result.RESULT_NG_OFFLINE) {
        // ネットワークエラーを通知する.
        showNetworkError();
      }
      // その他のエラー時
      else {
        showSystemError();
      }
    }
  };

  /**
   * 認証ログインのリスナー.
   */
  private LoginListener credentialLoginListener = new LoginListener() {

    /** ログイン結果. */
    @Override
    public void onResult(LoginResultCode result, StoreInfo loginResult) {
      // A successful login whose store info has a non-empty Ponta id selects point card type 1. A
      // failed login leaves the type as it was, and the next screen is scheduled in either case.
      if (result == LoginResultCode.RESULT_OK) {
        if (loginResult.getPontaId().length() > 0) {
          userSettings.setSelectPointCardType(1);
        }
      }

      // 次画面へ遷移する.
      scheduleNextScreen();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    // アクションバーを非表示にする.
    ActionBar actionBar = getActionBar();
    actionBar.hide();

    // ログイン済みで未暗号化の場合、暗号化する.
    if (userSettings.isLoggedIn()) {
      if (!userSettings.isUpdateVersionCode45Done()) {
        userSettings.migrateLegacyData();
        userSettings.setUpdateVersionCode45Done();
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The tab menu is disabled while the splash decides where to go. The version check restarts on
    // every resume, so coming back from the store page starts the whole sequence again.
    // THREAD_POOL_EXECUTOR runs the task in parallel instead of on the default serial executor.
    setTabMenuEnabled(false);

    // バージョンチェック実行.
    new VersionCheckTask<>(this, versionCheckListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * 次画面への遷移を予約する.
   */
  private void scheduleNextScreen() {
    // 300ms後に遷移処理を行う.
    new Handler().postDelayed(new NextScreenRunner(), 300);
  }

  /**
   * 次画面への遷移を行うRunnable.
   */
  private class NextScreenRunner implements Runnable {
    @Override
    public void run() {
      // ネットワーク接続状態を確認する.
      if (!isNetworkConnected()) {
        // ネットワークエラーを通知する.
        showNetworkError();
      } else {

        // 初期値が未設定なら設定する.
        if (!userSettings.isMigrated()) {
          // Defaults are set before the Ponta and docomo managers update, so those updates see the
          // initialised settings.
          userSettings.migrateLegacyData();
        }

        // ポイント、クーポンの状態チェック
        if (!pontaManager.isMigrated()) {
          pontaManager.migrateLegacyData();
        }

        // Each migration checks its own flag, so a repeated run, such as the one after the
        // automatic login, skips work that is already done.
        if (!docomoManager.isMigrated()) {
          docomoManager.migrateLegacyData();
        }

        // 初回処理済みかチェック.
        if (!userSettings.isUpdateVersionDPointDone()) {
          // 初回処理済みにする.
          userSettings.setUpdateVersionDPointDone();

          // ログイン済みの場合、かつ会員カードがある場合
          if (userSettings.isLoggedIn() && updateDateStore.isApiLawsonIdStale()) {
            // 自動ログイン実行.
            // The login result arrives in credentialLoginListener, which schedules the next screen
            // whatever the result.
            new LoginTask<>(SplashActivity.this, userSettings.getLwsId(), userSettings.getLwsPassword(),
                credentialLoginListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          } else {
            // Pointデータ判定
            if (pontaManager.hasPontaId()) {
              // With no login, a stored Ponta id selects point card type 1. Both branches schedule
              // the runner again, and because the d-point flag is now set, the next run takes the
              // else branch below.
              userSettings.setSelectPointCardType(1);

              // 次画面へ遷移する.
              scheduleNextScreen();
            } else {
              // 次画面へ遷移する.
              scheduleNextScreen();
            }
          }
        }
        else {
          // This is reached on the second and later runs. On a first login the rules screen opens,
          // and its button later leads to the login screen.
          if (userSettings.isFirstLogin()) {
            // 利用規約画面を表示する.
            startActivity(new Intent(SplashActivity.this, RuleActivity.class));
            finish();
          }
          else {
            // ログ送信処理
            MemberCardLogManager.getInstance(getApplicationContext()).
                                                             sendPendingSync(SplashActivity.this);
            MemberCardLogManager.getInstance(getApplicationContext()).
                                                             sendUnsentLogs(null);
            // メイン画面表示
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            // Calling finish removes the splash, so Back from the main screen does not come back
            // here.
            finish();
          }
        }
      }
    }
  }

  /**
   * アップデートダイアログを表示.
   * @param forceUpdate 強制更新
   * @param latestVersion 最新バージョン
   */
  public void showUpdateDialog(boolean forceUpdate, final String latestVersion) {
    // 既に表示済みのダイアログがあれば解除.
    dismissDialog();

    View v = getLayoutInflater().inflate(R.layout.dialog_app_update_layout, null);

    // OK opens the store listing but leaves the dialog open. When the user returns, onResume runs
    // the version check again.
    v.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Google play
        Uri uri = Uri.parse("market://details?id=jp.co.lorrovia.activity");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }
    });

    // 強制更新の場合
    if (forceUpdate) {
      TextView tvTitle = (TextView)v.findViewById(R.id.title);
      TextView tvMessage = (TextView)v.findViewById(R.id.message);

      tvTitle.setText(getString(R.string.dialog_app_force_update_title));
      tvMessage.setText(getString(R.string.dialog_app_force_update_emessage));

      // キャンセルボタンを消す
      TextView tvCancel = (TextView)v.findViewById(R.id.button_cancel);
      // With the cancel button hidden and the dialog set below to ignore Back, a forced update
      // offers no way on to the next screen.
      tvCancel.setVisibility(View.GONE);
    } else {
      // キャンセルボタンを押せるようにしておく.
      v.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // ダイアログを消す
          if (dialog != null) {
            dialog.dismiss();
          }
          // Once latestVersion is remembered, later checks skip that version unless the update
          // becomes forced.
          dialog = null;

          // 現状の最新バージョンをスキップバージョンとして覚える.
          userSettings.setAppUpdateCancelVersion(latestVersion);

          // 次画面へ遷移する.
          scheduleNextScreen();
        }
      });
    }

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setView(v);
    dialog = alertDialogBuilder.create();
    // ダイアログ外タッチ無効
    dialog.setCanceledOnTouchOutside(false);
    // 強制更新の場合、戻るボタン押下無効
    if (forceUpdate) {
      // Touches outside the dialog are ignored for both kinds of update; only a forced update also
      // ignores Back.
      dialog.setCancelable(false);
    }
    dialog.show();
  }
}
