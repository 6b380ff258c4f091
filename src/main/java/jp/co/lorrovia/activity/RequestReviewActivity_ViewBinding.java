/*
 * Connects a RequestReviewActivity to its views: the constructor puts the header title into the
 * activity's field and gives the accept and negative buttons debounced click listeners that call
 * onClickAccept and onClickNegative. The button views are kept so that unbind can detach their
 * listeners. unbind clears the activity reference and the header field, and may run only once.
 */
package jp.co.lorrovia.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RequestReviewActivity_ViewBinding implements Unbinder {
  private RequestReviewActivity target;

  private View acceptButton;

  private View negativeButton;

  public RequestReviewActivity_ViewBinding(final RequestReviewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if header_title is missing from the
    // layout or is not a TextView.
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_review_accept, "method 'onClickAccept'");
    acceptButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAccept();
      }
    });
    // The handler name must match the target's method exactly.
    view = Utils.findRequiredView(source, R.id.button_review_negative, "method 'onClickNegative'");
    negativeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNegative();
      }
    });
  }

  @Override
  public void unbind() {
    RequestReviewActivity target = this.target;
    // A second call to unbind throws here, because the first call set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTitle = null;

    acceptButton.setOnClickListener(null);
    acceptButton = null;
    negativeButton.setOnClickListener(null);
    negativeButton = null;
  }
}
