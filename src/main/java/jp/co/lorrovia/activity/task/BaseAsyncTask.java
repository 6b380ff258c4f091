package jp.co.lorrovia.activity.task;

import android.os.AsyncTask;

/**
 * 非同期タスクの基底クラス。
 * 画面側からの中断要求を保持し、各タスクは処理の前後でこれを確認する。
 */
public abstract class BaseAsyncTask<TParam, TProgress, TResult> extends AsyncTask<TParam, TProgress, TResult> {

	// 中断要求。
	private volatile boolean cancelRequested = false;

	/**
	 * 中断要求を設定する。
	 * @param cancelled 中断する場合はtrue
	 */
	public void setCancelled(boolean cancelled) {
		// volatile makes a value set on the UI thread visible to doInBackground on the worker
		// thread. Setting it does not interrupt the task.
		cancelRequested = cancelled;
	}

	/**
	 * 中断が要求されているか。
	 * @return 要求されていればtrue
	 */
	public boolean isCancelRequested() {
		return cancelRequested;
	}

	/**
	 * 処理が終了しているか。
	 * @return 終了していればtrue
	 */
	public boolean isFinished() {
		return getStatus() == Status.FINISHED;
	}
}
