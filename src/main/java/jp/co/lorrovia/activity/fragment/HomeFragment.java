/*
 * Builds and refreshes the home tab: a header showing the member's point balance or a sign-up
 * prompt, a card for the first ticket, a gift card and a scrolling strip of pickup items. Data
 * that UpdateDateStore reports as stale is fetched through a queue of HomeTask values, which
 * processNextTask drains one request at a time, each loader's callback starting the next. Fresh
 * data is drawn straight from local stores. onCreateView queues the ticket and pickup loads,
 * onResume adds the point load through updateHeader and starts the chain, and onPause cancels and
 * drops the queue. When the queue empties, the sync dialog closes and the screen shows either a
 * system error or the first-run tutorial.
 */
package jp.co.lorrovia.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import jp.co.lorrovia.activity.GiftActivity;
import jp.co.lorrovia.activity.InstantwinActivity;
import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.LawsonIdRegisterActivity;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.PickupActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TutorialActivity;
import jp.co.lorrovia.activity.image.BitmapLoader;
import jp.co.lorrovia.activity.ticket.model.TicketFuture;
import jp.co.lorrovia.activity.ticket.model.TicketSummary;
import jp.co.lorrovia.activity.searchlogic.PickupLogic;
import jp.co.lorrovia.activity.searchlogic.TicketLogic;
import jp.co.lorrovia.activity.task.PointFetchTask;
import jp.co.lorrovia.activity.task.TimeSyncTask;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.PointFacade;
import jp.co.lorrovia.activity.member.PontaManager;
import jp.co.lorrovia.activity.member.UpdateDateStore;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.DateUtils;
import jp.co.lorrovia.activity.util.ImageCache;
import jp.co.lorrovia.activity.util.PointIcons;
import jp.co.lorrovia.activity.util.TextViewUtils;
import jp.co.lorrovia.activity.view.CloseListener;
import jp.co.lorrovia.activity.view.HomeScrollView;
import jp.co.lorrovia.activity.view.TicketAboutPopup;

/**
 * Serves as the click listener for the header, point, stamp and ticket-about buttons, and as the
 * CloseListener whose onClose either closes the ticket popup or finishes the activity.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, CloseListener
{
    /**
     * Remote loads the screen can queue; the order in which they are added to pendingTasks is the
     * order in which they run.
     */
    private enum HomeTask
    {
        PONTA_POINT, TICKET, PICKUP_MENU
    };

    /**
     * Shared by every caller of getInstance and kept across view rebuilds, so each onCreateView
     * looks up its view fields and stores again.
     */
    private static HomeFragment instance = null;
    private LayoutInflater layoutInflater;
    private View rootView;
    private TicketLogic ticketLoader;
    private PickupLogic pickupLoader;
    /**
     * Most recent point fetch, kept so onPause can cancel it; null until the first fetch.
     */
    private PointFetchTask pointLoader;
    private TextView pointText;
    private TextView updateDateText;
    private HomeScrollView scrollView;
    private PontaManager memberStore;
    private UpdateDateStore updateDateStore;
    private LwsManager loginStore;
    /**
     * Horizontal offset of the pickup strip, 0 until the first onStop saves it.
     */
    private int scrollPosition = 0;
    /**
     * Non-null while the about popup is open; onClose uses it to choose between closing the popup
     * and finishing the activity.
     */
    private TicketAboutPopup ticketAboutPopup;
    private ImageView headerButton;
    private boolean tutorialShown = false;
    /**
     * Non-null only after showInstantwinStar has started the star animation; onPause and onResume
     * both stop it and clear this field.
     */
    private Animation starAnimation = null;
    private ImageView instantwinHint;

    /**
     * Returns the cached fragment, creating one on first use or whenever isNew is true; a new one
     * replaces the cached one, so later getSharedInstance calls return it.
     */
    public static HomeFragment getInstance(boolean isNew)
    {
        if (instance == null || isNew)
        {
            instance = new HomeFragment();
        }
        return instance;
    }

    /**
     * Never replaces an existing instance; it creates one only when none exists yet.
     */
    public static HomeFragment getSharedInstance()
    {
        return getInstance(false);
    }

    /**
     * Handles the TICKET step. On success it redraws the ticket card from the loader's stored
     * data, marks tickets as fresh and moves on. An offline result shows the network error and
     * does not call processNextTask, so the chain stops with later tasks still queued. Any other
     * result sets loadFailed but still continues, so the remaining loads run before the single
     * error is shown.
     */
    private TicketLogic.TicketCallback ticketListener = new TicketLogic.TicketCallback()
    {
        @Override
        public void onResult(TicketResult result)
        {
            // 画面を離れた後の結果は何もしない
            if (getActivity() == null)
            {
                return;
            }
            if (result == TicketResult.RESULT_OK)
            {
                setupTicketCard();
                updateDateStore.resetTicketDate();

                processNextTask();
            }
            else if (result == TicketResult.RESULT_NG_OFFLINE)
            {
                ((MainActivity) getActivity()).showNetworkError();
            }
            else
            {
                loadFailed = true;
                processNextTask();
            }
        }
    };

    /**
     * Follows the same rules as ticketListener for the PICKUP_MENU step; on success the fetched
     * items are added to the pickup layout.
     */
    private PickupLogic.PickupListener pickupListener = new PickupLogic.PickupListener()
    {
        @Override
        public void onResult(PickupResult result)
        {
            // 画面を離れた後の結果は何もしない
            if (getActivity() == null)
            {
                return;
            }
            if (result == PickupResult.RESULT_OK ){
                addPickupItems(rootView, layoutInflater);
                updateDateStore.resetPickupDate();
                processNextTask();
            }
            else if (result == PickupResult.RESULT_NG_OFFLINE)
            {
                ((MainActivity)getActivity()).showNetworkError();
            }
            else
            {
                loadFailed = true;
                processNextTask();
            }
        }
    };

    /**
     * Serves both the queued PONTA_POINT step and the refresh button. In both cases the closing
     * processNextTask call is what dismisses the sync dialog shown by loadPoint, once the queue is
     * empty.
     */
    private PointFetchTask.PointListener pointListener = new PointFetchTask.PointListener()
    {
        @Override
        public void onResult(PointFetchTask.PointListener.PointResultCode result, String point, String updateDate)
        {
            // A RESULT_OK with a null point goes to the failure branch, as any other error does.
            if (result == PointFetchTask.PointListener.PointResultCode.RESULT_OK && point != null)
            {
                PointFacade pointFacade = new PointFacade(getActivity());
                pointText.setText(point);
                updateDateText.setText(DateUtils.formatJapaneseTime(updateDate));

                // The point, its update date and the fresh mark are all stored, so updateHeader
                // can show them without a refetch until the date store reports them stale again.
                pointFacade.savePoints(point);
                memberStore.setPointUpdateDate(updateDate);
                updateDateStore.resetPontaPointDate();
                processNextTask();
            }
            else if (result == PointFetchTask.PointListener.PointResultCode.RESULT_NG_OFFLINE)
            {
                ((MainActivity) getActivity()).showNetworkError();
            }
            else
            {
                loadFailed = true;
                // "-" is written to both the view and the card type's point store, so the placeholder
                // also stands in as the stored point until the next successful fetch.
                pointText.setText("-");
                new PointFacade(getActivity()).savePoints("-");
                processNextTask();
            }
        }
    };

    /**
     * Answers the TimeSyncTask started for a pickup item whose count is 1; the URL to open arrives
     * with the result, not from the item. The dialog is dismissed before any branch runs, so
     * errors appear without it.
     */
    private TimeSyncTask.Listener pickupMenuListener = new TimeSyncTask.Listener()
    {
        @Override
        public void onResult(Result result, String url)
        {
            // 画面を離れた後の結果は何もしない
            if (getActivity() == null)
            {
                return;
            }
            ((MainActivity) getActivity()).dismissDialog();

            if (result == Result.RESULT_OK)
            {
                Intent intent = new Intent(getActivity(), PickupActivity.class);
                // IS_COUPON is set only on this path, never for ordinary pickup items opened from
                // their stored URL.
                intent.putExtra("URL", url);
                intent.putExtra("IS_COUPON", true);
                // Started from the activity, so the result for request code 1003 goes to the
                // activity's onActivityResult, not to this fragment; overridePendingTransition(0,
                // 0) turns off the transition animation.
                getActivity().startActivityForResult(intent, 1003);
                getActivity().overridePendingTransition(0, 0);
            }
            else if (result == Result.RESULT_NG_OFFLINE)
            {
                ((MainActivity) getActivity()).showNetworkError();
            }
            else
            {
                ((MainActivity) getActivity()).showSystemError();
            }
        }
    };

    /**
     * Queue of loads not yet started; processNextTask takes from the front. onCreateView adds
     * TICKET, then PICKUP_MENU, and updateHeader appends PONTA_POINT, so a cold start with all
     * three stale runs TICKET, PICKUP_MENU, PONTA_POINT.
     */
    private ArrayList<HomeTask> pendingTasks = new ArrayList<HomeTask>();
    /**
     * Ticket and pickup loads still queued when onPause ran; onResume queues them again.
     */
    private ArrayList<HomeTask> droppedTasks = new ArrayList<HomeTask>();
    /**
     * Set by any failure other than offline; read and reset only when the queue empties, so one
     * system error covers every failed load in a run.
     */
    private boolean loadFailed = false;

    /**
     * Appends one row for each pickup item in PickupLogic's local data to pickup_layout; rows
     * already in the layout are kept.
     */
    private void addPickupItems(View view, LayoutInflater inflater)
    {
        // Read once for the whole loop, so every item is filtered by the same login state.
        final boolean isLoggedIn = LwsManager.getInstance(getActivity()).isLoggedIn();

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.pickup_layout);
        ArrayList<TicketSummary> pickup = pickupLoader.loadPickups();

        // With an empty list, neither view is touched and both keep the visibility they already
        // had.
        if (pickup.size() != 0)
        {
            scrollView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_pickup_menu_not_found).setVisibility(View.GONE);
        }

        for (final TicketSummary item : pickup)
        {
            // Items with count 1 open through the TimeSyncTask flow below, and users who are not
            // logged in do not see them.
            if (!isLoggedIn && item.getCount() == 1)
            {
                continue;
            }
            LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.parts_pickup_item, null);

            final ImageView image = (ImageView) itemLayout.findViewById(R.id.pickup_image);
            final ProgressBar progress = (ProgressBar) itemLayout.findViewById(R.id.progress_pickup);
            TextView text = (TextView) itemLayout.findViewById(R.id.pickup_text);

            // With no image URL, the spinner is hidden and the image view stays empty.
            if (item.getImage() == null || item.getImage().equals(""))
            {
                progress.setVisibility(View.GONE); 
            }
            else if (ImageCache.getBitmap(item.getImage()) == null)
            {
                BitmapLoader loader = new BitmapLoader()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap)
                    {
                        super.onBitmapLoaded(bitmap);

                        if (bitmap != null)
                        {
                            image.setImageBitmap(bitmap);
                            progress.setVisibility(View.GONE);
                        }
                    }
                };
                loader.load(getActivity(), item.getImage());
            }
            else
            {
                // A cached bitmap is drawn at once, with no loader.
                image.setImageBitmap(ImageCache.getBitmap(item.getImage()));
                progress.setVisibility(View.GONE);
            }

            TextViewUtils.setWrappedText(text, item.getName());

            itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((MainTabActivity) getActivity()).sendEvent("home", "tap_title", "pickup_menu");
                    // Count 1 items fetch their URL with a TimeSyncTask on the thread pool, and
                    // pickupMenuListener opens the page. Other items open their stored URL after a
                    // network check. An empty URL means the tap only sends the analytics event.
                    if (item.getCount() == 1)
                    {
                        ((MainActivity) getActivity()).showSyncDialog(false);
                        new TimeSyncTask<>(getActivity(), pickupMenuListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if (item.getUrl().length() != 0)
                    {
                        if (((MainTabActivity) getActivity()).isNetworkConnected())
                        {
                            Intent intent = new Intent(getActivity(), PickupActivity.class);
                            intent.putExtra("URL", item.getUrl());
                            getActivity().startActivityForResult(intent, 1003);
                            getActivity().overridePendingTransition(0, 0);
                        }
                        else
                        {
                            ((MainTabActivity) getActivity()).showNetworkError();
                        }
                    }
                }
            });

            layout.addView(itemLayout);
        }
        // Reapplies the offset that onStop saved from getCurrentScrollX; a saved 0 is left alone.
        if (scrollPosition != 0)
        {
            scrollView.scrollToPosition(scrollPosition, 0);
        }
    }

    /**
     * Picks the member header or the sign-up header by the selected card type and queues a point
     * fetch when the stored point is stale. It then calls processNextTask, which starts the whole
     * queued chain; onResume relies on this call to begin loading.
     */
    private void updateHeader()
    {
        LinearLayout authenticatedLayout = (LinearLayout) rootView.findViewById(R.id.authenticated_layout);
        LinearLayout unauthenticatedLayout = (LinearLayout) rootView.findViewById(R.id.unauthenticated_layout);
        ImageView stampImage = (ImageView) rootView.findViewById(R.id.image_stamp);

        // Card type 2 gets its own stamp image and point colours, then shares card type 1's layout
        // and logic. Any other value, including 0, shows the unauthenticated header.
        switch (loginStore.getSelectPointCardType())
        {
            case 2:
                stampImage.setImageResource(R.drawable.stamp_text_home_docomo);
                pointText.setBackgroundResource(R.drawable.point_btn_home_docomo);
                pointText.setTextColor(ContextCompat.getColor(getActivity(), R.color.home_text_point_docomo));
                // falls through: docomo members share the authenticated layout
            case 1:
                authenticatedLayout.setVisibility(View.VISIBLE);
                unauthenticatedLayout.setVisibility(View.GONE);

                // A stale point is fetched after any queued ticket and pickup loads; otherwise the
                // saved point and its date are shown at once.
                if (updateDateStore.isPontaPointStale())
                {
                    pendingTasks.add(HomeTask.PONTA_POINT);
                }
                else
                {
                    PointFacade pointFacade = new PointFacade(getActivity());
                    pointText.setText(pointFacade.getPoints());
                    updateDateText.setText(DateUtils.formatJapaneseTime(memberStore.getPointUpdateDate()));
                }
                rootView.findViewById(R.id.button_point_refresh).setOnClickListener(this);
                rootView.findViewById(R.id.button_stamp).setOnClickListener(this);
                break;
            default:
                authenticatedLayout.setVisibility(View.GONE);
                unauthenticatedLayout.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.button_register_ponta_card).setOnClickListener(this);
                rootView.findViewById(R.id.unauth_stamp_btn).setOnClickListener(this);

                // Shown only when logged in, the case in which button_register_ponta_card opens a
                // browser page instead of registration.
                if (loginStore.isLoggedIn())
                {
                    rootView.findViewById(R.id.point_web_browser_icon).setVisibility(View.VISIBLE);
                }

                break;
        }
        processNextTask();
    }

    /**
     * On a close request, an open ticket-about popup is dismissed first; with no popup open, the
     * hosting activity finishes.
     */
    @Override
    public void onClose()
    {
        if (ticketAboutPopup != null)
        {
            ticketAboutPopup.dismiss();
            // Cleared so that the next close finishes the activity.
            ticketAboutPopup = null;
        }
        else
        {
            getActivity().finish();
        }
    }

    /**
     * Heights are read inside a global layout listener because views report 0 before layout; the
     * listener removes itself on its first pass. tutorialShown keeps a later resume from starting
     * the tutorial again.
     */
    private void showTutorial()
    {
        // Does nothing once TutorialActivity reports the tutorial as finished.
        if ( ! TutorialActivity.isTutorialFinished(getActivity()))
        {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if ( ! tutorialShown)
                    {
                        tutorialShown = true;
                        Intent intent = new Intent(getActivity(), TutorialActivity.class);

                        int headerLayoutHeight, ticketLayoutHeight, pickupLayoutHeight;

                        // Card type 0 measures the unauthenticated header and any other type the
                        // authenticated one, then header_layout is added; for example, 300 + 120
                        // sends HEADER_LAYOUT_HEIGHT 420.
                        if (loginStore.getSelectPointCardType() != 0)
                        {
                            headerLayoutHeight = rootView.findViewById(R.id.authenticated_layout).getHeight();
                        }
                        else
                        {
                            headerLayoutHeight = rootView.findViewById(R.id.unauthenticated_layout).getHeight();
                        }
                        headerLayoutHeight += rootView.findViewById(R.id.header_layout).getHeight();
                        intent.putExtra("HEADER_LAYOUT_HEIGHT", headerLayoutHeight);
                        ticketLayoutHeight = rootView.findViewById(R.id.ticket_root_layout).getHeight();
                        intent.putExtra("TICKET_LAYOUT_HEIGHT", ticketLayoutHeight);
                        pickupLayoutHeight = rootView.findViewById(R.id.pickup_root_layout).getHeight();
                        intent.putExtra("PICKUP_LAYOUT_HEIGHT", pickupLayoutHeight);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                        // The header button and hint are hidden while the tutorial runs; onResume
                        // makes the header button visible again.
                        headerButton.setVisibility(View.GONE);
                        instantwinHint.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Dispatches, by view id, the buttons registered in updateHeader and onCreateView; unknown ids
     * do nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.button_register_ponta_card:
                ((MainTabActivity) getActivity()).sendEvent("home", "tap_message", "ponta_link");
                // Logged-in users get the point status page in an external browser.
                // setPendingSync is set first so the login runs again when the app comes back
                // to MainActivity.
                if (loginStore.isLoggedIn())
                {
                    ((MainActivity)getActivity()).setPendingSync(true);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://id.store.example/pn/pointstatus/pointview/")));
                }
                else
                {
                    getActivity().startActivity(new Intent(getActivity(), LawsonIdRegisterActivity.class));
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case R.id.button_home_header:
                // A non-zero card type opens the instant-win screen with request code 1002 when
                // online; type 0 sends the user to the login fragment instead.
                if (loginStore.getSelectPointCardType() != 0)
                {
                    if (((MainTabActivity) getActivity()).isNetworkConnected())
                    {
                        getActivity().startActivityForResult(new Intent(getActivity(), InstantwinActivity.class), 1002);
                        getActivity().overridePendingTransition(0, 0);
                    }
                    else
                    {
                        ((MainTabActivity) getActivity()).showNetworkError();
                    }
                }
                else
                {
                    ((MainTabActivity) getActivity()).sendEvent("home", "tap_message", "login");
                    ((MainActivity) getActivity()).showFragment(LoginFragment.newInstance(getString(R.string.title_setting_lawson_id), false));
                }
                break;
            case R.id.button_point_refresh:
                // A manual refresh bypasses the queue; see pointListener for how its dialog is
                // closed.
                loadPoint();
                break;
            case R.id.button_stamp:
                ((MainActivity) getActivity()).showFragment(StampFragment.newInstanceWithBack(true));
                break;
            case R.id.unauth_stamp_btn:
                // Users without a linked card are sent to one of two promotions, chosen by login
                // state.
                if (loginStore.isLoggedIn())
                {
                    ((MainActivity) getActivity()).showPontaPromotion();
                }
                else
                {
                    ((MainActivity) getActivity()).showSpecialRegistPromotion();
                }
                break;
            case R.id.button_ticket_about:
                // The popup is attached to main_layout and kept in ticketAboutPopup, so onClose
                // can dismiss it.
                ticketAboutPopup = new TicketAboutPopup(getActivity(), (RelativeLayout)rootView.findViewById(R.id.main_layout), new TicketAboutPopup.TicketDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        // Closed from the popup itself: Back then finishes at once
                        ticketAboutPopup = null;
                    }
                });
                ticketAboutPopup.show();

                break;
            default:
                break;
        }
    }

    /**
     * Builds the view and draws whatever data is fresh from local stores. Stale ticket and pickup
     * data is only queued here, because loading starts later from onResume through updateHeader.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Kept for the addPickupItems call that pickupListener makes after this method has
        // returned.
        layoutInflater = inflater;

        ((MainActivity) getActivity()).selectTab(1);

        scrollView = (HomeScrollView) rootView.findViewById(R.id.pickup_scrollView);
        pointText = (TextView) rootView.findViewById(R.id.point_card_point);
        headerButton = (ImageView) rootView.findViewById(R.id.button_home_header);
        instantwinHint = (ImageView) rootView.findViewById(R.id.instantwin_hint);
        updateDateText = (TextView) rootView.findViewById(R.id.text_point_update_date);
        rootView.findViewById(R.id.button_ticket_about).setOnClickListener(this);
        ticketLoader = new TicketLogic(getActivity());
        pickupLoader = new PickupLogic(getActivity());
        memberStore = PontaManager.getInstance(getActivity());
        updateDateStore = UpdateDateStore.getInstance(getActivity());
        loginStore = LwsManager.getInstance(getActivity());

        // Stale tickets are queued; fresh ones are drawn now from TicketLogic's local data.
        if (updateDateStore.isTicketStale())
        {
            pendingTasks.add(HomeTask.TICKET);
        }
        else
        {
            setupTicketCard();
        }

        // The gift card needs no loading; only the card type selects its images.
        setupGiftCard();

        if (updateDateStore.isPickupStale())
        {
            pendingTasks.add(HomeTask.PICKUP_MENU);
        }
        else
        {
            addPickupItems(rootView, layoutInflater);
        }

        headerButton.setOnClickListener(this);

        // The screen view is sent once per view creation, not on each resume.
        Tracker tracker = ((LawsonApplication)getActivity().getApplication()).getTracker();

        // A non-empty encrypted id is sent as the user id and dimension 1, with the card-type
        // status as dimension 2 and a WebView user agent as dimension 3. A user who is not logged
        // in gets an empty dimension 1 and the no-login status. A logged-in user without an id
        // gets a bare screen view.
        if (loginStore.getEncryptedLidSys().length() != 0)
        {
            // ログイン済みの場合
            String loginStatus = getString(R.string.ga_login_status_normal);
            // Card types 1 and 2 pick their own status string; other types keep the normal one.
            switch (loginStore.getSelectPointCardType())
            {
                case 1:
                    loginStatus = getString(R.string.ga_login_status_has_pontaid);
                    break;
                case 2:
                    loginStatus = getString(R.string.ga_login_status_has_docomoid);
                    break;
                default:
                    break;
            }

            tracker.set("&uid", loginStore.getEncryptedLidSys());
            tracker.setScreenName("home");
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, loginStore.getEncryptedLidSys())
                    .setCustomDimension(2, loginStatus)
                    .setCustomDimension(3, new WebView(getActivity()).getSettings().getUserAgentString())
                    .build());
        }
        else if (!loginStore.isLoggedIn())
        {
            tracker.setScreenName("home");
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(1, "")
                    .setCustomDimension(2, getString(R.string.ga_login_status_nologin))
                    .build());
        }
        else
        {
            tracker.setScreenName("home");
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());
        }

        return rootView;
    }

    /**
     * Cancels an in-flight point fetch and drops the queued loads, so callbacks do not chain more
     * requests after the screen is left. onResume queues the dropped loads again.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (pointLoader != null)
        {
            // Only the point fetch is cancelled here; the ticket and pickup callbacks instead
            // return early once getActivity() is null.
            pointLoader.setCancelled(true);
        }
        // Replaced rather than cleared; onResume queues the dropped ticket and pickup loads again,
        // and updateHeader the point fetch.
        pendingTasks.remove(HomeTask.PONTA_POINT);
        droppedTasks = pendingTasks;
        pendingTasks = new ArrayList<HomeTask>();

        if (starAnimation != null)
        {
            // Stops further repeats of the star animation and drops the reference.
            starAnimation.setRepeatCount(0);
            starAnimation = null;
        }
    }

    /**
     * Shows the sync dialog and runs a new PointFetchTask on the thread pool; each call replaces
     * pointLoader, so onPause cancels only the latest fetch.
     */
    private void loadPoint()
    {
        ((MainActivity) getActivity()).showSyncDialog(false);
        pointLoader = new PointFetchTask<>(getActivity(), pointListener);
        pointLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Styles the gift card for card type 2 or for every other type, and makes a tap open
     * GiftActivity with request code 1005.
     */
    private void setupGiftCard()
    {
        ImageView headerImage = (ImageView) rootView.findViewById(R.id.image_gift_header);
        ImageView itemImage = (ImageView) rootView.findViewById(R.id.gift_item_image);
        LinearLayout footerLayout = (LinearLayout) rootView.findViewById(R.id.gift_footer_layout);
        TextView giftDescription = (TextView) rootView.findViewById(R.id.gift_description);

        switch (loginStore.getSelectPointCardType())
        {
            case 2:
                headerImage.setImageResource(R.drawable.giftko_home_docomo);
                itemImage.setImageResource(R.drawable.gift_image_d);
                giftDescription.setText(getString(R.string.home_gift_message_docomo));
                footerLayout.setBackgroundResource(R.drawable.giftko_item_home_docomo);
                break;
            // The default branch leaves gift_description as inflated.
            default:
                headerImage.setImageResource(R.drawable.socialgift_home_ponta);
                itemImage.setImageResource(R.drawable.gift_image);
                footerLayout.setBackgroundResource(R.drawable.socialgift_item_home_ponta);
                break;
        }

        rootView.findViewById(R.id.gift_card_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The card type is read again at tap time, so the URL follows the current
                // selection even if the styling was set earlier.
                String url = (loginStore.getSelectPointCardType() == 2 ? "https://giftcard.example/store_gift/" : "https://www.store.example/sp/service/gift/lsg/");
                ((MainTabActivity) getActivity()).sendEvent("home", "tap_title", "gift");

                if (((MainTabActivity) getActivity()).isNetworkConnected())
                {
                    Intent intent = new Intent(getActivity(), GiftActivity.class);
                    intent.putExtra("URL", url);
                    getActivity().startActivityForResult(intent, 1005);
                    getActivity().overridePendingTransition(0, 0);
                }
                else
                {
                    ((MainTabActivity) getActivity()).showNetworkError();
                }
            }
        });
    }

    /**
     * Draws the first ticket from TicketLogic's stored data; a tap anywhere on the card opens the
     * full ticket fragment.
     */
    private void setupTicketCard()
    {
        LinearLayout ticketCard = (LinearLayout) rootView.findViewById(R.id.ticket_card_layout);
        final TicketFuture ticket = ticketLoader.getFirstTicket();
        final ImageView ticketImage = (ImageView) rootView.findViewById(R.id.recommend_item_image);
        final ProgressBar imageProgress = (ProgressBar) rootView.findViewById(R.id.progress_image);
        TextView ticketPoint = (TextView) rootView.findViewById(R.id.ticket_point);
        TextView ticketMaker = (TextView) rootView.findViewById(R.id.maker);
        TextView ticketName = (TextView) rootView.findViewById(R.id.name);
        TextView ticketNotFound = (TextView) rootView.findViewById(R.id.error_ticket_not_found);
        ticketCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) getActivity()).showFragment(TicketFragment.newInstance());
            }
        });

        // With no ticket, only the not-found message shows, and the image view gets no bitmap.
        if (ticket == null)
        {
            ticketNotFound.setVisibility(View.VISIBLE);
            imageProgress.setVisibility(View.GONE);
            ticketPoint.setVisibility(View.GONE);
            ticketMaker.setVisibility(View.GONE);
            ticketName.setVisibility(View.GONE);
        }
        else
        {
            ticketPoint.setText(ticket.getPoint());
            // The point badge comes from PointIcons for the member's card type.
            ticketPoint.setBackgroundResource(PointIcons.iconForPoint(loginStore));
            // The maker is shortened by abbreviate with 11, and the name is fitted with 15, within
            // those helpers' limits.
            ticketMaker.setText(TextViewUtils.abbreviate(ticket.getMaker(), 11));
            TextViewUtils.setFittedText(ticketName, ticket.getName(), 15);

            ImageView tagLimit = (ImageView) rootView.findViewById(R.id.tag_limit);
            // Limits 1 and 2 show their tags; other values leave tag_limit as inflated, as a
            // ticket that is not reserved leaves web_reservation.
            switch (ticket.getLimit())
            {
                case 1:
                    tagLimit.setImageResource(R.drawable.ticket_tag_lawsonid);
                    tagLimit.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    tagLimit.setImageResource(R.drawable.ticket_tag01);
                    tagLimit.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            if (ticket.isReserved())
            {
                ImageView reserved = (ImageView)rootView.findViewById(R.id.web_reservation);
                reserved.setVisibility(View.VISIBLE);
            }

            // Uses the same cache-or-load pattern as the pickup rows; a null bitmap leaves the
            // spinner visible.
            if (ImageCache.getBitmap(ticket.getThumbnail()) == null)
            {
                BitmapLoader loader = new BitmapLoader()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap)
                    {
                        super.onBitmapLoaded(bitmap);

                        if (bitmap != null)
                        {
                            ticketImage.setImageBitmap(bitmap);
                            imageProgress.setVisibility(View.GONE);
                        }
                    }
                };
                loader.load(getActivity(), ticket.getThumbnail());
            }
            else
            {
                ticketImage.setImageBitmap(ImageCache.getBitmap(ticket.getThumbnail()));
                imageProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the front task and removes it; the started loader's callback calls back here, so the
     * queue drains one request at a time. With an empty queue it closes the dialog, then shows one
     * system error if any load in the run failed, or else tries the tutorial.
     */
    private void processNextTask()
    {
        if (pendingTasks.size() != 0)
        {
            // プログレスバー表示
            ((MainActivity) getActivity()).showSyncDialog(false);

            switch (pendingTasks.get(0))
            {
                case PONTA_POINT:
                    AppLog.logDebug("PontaポイントをAPIから取得");
                    loadPoint();
                    break;
                case TICKET:
                    AppLog.logDebug("お試し引換券をサーバから取得");
                    ticketLoader.requestTickets(ticketListener);
                    break;
                case PICKUP_MENU:
                    AppLog.logDebug("ピックアップメニューをサーバから取得");
                    pickupLoader.refresh(pickupListener);
                    break;
                default:
                    break;
            }

            // Aside from onPause, this is the only place a task leaves the queue; the callbacks
            // never remove their own entry.
            pendingTasks.remove(0);
        }
        else
        {
            ((MainActivity) getActivity()).dismissDialog();

            // After a failed run the tutorial is skipped, to be tried again after a later run with
            // no failure.
            if (loadFailed){
                loadFailed = false;
                ((MainActivity) getActivity()).showSystemError();
            }
            else
            {
                showTutorial();
            }
        }
    }

    /**
     * Rebuilds the queue, refreshes the header, which starts loading, and resets the instant-win
     * star.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Loads dropped by onPause, less those onCreateView has queued again
        droppedTasks.removeAll(pendingTasks);
        // For example, if the screen was paused with [PICKUP_MENU, PONTA_POINT], onPause keeps
        // [PICKUP_MENU]. A resume without a new view queues [PICKUP_MENU], and updateHeader may
        // append PONTA_POINT.
        pendingTasks.addAll(droppedTasks);
        updateHeader();

        // Any star animation still running is stopped before showInstantwinStar may start a new
        // one.
        if (starAnimation != null)
        {
            starAnimation.setRepeatCount(0);
            starAnimation = null;
        }
        headerButton.setVisibility(View.VISIBLE);

        // Logged out, the header button stays visible; logged in with card type 0, it is hidden;
        // other card types get the star.
        if (loginStore.isLoggedIn())
        {
            if (loginStore.getSelectPointCardType() != 0)
            {
                showInstantwinStar();
            }
            else
            {
                headerButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When instant-win is stale, the lit star animates and the hint shows; otherwise the unlit
     * star shows and the hint is removed from the layout.
     */
    private void showInstantwinStar()
    {
        if (updateDateStore.isInstantWinStale())
        {
            headerButton.setImageResource(R.drawable.instantwin_icon_star_on);
            starAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.motion_home_instantwin);
            headerButton.startAnimation(starAnimation);
            instantwinHint.setVisibility(View.VISIBLE);
        }
        else
        {
            headerButton.setImageResource(R.drawable.instantwin_icon_star_off);
            instantwinHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Saved here and reapplied by addPickupItems when rows are next built.
        scrollPosition = scrollView.getCurrentScrollX();
    }
}
