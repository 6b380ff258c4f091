/*
 * Shows a non-cancelable alert with a title, a message and an optional note in a custom themed
 * layout. newInstance packs the three strings into the arguments and onCreateDialog reads them
 * back. onAttach binds the host activity as the OK listener, which onClick calls before dismissing
 * and onDetach clears.
 */
package jp.co.lorrovia.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import jp.co.lorrovia.activity.R;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * static Fragment 生成
     *
     * @param title
     * String ダイアログのタイトル
     */
    public static AlertDialogFragment newInstance(String title, String message, String note) {
        AlertDialogFragment fd = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("note", note);
        fd.setArguments(args);
        // With cancelable off, Back and outside touches leave the dialog open, so a button click
        // through onClick is the only way it closes.
        fd.setCancelable(false);
        return fd;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnOkClickListener; otherwise attaching fails at
            // once with a ClassCastException whose message names the interface.
            listener = (OnOkClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("AlertDialogFragment.OnOkClickListenerを実装してください");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_ok:
            // The null check covers a click arriving after onDetach has cleared the listener; the
            // dialog is dismissed either way.
            if (listener != null) {
                listener.onOkClick();
            }
            dismiss();
            break;
        default:
            dismiss();
            break;

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null root because the AlertDialog supplies the parent once setView
        // attaches the view.
        View inflaterView = getActivity().getLayoutInflater().inflate(R.layout.dialog_alert_layout, null, false);
        AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ErrorDialogTheme));

        inflaterView.findViewById(R.id.button_ok).setOnClickListener(this);
        TextView titleView = (TextView) inflaterView.findViewById(R.id.title);
        TextView messageView = (TextView) inflaterView.findViewById(R.id.message);
        TextView noteView = (TextView) inflaterView.findViewById(R.id.note);

        Bundle args = getArguments();
        titleView.setText(args.getString("title"));
        messageView.setText(args.getString("message"));
        // A note that was never passed, or was passed as null, reads back as null here, and the
        // note view is then set to GONE so it takes no space.
        final String note = args.getString("note", null);
        if (note == null) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setText(note);
        }

        ab.setView(inflaterView);
        return ab.create();
    }

    /**
     * OKボタン押下時のイベントリスナー
     */
    public interface OnOkClickListener {
        public void onOkClick();
    }

    private OnOkClickListener listener = null;

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
