/*
 * Shows a ticket information layout as a full-screen overlay with two links, each opening a fixed
 * web page through an ACTION_VIEW intent. The close button, or a touch outside the content, calls
 * dismiss(). dismiss() removes the overlay and then calls the TicketDismissListener if one was
 * given. Touches inside the content are consumed, so they do not close the popup.
 */
package jp.co.lorrovia.activity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.lorrovia.activity.R;

/**
 * チケットについての情報を表示するポップアップ部分のクラス。
 *
 */
public class TicketAboutPopup {

    private Activity activity;
    private RelativeLayout container;
    private View popupView;
    /**
     * Can be null; dismiss() checks for null before calling it.
     */
    private TicketDismissListener listener;

    /**
     * 閉じるボタン/ポップアップ外をクリックした時の処理を記すインターフェース。
     */
    public interface TicketDismissListener {
        void onDismiss();
    }

    /**
     * コンストラクタ。
     *
     * @param activity アクティビティ。
     * @param container 親となるレイアウト。
     * @param listener 閉じた際に呼び出すリスナー。
     */
    public TicketAboutPopup(Activity activity, RelativeLayout container, TicketDismissListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    /**
     * 表示する。
     */
    @SuppressLint("ClickableViewAccessibility")
    public void show(){

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.popup_ticket_about, null);

        // 閉じるボタンが押下されたら、このポップアップを閉じる。
        final View closeButton = popupView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                dismiss();
            }
        });
        // 画面のどこかを押下しても、このポップアップを閉じる。
        popupView.findViewById(R.id.popup_main_content).setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        // ポップアップの上は押下しても閉じなくするための処置。
        popupView.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                return true;
            }
        });

        //ポップアップ内のリンクをタッチ時処理追加(メール特典)
        popupView.findViewById(R.id.link_mail_benefits).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Neither link dismisses the popup, so the overlay stays in place while the page
                // opens in another app.
                Uri uri = Uri.parse("https://www.store.example/sp/ponta/tsukau/otameshi/");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        //ポップアップ内のリンクをタッチ時処理追加(Web予約)
        popupView.findViewById(R.id.link_web_reservation).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Uri uri = Uri.parse("https://www.store.example/sp/ponta/detail/calendar_yoyaku/index.html");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        //ポップアップは親ビューの上に重ねるように表示する。
        container.addView(popupView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * ポップアップを閉じる。
     */
    public void dismiss(){
        // The view is removed before the callback runs, so the listener sees the container without
        // the overlay.
        container.removeView(popupView);
        if(listener != null){
            listener.onDismiss();
        }
    }
}
