/*
 * Lists tickets in two tabs, current and future, from data held by TicketLogic, and opens a detail
 * screen when a row is tapped. On view creation it asks UpdateDateStore whether each list is
 * stale. A stale list is requested under a sync dialog, and the callbacks dismiss it, show the
 * current tab on success and reset the stored date. showTickets swaps the segmented button images
 * and refills both the adapter and the tickets field, which onItemClick indexes by position.
 * onClose and the menu button share popupMenu, so Back closes an open about popup before leaving
 * for home.
 */
package jp.co.lorrovia.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TicketDetailActivity;
import jp.co.lorrovia.activity.ticket.view.TicketItemLayout;
import jp.co.lorrovia.activity.image.BitmapLoader;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.UpdateDateStore;
import jp.co.lorrovia.activity.searchlogic.TicketLogic;
import jp.co.lorrovia.activity.searchlogic.TicketLogic.TicketCallback;
import jp.co.lorrovia.activity.searchlogic.TicketLogic.TicketCallback.TicketResult;
import jp.co.lorrovia.activity.searchlogic.TicketLogic.TicketFutureCallback;
import jp.co.lorrovia.activity.searchlogic.TicketLogic.TicketFutureCallback.TicketFutureResult;
import jp.co.lorrovia.activity.ticket.model.TicketFuture;
import jp.co.lorrovia.activity.util.DateUtils;
import jp.co.lorrovia.activity.util.ImageCache;
import jp.co.lorrovia.activity.util.PointIcons;
import jp.co.lorrovia.activity.util.TextViewUtils;
import jp.co.lorrovia.activity.view.CloseListener;
import jp.co.lorrovia.activity.view.TicketAboutPopup;

public class TicketFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, CloseListener {

    public static TicketFragment newInstance() {
        return new TicketFragment();
    }

    /**
     * Created in onCreateView and read by showTickets and the callbacks, so none of them may run
     * before the view exists.
     */
    private TicketLogic ticketSyncManager;
    private LwsManager lwsManager;
    private UpdateDateStore updateDateStore;

    private ImageView currentTicketButton;
    private ImageView nextTicketButton;

    private ListView ticketList;

    private TicketListAdapter adapter; // リスト用
    /**
     * Starts at 0, which matches neither TAB_CURRENT nor TAB_NEXT, so the first showTickets call
     * is never skipped by its same-tab check.
     */
    private int currentTab = 0;

    private TicketAboutPopup popupMenu;

    /**
     * Holds the list last given to the adapter; onItemClick reads it by row position, so it must
     * stay in step with the adapter's contents.
     */
    private ArrayList<TicketFuture> tickets = new ArrayList<TicketFuture>();
    private boolean menuShowing = false;

    /**
     * Handles the result of requestTickets. On success it shows the current tab and resets the
     * stored ticket date through updateDateStore. Every result first hides the sync dialog, so each
     * showSyncDialog must be paired with one callback.
     */
    private TicketCallback syncListener = new TicketCallback() {
        @Override
        public void onResult(final TicketResult result) {
            // 画面を離れた後の結果は何もしない
            if (getActivity() == null) {
                return;
            }
            ((MainActivity) getActivity()).dismissDialog();
            if (result == TicketResult.RESULT_OK) {
                showTickets(TAB_CURRENT);
                currentTab = TAB_CURRENT;
                updateDateStore.resetTicketDate();
            } else if (result == TicketResult.RESULT_NG_OFFLINE) {
                ((MainActivity) getActivity()).showNetworkError();
            } else {
                ((MainActivity) getActivity()).showSystemError();
            }
        }

    };
    /**
     * Unlike syncListener it does not redraw the list on success; future tickets are read only
     * when showTickets(TAB_NEXT) runs, so a later switch to that tab picks up the new data.
     */
    private TicketFutureCallback reservationListener = new TicketFutureCallback() {
        @Override
        public void onResult(final TicketFutureResult result) {
            // 画面を離れた後の結果は何もしない
            if (getActivity() == null) {
                return;
            }
            ((MainActivity) getActivity()).dismissDialog();
            if (result == TicketFutureResult.RESULT_OK) {
                updateDateStore.resetTicketFutureDate();
            } else if (result == TicketFutureResult.RESULT_NG_OFFLINE) {
                ((MainActivity) getActivity()).showNetworkError();
            } else {
                ((MainActivity) getActivity()).showSystemError();
            }
        }
    };

    /**
     * Tab identifiers compared against currentTab; showTickets treats any value other than
     * TAB_CURRENT as the next tab.
     */
    public static final int TAB_CURRENT = 1;
    public static final int TAB_NEXT = 2;

    public TicketFragment() {
    }

    @Override
    public void onClose() {
        // Back first closes an open about popup and stays on this screen; only with no popup open
        // does it leave for HomeFragment.
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        } else {
            ((MainActivity) getActivity()).switchFragment(HomeFragment.getSharedInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        }
    }

    /**
     * タブ表示
     */
    public void showTickets(int type) {
        // A call for the tab already shown, whether from a tap or from syncListener, returns here
        // and leaves the list as it is.
        if (type == currentTab) {
            return;
        }

        tickets.clear();

        // Example: with currentTab at 1, a tap on the next button passes 2, loads the future list,
        // swaps the button images so the second segment shows as on, refills the adapter and sets
        // currentTab to 2.
        if (type == TAB_CURRENT) {
            tickets = ticketSyncManager.getTickets();
            currentTicketButton.setImageResource(R.drawable.ticket_segmentedcontrol1_btn_on);
            nextTicketButton.setImageResource(R.drawable.ticket_segmentedcontrol2_btn);
        } else {
            tickets = ticketSyncManager.getFutureTickets();
            currentTicketButton.setImageResource(R.drawable.ticket_segmentedcontrol1_btn);
            nextTicketButton.setImageResource(R.drawable.ticket_segmentedcontrol2_btn_on);
        }

        adapter.clear();
        adapter.addAll(tickets);
        ticketList.setAdapter(adapter);
        currentTab = type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_current_ticket:
            // Besides switching tabs, each tab tap logs an analytics event whose label names the
            // tab, current or later.
            showTickets(TAB_CURRENT);
            currentTab = TAB_CURRENT;
            ((MainTabActivity) getActivity()).sendEvent("otameshi_coupon", "tap_button", "current");
            break;

        case R.id.button_next_ticket:
            showTickets(TAB_NEXT);
            currentTab = TAB_NEXT;
            ((MainTabActivity) getActivity()).sendEvent("otameshi_coupon", "tap_button", "later");
            break;

        case R.id.button_header_back:
            ((MainActivity) getActivity()).switchFragment(HomeFragment.getSharedInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View tfView = inflater.inflate(R.layout.fragment_ticket, container, false);

        TextView headerTitle = (TextView) tfView.findViewById(R.id.header_title);
        headerTitle.setText(getString(R.string.title_ticket));

        // These helpers are built before any call below, since showTickets and both sync callbacks
        // read ticketSyncManager and updateDateStore.
        ticketSyncManager = new TicketLogic(getActivity());
        lwsManager = LwsManager.getInstance(getActivity());
        updateDateStore = UpdateDateStore.getInstance(getActivity());

        ImageView backButton = (ImageView) tfView.findViewById(R.id.button_header_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        ImageView menuButton = (ImageView) tfView.findViewById(R.id.button_header_menu);
        menuButton.setImageResource(R.drawable.ticket_about_btn_02);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // menuShowing stops a second tap from stacking another popup. The dismiss callback
                // clears it and the popup reference, so the menu can open again and a later Back
                // is not spent on a closed popup.
                if (menuShowing == false) {
                    menuShowing = true;
                    popupMenu = new TicketAboutPopup(getActivity(), (RelativeLayout) tfView.findViewById(R.id.main_layout), new TicketAboutPopup.TicketDismissListener() {
                        @Override
                        public void onDismiss() {
                            menuShowing = false;
                            popupMenu = null;
                        }
                    });
                    popupMenu.show();
                }
            }
        });

        currentTicketButton = (ImageView) tfView.findViewById(R.id.button_current_ticket);
        nextTicketButton = (ImageView) tfView.findViewById(R.id.button_next_ticket);
        ticketList = (ListView) tfView.findViewById(R.id.listView);
        ticketList.setOnItemClickListener(this);

        // The adapter and tab buttons must exist before showTickets runs below, because it sets
        // the button images and refills the adapter.
        adapter = new TicketListAdapter(getActivity());

        currentTicketButton.setOnClickListener(this);
        nextTicketButton.setOnClickListener(this);

        // A stale current list is fetched under a sync dialog and shown later by syncListener;
        // otherwise the stored list is shown at once.
        if (updateDateStore.isTicketStale()) {
            ((MainActivity) getActivity()).showSyncDialog(false);
            ticketSyncManager.requestTickets(syncListener);
        } else {
            showTickets(TAB_CURRENT);
        }

        // The future list is checked separately, so both requests can be pending together, each
        // with its own dialog call and its own callback.
        if (updateDateStore.isTicketFutureStale()) {
            ((MainActivity) getActivity()).showSyncDialog(false);
            ticketSyncManager.requestFutureTickets(reservationListener);
        }

        // GoogleAnalyticsのトラッキング開始
        Tracker tracker = ((LawsonApplication) getActivity().getApplication()).getTracker();
        // Sent on every view creation, so each return to this screen logs a new screen view.
        tracker.setScreenName("otameshi_coupon");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        return tfView;
    }

    /**
     * 取扱チケット一覧リストアダプタ
     */
    private class TicketListAdapter extends ArrayAdapter<TicketFuture> {

        LayoutInflater inflater;
        private String priceFormat;

        public TicketListAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
            // The price format is read once per adapter; getView fills it with the price tag and
            // the two prices, in that order.
            priceFormat = getString(R.string.ticket_price_format);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh from the layout, so the tag and reservation views start
            // in their layout state and are only ever switched to visible below.
            convertView = inflater.inflate(R.layout.fragment_ticket_list_item, parent, false);

            final TicketFuture ticket = getItem(position);

            final ImageView thumbnailImage = (ImageView) convertView.findViewById(R.id.thumbnail_image);
            final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress_image);

            TextView makerName = (TextView) convertView.findViewById(R.id.maker);
            TextView ticketName = (TextView) convertView.findViewById(R.id.name);
            TextView ticketCap = (TextView) convertView.findViewById(R.id.cap);
            TextView priceText = (TextView) convertView.findViewById(R.id.price);
            TextView pointText = (TextView) convertView.findViewById(R.id.point);
            TextView startText = (TextView) convertView.findViewById(R.id.start);

            // A cache hit sets the bitmap and hides the progress bar at once. A miss hands the
            // thumbnail key to BitmapLoader, whose callback does the same only for a non-null
            // bitmap, so a failed load leaves the progress bar showing.
            if (ImageCache.getBitmap(ticket.getThumbnail()) == null) {
                // サムネイルイメージ
                new BitmapLoader() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        super.onBitmapLoaded(bitmap);
                        if (bitmap != null) {
                            thumbnailImage.setImageBitmap(bitmap);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }.load(TicketFragment.this.getActivity(), ticket.getThumbnail());
            } else {
                thumbnailImage.setImageBitmap(ImageCache.getBitmap(ticket.getThumbnail()));
                progressBar.setVisibility(View.GONE);
            }

            makerName.setText(ticket.getMaker());
            TextViewUtils.setFittedText(ticketName, ticket.getName(), 15);
            ticketCap.setText(ticket.getCap());
            priceText.setText(String.format(priceFormat, ticket.getPriceTag(), ticket.getPrice(), ticket.getPrice2()));
            pointText.setText(ticket.getPoint());
            // The point background depends only on lwsManager, not on the ticket, so every row
            // gets the same icon.
            pointText.setBackgroundResource(PointIcons.iconForPoint(lwsManager));
            startText.setText(DateUtils.formatSlashMonthDay(ticket.getStart()));

            // 各種タグ
            ImageView tagLimit = (ImageView) convertView.findViewById(R.id.tag_limit);
            // Only limit values 1 and 2 pick a tag image and show it; any other value leaves the
            // tag as the layout inflated it.
            switch (ticket.getLimit()) {
                case 1:
                    tagLimit.setImageResource(R.drawable.ticket_tag_lawsonid);
                    tagLimit.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tagLimit.setImageResource(R.drawable.ticket_tag01);
                    tagLimit.setVisibility(View.VISIBLE);
                    break;
            }

            if (ticket.isReserved()) {
                ImageView webReservation= (ImageView) convertView.findViewById(R.id.web_reservation);
                webReservation.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 詳細画面
        TicketFuture ticket = tickets.get(position);

        TicketItemLayout layout = new TicketItemLayout();
        // Measures the tapped row's thumbnail, point and background views and binds the ticket
        // into the layout object that is passed as the DTO extra.
        layout.measureViews((ImageView) view.findViewById(R.id.thumbnail_image), (TextView) view.findViewById(R.id.point), view.findViewById(R.id.background));
        layout.bindFrom(ticket);
        layout.bindFrom(ticket);

        Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
        // The thumbnail is whatever ImageCache holds for that key at tap time, so it is null if
        // the row's load never completed.
        intent.putExtra("THUBNAIL_IMAGE", ImageCache.getBitmap(ticket.getThumbnail()));
        intent.putExtra("DTO", layout);
        // Started through the activity, so the result for request code 1000 arrives in the
        // activity's onActivityResult rather than this fragment; the zero transition turns off the
        // open animation.
        getActivity().startActivityForResult(intent, 1000);
        getActivity().overridePendingTransition(0, 0);
    }
}
