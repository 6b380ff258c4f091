/*
 * Shows a full-screen overlay listing instant-win history read from the local database. show()
 * inflates the layout and wires the close handlers. It then fills the list through populateList,
 * loadHistory and InstantwinHistoryDao, switches to the alternate theme when the selected point
 * card type is 2, and only then adds the overlay to the container. HistoryAdapter builds each row
 * from one TicketQuota, showing its formatted lottery date and its point count.
 */
package jp.co.lorrovia.activity.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crash.report.CrashReporter;

import java.util.ArrayList;

import jp.co.lorrovia.activity.InstantwinActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.db.dao.InstantwinHistoryDao;
import jp.co.lorrovia.activity.ticket.model.TicketQuota;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.util.DateUtils;

/**
 * インスタントウィン履歴一覧ポップアップ。
 *
 */
public class InstantwinHistoryPopup {

    /** Activity */
    private InstantwinActivity activity;

    /** 親ビュー */
    private RelativeLayout container;

    /** 自分自身のビュー */
    private View popupView;

    /**
     * コンストラクタ。
     *
     * @param activity Activity
     * @param container 親ビュー
     */
    public InstantwinHistoryPopup(InstantwinActivity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * リストの表示設定を行う。
     *
     * @param list リスト
     */
    private void populateList(ListView list) {
        // If the DAO throws, loadHistory returns the empty list it started with, so the popup
        // opens with no rows.
        ArrayList<TicketQuota> historyList = loadHistory();
        HistoryAdapter adapter = new HistoryAdapter(activity);
        adapter.addAll(historyList);
        list.setAdapter(adapter);
    }

    /**
     * 履歴一覧を取得する。
     *
     * @return 履歴一覧
     */
    private ArrayList<TicketQuota> loadHistory() {
        DatabaseHelper helper = DatabaseHelper.getInstance(activity);
        // The database is opened on each call and closed in the finally block, whether or not the
        // query throws.
        SQLiteDatabase db = helper.getReadableDatabase();
        InstantwinHistoryDao dao = new InstantwinHistoryDao();
        ArrayList<TicketQuota> historyList = new ArrayList<TicketQuota>();
        try {
            historyList = dao.loadHistory(db);
        } catch (Exception e) {
            // The failure is reported and swallowed, so show() carries on and still displays the
            // popup.
            CrashReporter.report(e);
            e.printStackTrace();
        } finally {
            db.close();
        }
        return historyList;
    }

    /**
     * ポップアップの表示をD向けに変える。
     */
    private void applyTheme() {
        // Only the content background, the text image and the title change; the rest of the
        // inflated layout stays as it is.
        popupView.findViewById(R.id.content).setBackgroundResource(R.drawable.instantwin_history_bg_d);
        ImageView pontaImage = (ImageView) popupView.findViewById(R.id.image_txt_ponta);
        pontaImage.setImageResource(R.drawable.txt_d);
        TextView titleText = (TextView) popupView.findViewById(R.id.title);
        titleText.setText(activity.getString(R.string.title_instantwin_d));
    }

    /**
     * 表示する。
     */
    public void show() {

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.popup_instantwin_history, null);

        // 閉じるボタンが押下されたら、このポップアップを閉じる。
        View closeButton = popupView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 画面のどこかを押下しても、このポップアップを閉じる。
        popupView.findViewById(R.id.popup_main_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        // ポップアップの上は押下しても閉じなくするための処置。
        popupView.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 履歴リスト表示
        ListView list = (ListView) popupView.findViewById(R.id.list_history);
        // The database read runs synchronously on the caller's thread before the overlay is added
        // to the container.
        populateList(list);

        // D向け表示を行う。
        LwsManager lwsManager = LwsManager.getInstance(activity);
        // Card type 2 selects the alternate theme; any other value keeps the layout's default
        // look.
        if (lwsManager.getSelectPointCardType() == 2) {
            applyTheme();
        }

        // ポップアップは親ビューの上に重ねるように表示する。
        container.addView(popupView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * ポップアップを閉じる。
     */
    public void dismiss() {
        // dismiss() only removes the overlay view; the adapter and its data are left untouched.
        container.removeView(popupView);
    }

    /**
     * リストアイテムのアダプタクラス。
     */
    private class HistoryAdapter extends ArrayAdapter<TicketQuota> {

        /** インフレータ */
        LayoutInflater inflater;

        /** ポイント数の書式 */
        String pointFormat;

        /**
         * コンストラクタ。
         *
         * @param context コンテキスト
         */
        public HistoryAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout, so
            // ArrayAdapter's default view creation is never used.
            super(context, 0);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The format is read once here, and getView applies it with the row's point value as
            // its single argument.
            pointFormat = context.getString(R.string.instantwin_history_point_value_format);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // インフレート
            convertView = inflater.inflate(R.layout.popup_instantwin_history_list_item, null);

            // 当選日
            TextView dateText = (TextView) convertView.findViewById(R.id.text_lottery_date);

            // 当選結果
            TextView resultText = (TextView) convertView.findViewById(R.id.text_lottery_result);

            // アイテムを取得
            TicketQuota history = getItem(position);

            // 当選日設定
            dateText.setText(DateUtils.formatJapaneseYearDate(history.getLotteryDate()));

            // 当選結果設定
            resultText.setText(String.format(pointFormat, history.getPoint()));

            return convertView;
        }
    }
}
