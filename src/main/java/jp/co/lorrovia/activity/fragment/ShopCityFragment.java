/*
 * Shows the cities of the chosen prefecture and saves the pick into SearchConditions.
 * ShopAreaFragment passes the city list through newInstance, which stores it in the argument
 * bundle. onCreateView reads the list back and puts a "no area" row in front of it. onItemClick
 * updates the store and returns to ShopSearchFragment, while the back button and onClose go back
 * to ShopAreaFragment.
 */
package jp.co.lorrovia.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.data.dto.MapNetAddressDto;
import jp.co.lorrovia.activity.util.SearchConditions;
import jp.co.lorrovia.activity.view.CloseListener;

public class ShopCityFragment extends Fragment implements OnItemClickListener, CloseListener {
	/**
	 * One shared instance. newInstance reuses it and replaces its arguments on each call, so the
	 * screen shows the list passed most recently.
	 */
	private static ShopCityFragment instance = null;
	private SearchConditions cityStore;
	private ArrayList<MapNetAddressDto> cities;

	public static ShopCityFragment newInstance(final ArrayList<MapNetAddressDto> dtos) {
		if (instance == null) {
			instance = new ShopCityFragment();
		}
		Bundle args = new Bundle();
		args.putSerializable("MapNetAddressDtos", dtos);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onClose() {
		((MainActivity) getActivity()).switchFragment(ShopAreaFragment.getInstance(),
				FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shop_search_city, container, false);
		((MainActivity) getActivity()).selectTab(3);
		cityStore = SearchConditions.getInstance(getActivity());
		// Read from the bundle under the same key that newInstance writes.
		cities = (ArrayList<MapNetAddressDto>) getArguments().getSerializable("MapNetAddressDtos");
		// An empty list shows the system error, but the screen is still built and holds only the
		// default row.
		if (cities.size() == 0) {
			((MainActivity) getActivity()).showSystemError();
		}

		// create list data.
		ListView view = (ListView) rootView.findViewById(R.id.listView);
		CityAdapter adapter = new CityAdapter(getActivity());

		// アダプターの先頭に「地域指定しない選択肢」を追加する
		MapNetAddressDto defaultDto = new MapNetAddressDto();
		defaultDto.setAddress(getString(R.string.shop_search_place_default_txt));
		// The default row sits at position 0 with an empty address code, so each city is at its
		// index in cities plus one.
		defaultDto.setAddrCode("");
		adapter.add(defaultDto);

		// アダプターにリストデータをセットする
		for (MapNetAddressDto city : cities) {
			adapter.add(city);
		}

		view.setAdapter(adapter);
		view.setOnItemClickListener(this);

		// back button.
		rootView.findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).switchFragment(ShopAreaFragment.getInstance(),
						FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			}
		});

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 calls clearArea, which drops the prefecture as well, not only a city.
		if (position == 0) {
			// 地域指定しないを選択した場合
			cityStore.clearArea();
		} else {
			// Subtracting one maps the row back to cities. The city's name, code and coordinates
			// go to the store, and any selected station is cleared.
			MapNetAddressDto dto = cities.get(position - 1);
			cityStore.setCity(dto.getAddress(), dto.getAddrCode(), dto.getLatitude(), dto.getLongitude());
			cityStore.clearStation();
		}
		((MainActivity) getActivity()).switchFragment(ShopSearchFragment.getInstance(),
				FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}

	private class CityAdapter extends ArrayAdapter<MapNetAddressDto> {
		private LayoutInflater inflater;

		public CityAdapter(Context context) {
			super(context, 0);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.fragment_shop_search_city_item, null);
			MapNetAddressDto record = getItem(position);
			((TextView) view.findViewById(R.id.name)).setText(record.getAddress());
			return view;
		}
	}
}
