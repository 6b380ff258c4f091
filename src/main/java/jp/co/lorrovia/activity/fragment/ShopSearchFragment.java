/*
 * Edits shop-search conditions before showing results on the map. onCreateView takes the shared
 * SearchConditions, builds toggle icons for shop types and services from it, and wires the area,
 * station and place controls. Toggles change only shopKeyStates and serviceKeyStates until the
 * search button saves both maps into the store and opens MapFragment. Back and onClose reload the
 * store and switch to the map, while reset clears the store and rebuilds every control from it.
 * onResume refreshes the area and station labels, so choices made on the picker screens appear
 * when they return.
 */
package jp.co.lorrovia.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.util.SearchConditions;
import jp.co.lorrovia.activity.view.CloseListener;

public class ShopSearchFragment extends Fragment implements OnClickListener, CloseListener {
	/**
	 * Created lazily and reused, so the fields outlive each view that onCreateView inflates.
	 */
	private static ShopSearchFragment instance = null;
	/**
	 * Pending selection per shop key. It is seeded from the store, flipped by taps, and written
	 * back only when search is pressed.
	 */
	private HashMap<String, Boolean> shopKeyStates;
	private HashMap<String, Boolean> serviceKeyStates;
	private View rootView;
	private ImageView placeSelectImage;
	private RelativeLayout placeSelectLayout;
	private LinearLayout placeGroupLayout;
	/**
	 * Tracks whether the place group is shown; setPlaceExpanded keeps it in step with the icon and
	 * the group's visibility.
	 */
	private boolean placeExpanded = false;
	private TextView areaText;
	private TextView stationText;
	private SearchConditions searchStore;
	/**
	 * Kept in a field so the dialog's own buttons can dismiss it.
	 */
	private Dialog resetDialog;

	/**
	 * Sets the flag, swaps the toggle icon between close and open, and shows or hides the place
	 * group together, so the three never disagree.
	 */
	private void setPlaceExpanded(final boolean expanded) {
		if (expanded) {
			placeExpanded = true;
			placeSelectImage.setImageResource(R.drawable.place_close_btn);
			placeGroupLayout.setVisibility(View.VISIBLE);
		} else {
			placeExpanded = false;
			placeSelectImage.setImageResource(R.drawable.place_open_btn);
			placeGroupLayout.setVisibility(View.GONE);
		}
	}

	public static ShopSearchFragment getInstance() {
		if (instance == null) {
			instance = new ShopSearchFragment();
		}
		return instance;
	}

	private void buildShopKeys() {
		// A fresh map and an emptied layout let this run again after a reset without leaving old
		// icons or states behind.
		shopKeyStates = new HashMap<String, Boolean>();
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.shop_root_layout);
		layout.removeAllViews();
		String[] keys = getResources().getStringArray(R.array.search_key_shop_list);
		for (final String key : keys) {
			final ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Converts 10 dp to pixels with rounding; at density 2.0 that is (int) 20.5 = 20 px on
			// each side.
			float scale = getResources().getDisplayMetrics().density;
			imageView.setPadding((int) (10 * scale + 0.5f), 0, (int) (10 * scale + 0.5f), 0);
			boolean selected = searchStore.isShopSelected(key);
			shopKeyStates.put(key, selected);
			// The drawable is looked up by name: the key itself, or the key plus "_select" when
			// chosen. Each key in the array therefore needs both drawables.
			imageView.setImageResource(getResources().getIdentifier(key + (selected ? "_select" : ""), "drawable",
					getActivity().getPackageName()));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Flips only the pending state and the image; the store is untouched until
					// search.
					boolean selected = !shopKeyStates.get(key);
					shopKeyStates.put(key, selected);
					imageView.setImageResource(getResources().getIdentifier(key + (selected ? "_select" : ""),
							"drawable", getActivity().getPackageName()));
				}
			});
			layout.addView(imageView);
		}
	}

	private void buildServiceKeys() {
		serviceKeyStates = new HashMap<String, Boolean>();
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.service_root_layout);
		layout.removeAllViews();
		// Service icons are laid out in rows of five, each row a horizontal LinearLayout.
		LinearLayout current = new LinearLayout(getActivity());
		current.setOrientation(LinearLayout.HORIZONTAL);
		current.setPadding(0, 4, 0, 4);
		String[] keys = getResources().getStringArray(R.array.search_key_service_list);
		int count = 0;
		for (final String key : keys) {
			final ImageView imageView = new ImageView(getActivity());
			// Zero width with weight 1 splits each row into equal shares.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			imageView.setLayoutParams(params);
			boolean selected = searchStore.isServiceSelected(key);
			serviceKeyStates.put(key, selected);
			imageView.setImageResource(getResources().getIdentifier(
					key + (selected ? "_select" : ""), "drawable",
					getActivity().getPackageName()));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					boolean selected = !serviceKeyStates.get(key);
					serviceKeyStates.put(key, selected);
					imageView.setImageResource(getResources().getIdentifier(
							key + (selected ? "_select" : ""), "drawable",
							getActivity().getPackageName()));
				}
			});
			current.addView(imageView);
			count++;
			// 5個ごとに行を確定して新しい行を作る
			if (count % 5 == 0) {
				layout.addView(current);
				count = 0;
				current = new LinearLayout(getActivity());
				current.setOrientation(LinearLayout.HORIZONTAL);
				current.setPadding(0, 4, 0, 4);
			}
		}
		// Leftover icons form a short last row padded with invisible fillers; for example, 12 keys
		// give two full rows and a third with 2 icons plus 3 fillers. INVISIBLE still takes space,
		// so the last row's columns line up with the rows above.
		if (count != 0) {
			// 最終行の空きを非表示のビューで埋める
			for (int i = 0; i < 5 - count; i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				imageView.setLayoutParams(params);
				current.addView(imageView);
			}
			layout.addView(current);
		}
	}

	@Override
	public void onClose() {
		// Returns to the map without saving, and the pending toggle maps are dropped with this
		// screen.
		searchStore.reload();
		((MainActivity) getActivity()).switchFragment(new MapFragment(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}

	@Override
	public void onClick(final View v) {
		// Dispatches by view id: place_area and place_station are the two label TextViews, and
		// place_select is the header layout.
		switch (v.getId()) {
		case R.id.place_area:
			((MainActivity) getActivity()).showFragment(ShopAreaFragment.getInstance());
			break;
		case R.id.place_select:
			setPlaceExpanded(!placeExpanded);
			break;
		case R.id.place_station:
			((MainActivity) getActivity()).showFragment(StationSearchFragment.getInstance());
			break;
		case R.id.button_search:
			// The only place where the toggle maps reach the store.
			searchStore.save(shopKeyStates, serviceKeyStates);
			((MainActivity) getActivity()).showFragment(new MapFragment());
			break;
		case R.id.button_back:
			searchStore.reload();
			((MainActivity) getActivity()).switchFragment(new MapFragment(),
					FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			break;
		case R.id.button_reset: {
			// Builds a custom confirm dialog; nothing is cleared unless its exec button is tapped.
			View v1 = getActivity().getLayoutInflater().inflate(R.layout.dialog_search_layout, null);
			final ImageView btnClose = (ImageView) v1.findViewById(R.id.button_close);
			final TextView btnExec = (TextView) v1.findViewById(R.id.button_exec);
			TextView message = (TextView) v1.findViewById(R.id.message);
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (resetDialog != null) {
						resetDialog.dismiss();
					}
				}
			});
			message.setText(getString(R.string.shop_search_dialog_reset_message));
			btnExec.setText(getString(R.string.shop_search_dialog_reset_button));
			btnExec.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (resetDialog != null) {
						resetDialog.dismiss();
					}
					// Clears the store, then refreshes both labels and rebuilds both icon sets
					// from it so the screen matches the cleared conditions.
					searchStore.clear();
					areaText.setText(searchStore.getAreaText());
					stationText.setText(searchStore.getStationText());
					buildShopKeys();
					buildServiceKeys();
				}
			});
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(v1);
			// Assigned before show so the button listeners above can dismiss it.
			resetDialog = builder.create();
			resetDialog.show();
		}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_shop_search, container, false);
		((MainActivity) getActivity()).selectTab(3);
		searchStore = SearchConditions.getInstance(getActivity());
		placeSelectImage = (ImageView) rootView.findViewById(R.id.place_select_stateful);
		placeSelectLayout = (RelativeLayout) rootView.findViewById(R.id.place_select);
		placeGroupLayout = (LinearLayout) rootView.findViewById(R.id.search_place_group);
		// The new view starts collapsed
		placeExpanded = false;
		areaText = (TextView) rootView.findViewById(R.id.place_area);
		stationText = (TextView) rootView.findViewById(R.id.place_station);
		// Must run after searchStore is assigned, since both builders read their initial
		// selections from it.
		buildShopKeys();
		buildServiceKeys();

		// setup button events.
		rootView.findViewById(R.id.button_back).setOnClickListener(this);
		rootView.findViewById(R.id.button_reset).setOnClickListener(this);
		rootView.findViewById(R.id.button_search).setOnClickListener(this);

		areaText.setOnClickListener(this);
		stationText.setOnClickListener(this);
		placeSelectLayout.setOnClickListener(this);

		// Google Analytics
		Tracker tracker = ((LawsonApplication) getActivity().getApplication()).getTracker();
		// Sends one "shop_search/search" screen view per view creation.
		tracker.setScreenName("shop_search/search");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		areaText.setText(searchStore.getAreaText());
		stationText.setText(searchStore.getStationText());
		// Expands the place group when either the city latitude or the station latitude is a
		// non-empty string. This method only expands the group and never collapses it.
		if (!searchStore.getCityLatitude().equals("") || !searchStore.getStationLatitude().equals("")) {
			setPlaceExpanded(true);
		}
	}
}
