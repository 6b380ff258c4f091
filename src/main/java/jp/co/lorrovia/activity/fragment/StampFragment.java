/*
 * Shows the user's receipt stamp campaigns under the stamp tab. One shared instance is reused
 * across visits: its arguments say whether a back-to-home button appears, and onDestroyView drops
 * the view and popup each time the view is torn down. Creating the view shows a sync dialog and
 * runs ReceiptStampTask on the thread pool. The listener dismisses the dialog and then either
 * builds one collapsible card per product or shows a network or system error. onClose first closes
 * an open info popup, then returns home if the back button is visible, and otherwise finishes the
 * activity.
 */
package jp.co.lorrovia.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.StampPrivilegeActivity;
import jp.co.lorrovia.activity.data.dto.ProductDto;
import jp.co.lorrovia.activity.image.BitmapLoader;
import jp.co.lorrovia.activity.task.ReceiptStampTask;
import jp.co.lorrovia.activity.util.DateUtils;
import jp.co.lorrovia.activity.util.ImageCache;
import jp.co.lorrovia.activity.view.CloseListener;
import jp.co.lorrovia.activity.view.StampInfoPopup;

/**
 * スタンプFragment
 * フッターのスタンプタブから遷移する。
 */
public class StampFragment extends Fragment implements View.OnClickListener, CloseListener {

    /**
     * Set only while it is null and never cleared in this class, so every later call to
     * newInstanceWithBack returns the same object.
     */
    private static StampFragment sInstance = null;

    /**
     * Set in onCreateView and nulled in onDestroyView; onClose and showStamps look their views up
     * through it.
     */
    private View rootView;
    /**
     * True while the info popup is showing. It is reset on each onCreateView, so a popup lost with
     * an old view does not block the menu button.
     */
    private boolean menuOpen;
    private StampInfoPopup menuPopup;

    /**
     * On reuse, only IS_BACK is overwritten in the bundle already attached, and the next
     * onCreateView reads it. For example, newInstanceWithBack(true) followed by newInstance()
     * returns the same object with IS_BACK false, so the next view shows no back button.
     */
    public static StampFragment newInstanceWithBack(boolean isBack) {
        if (sInstance == null) {
            sInstance = new StampFragment();
            Bundle args = new Bundle();
            args.putBoolean("IS_BACK", isBack);
            sInstance.setArguments(args);
        } else {
            sInstance.getArguments().putBoolean("IS_BACK", isBack);
        }
        return sInstance;
    }

    public static StampFragment newInstance() {
        return newInstanceWithBack(false);
    }

    @Override
    public void onClose() {

        // Looked up before the branch because its visibility is the only record of whether the
        // screen was reached from home.
        final ImageView backButton = (ImageView) rootView.findViewById(R.id.button_header_back);

        // An open popup takes priority: the back press only closes it, and the screen stays.
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        } else {
            //ホームから来ている
            if (backButton.getVisibility() == View.VISIBLE) {

                //提示されたホーム画面へ遷移
                MainActivity parentActivity = ((MainActivity) getActivity());
                parentActivity.switchFragment(HomeFragment.getSharedInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            } else {
                //アプリ終了
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only reachable when onCreateView made the back button visible and attached this
            // listener, which happens when IS_BACK is true.
            case R.id.button_header_back: {

                //提示されたホーム画面へ遷移
                MainActivity parentActivity = ((MainActivity) getActivity());
                parentActivity.switchFragment(HomeFragment.getSharedInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            break;
            case R.id.button_header_menu:
                // menuOpen blocks a second popup while one is showing; the dismiss listener clears
                // it and the popup reference, so a later Back is not spent on a closed popup.
                if (!menuOpen) {
                    menuOpen = true;
                    menuPopup = new StampInfoPopup(getActivity(), (RelativeLayout) rootView
                            .findViewById(R.id.main_layout), new StampInfoPopup.DismissListener() {

                        @Override
                        public void onDismiss() {
                            menuOpen = false;
                            menuPopup = null;
                        }
                    });
                    menuPopup.show();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stamp, container, false);

        //選択されたタブのハイライト
        ((MainActivity) getActivity()).selectTab(2);

        ((TextView) rootView.findViewById(R.id.header_title)).setText(getString(R.string.title_stamp));
        //１つ前の画面に戻るボタン
        if (getArguments().getBoolean("IS_BACK", false)) {
            // The visibility set here is what onClose later checks to choose between going home
            // and finishing the activity.
            ImageView backButton = (ImageView) rootView.findViewById(R.id.button_header_back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }

        //メニューボタンを表示
        menuOpen = false;
        // The header menu button serves as the info button: its image is replaced, and taps reach
        // onClick, which opens StampInfoPopup.
        ImageView menuButton = (ImageView) rootView.findViewById(R.id.button_header_menu);
        menuButton.setImageResource(R.drawable.ticket_about_btn_02);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(this);

        //スタンプ情報取得
        ((MainActivity) getActivity()).showSyncDialog(false);
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor. The sync dialog shown just before is
        // dismissed only in loadListener, and every outcome passes through that call.
        new ReceiptStampTask<>(getActivity(), loadListener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //画面の計測
        Tracker t = ((LawsonApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("receipt_stamp");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared instance outlives its views: the old view tree and popup hold the activity,
        // so they are let go here.
        rootView = null;
        menuPopup = null;
    }

    /** スタンプ情報 取得 リスナ */
    private ReceiptStampTask.ResultListener loadListener = new ReceiptStampTask.ResultListener() {
        // Each result first dismisses the dialog and then branches. RESULT_OK builds the cards,
        // RESULT_NG_OFFLINE shows the network error, and every other code shows the system error.
        @Override
        public void onResult(ReceiptStampTask.ResultListener.ResultCode result, ArrayList<ProductDto> products) {
            // 画面を離れた後の結果は何もしない
            if (getActivity() == null) {
                return;
            }
            //ダイアログを非表示に
            ((MainActivity) getActivity()).dismissDialog();
            //取得成功
            if (result == ReceiptStampTask.ResultListener.ResultCode.RESULT_OK) {
                // The list is iterated directly, so an empty list adds no cards.
                showStamps(products);

            } else if (result == ReceiptStampTask.ResultListener.ResultCode.RESULT_NG_OFFLINE) {
                ((MainActivity) getActivity()).showNetworkError();
            }
            //その他取得失敗
            else {
                ((MainActivity) getActivity()).showSystemError();
            }
        }
    };

    /**
     * NewApi is suppressed because setBackground is only reached on Jelly Bean and later, while
     * older releases take setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    private void showStamps(final ArrayList<ProductDto> products) {
        // Cards are only ever appended here, after whatever this freshly inflated layout already
        // holds.
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.stamp_root_layout);
        for (final ProductDto product : products) {

            // Inflated with a null parent and added to the layout at the end of the loop, once all
            // of its views are filled.
            LinearLayout item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_stamp_item,
                    null);

            TextView title = (TextView) item.findViewById(R.id.kikaku_title);
            TextView grantPeriod = (TextView) item.findViewById(R.id.grant_period);
            TextView exchangePeriod = (TextView) item.findViewById(R.id.exchange_period);
            TextView giftName = (TextView) item.findViewById(R.id.gift_name);
            TextView sheetNum = (TextView) item.findViewById(R.id.stamp_sheet_num);
            TextView currentStamp = (TextView) item.findViewById(R.id.current_stamp_num);
            TextView maxStamp = (TextView) item.findViewById(R.id.max_stamp_num);
            TextView copyright = (TextView) item.findViewById(R.id.stamp_copyright);

            title.setText(product.getCampaignName());
            // Both ends of the grant period go through DateUtils.formatSlashYearDate and are
            // joined with a tilde.
            grantPeriod.setText(String.format("%s ~ %s",
                    DateUtils.formatSlashYearDate(product.getGrantStart()), DateUtils.formatSlashYearDate(product
                            .getGrantEnd())));
            // Only the exchange end date is shown, inserted into a format string from resources.
            exchangePeriod.setText(String.format(getString(R.string.stamp_exchange_text_format),
                    DateUtils.formatSlashYearDate(product.getExchangeEnd())));
            giftName.setText(product.getGiftName());
            copyright.setText(product.getCopyright());
            currentStamp.setText(String.valueOf(product.getStampNum()));
            maxStamp.setText(String.format(getString(R.string.stamp_max_stamp_num_format), product.getMaxStampNum()));

            //必要な台紙の数を算出
            int stampSheetNum = 1;
            // A sheet holds ten stamps. The loop counts the sheets and leaves stampNum as the
            // count on the last sheet. For example, 25 gives 3 sheets with 5 on the last, 20 gives
            // 2 with 10, 10 gives 1 with 10, and 0 gives 1 with 0.
            int stampNum = product.getStampNum();
            if (stampNum > 10) {
                do {
                    stampSheetNum += 1;
                    stampNum -= 10;
                } while (stampNum > 10);
            }
            sheetNum.setText(String.format(getString(R.string.stamp_sheet_num_format), stampSheetNum));

            final LinearLayout sheetBackground = (LinearLayout) item.findViewById(R.id.layout_stamp_sheet_bg);

            // The sheet background comes from ImageCache when it is present. Otherwise
            // BitmapLoader fetches it, and the callback sets it once the bitmap has loaded.
            if (ImageCache.getBitmap(product.getImageUrl()) == null) {
                new BitmapLoader() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        super.onBitmapLoaded(bitmap);
                        // setBackground exists only from Jelly Bean on, so earlier releases use
                        // setBackgroundDrawable.
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            sheetBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                        } else {
                            sheetBackground.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }
                    }
                }.load(getActivity(), product.getImageUrl());
            } else {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    sheetBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageCache
                            .getBitmap(product.getImageUrl())));
                } else {
                    sheetBackground.setBackground(new BitmapDrawable(getResources(), ImageCache
                            .getBitmap(product.getImageUrl())));
                }
            }

            // Slots stamp_image_1 to stamp_image_10 are found by resource name at run time, and
            // each gets the same stamp image. Only the first stampNum slots are switched visible,
            // with stampNum being the last-sheet remainder from above; higher slots keep the
            // visibility the layout gives them.
            for (int i = 1; i <= 10; i++) {
                final ImageView stampImage = (ImageView) item.findViewById(getResources().getIdentifier(
                        String.format("stamp_image_%d", i), "id", getActivity().getPackageName()));
                // The cache is checked per slot, so an uncached image starts a separate load for
                // each of the ten slots.
                if (ImageCache.getBitmap(product.getStampImageUrl()) == null) {
                    new BitmapLoader() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            super.onBitmapLoaded(bitmap);
                            stampImage.setImageBitmap(bitmap);
                        }
                    }.load(getActivity(), product.getStampImageUrl());
                } else {
                    stampImage.setImageBitmap(ImageCache.getBitmap(product.getStampImageUrl()));
                }
                if (i <= stampNum) {
                    stampImage.setVisibility(View.VISIBLE);
                }
            }

            Button button = (Button) item.findViewById(R.id.button_stamp_privilege);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The privilege screen opens only while a network is connected; otherwise the
                    // network error is shown.
                    if (((MainTabActivity) getActivity()).isNetworkConnected()) {
                        Intent intent = new Intent(getActivity(), StampPrivilegeActivity.class);
                        //スタンプ特典画面用URLを追加
                        intent.putExtra("URL", product.getPrivilegeUrl());
                        // Started from the activity rather than the fragment, so the result for
                        // request code 1004 goes to the activity's onActivityResult. The zero
                        // transitions switch off the opening animation.
                        getActivity().startActivityForResult(intent, 1004);
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        ((MainTabActivity) getActivity()).showNetworkError();
                    }
                }
            });

            final RelativeLayout header = (RelativeLayout) item.findViewById(R.id.stamp_header_layout);
            final LinearLayout body = (LinearLayout) item.findViewById(R.id.open_stamp_body_layout);
            final ImageView toggle = (ImageView) item.findViewById(R.id.button_toggle);
            // Each card's header toggles its own body between GONE and VISIBLE and flips the
            // toggle icon to match. This state lives only in the views, so it resets when the
            // cards are rebuilt.
            header.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (body.getVisibility() == View.VISIBLE) {
                        body.setVisibility(View.GONE);
                        toggle.setImageResource(R.drawable.open_stamp);
                    } else {
                        body.setVisibility(View.VISIBLE);
                        toggle.setImageResource(R.drawable.close_stamp);
                    }
                }
            });
            layout.addView(item);
        }
    }

}
