/*
 * Lets the user pick a prefecture for shop search and then loads its cities. onCreateView fills
 * AreaAdapter with a leading "no area" record followed by the prefectures from PrefectureLoader.
 * onItemClick writes the choice into the shared SearchConditions and starts CitiesLoader, whose
 * callback opens ShopCityFragment with the result. The back button and onClose both return to
 * ShopSearchFragment.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.data.dto.MapNetAddressDto;
import jp.co.lorrovia.activity.model.ValueRecord;
import jp.co.lorrovia.activity.searchlogic.ShopSearchLogic.StationListListener;
import jp.co.lorrovia.activity.util.CitiesLoader;
import jp.co.lorrovia.activity.util.PrefectureLoader;
import jp.co.lorrovia.activity.util.SearchConditions;
import jp.co.lorrovia.activity.view.CloseListener;

public class ShopAreaFragment extends Fragment implements OnItemClickListener, CloseListener {
	/**
	 * Created lazily and reused on each visit.
	 */
	private static ShopAreaFragment instance = null;

	/**
	 * Shared search-condition store. The area set here is read by ShopSearchFragment for its label
	 * and by this adapter for the check mark.
	 */
	private SearchConditions areaStore;
	private ArrayList<ValueRecord> areas;

	public static ShopAreaFragment getInstance() {
		if (instance == null) {
			instance = new ShopAreaFragment();
		}
		return instance;
	}

	@Override
	public void onClose() {
		((MainActivity) getActivity()).switchFragment(ShopSearchFragment.getInstance(),
				FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shop_search_area, container, false);
		((MainActivity) getActivity()).selectTab(3);
		areaStore = SearchConditions.getInstance(getActivity());

		// ローカルから都道府県リストを取得する
		areas = PrefectureLoader.loadPrefectures(getActivity());

		// create list data.
		ListView view = (ListView) rootView.findViewById(R.id.listView);
		AreaAdapter adapter = new AreaAdapter(getActivity());

		// アダプターの先頭に「地域指定しない選択肢」を追加する
		adapter.add(new ValueRecord("", getString(R.string.shop_search_place_default_txt)));

		// アダプターにリストデータをセットする
		for (ValueRecord record : areas) {
			adapter.add(record);
		}

		view.setAdapter(adapter);
		view.setOnItemClickListener(this);

		// back button.
		rootView.findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).switchFragment(ShopSearchFragment.getInstance(),
						FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			}
		});

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears any earlier area first, so choosing the default row leaves no area set.
		areaStore.clearArea();
		if (position == 0) {
			// 地域指定しないを選択した場合
			((MainActivity) getActivity()).switchFragment(ShopSearchFragment.getInstance(),
					FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
		} else {
			// 選択された都道府県に対応する市区町村を取得
			ValueRecord record = areas.get(position - 1);
			// The area is stored before the city list loads, so the prefecture stays selected even
			// if the load then fails.
			areaStore.setArea(record.getName(), record.getId());
			((MainActivity) getActivity()).showSyncDialog(false);
			// The sync dialog shown above stays up until searchCallback dismisses it.
			CitiesLoader.loadCities(getActivity().getApplicationContext(), searchCallback, record.getId());
		}
	}

	/**
	 * Runs when CitiesLoader finishes and always dismisses the dialog first. Only RESULT_OK with a
	 * non-null list opens the city screen. RESULT_OK with null just closes the dialog, and any
	 * other result shows the system error.
	 */
	private StationListListener searchCallback = new StationListListener() {
		@Override
		public void onStationList(final StationListResult result, final ArrayList<MapNetAddressDto> dtos) {
			((MainActivity) getActivity()).dismissDialog();
			if (result == StationListResult.RESULT_OK) {
				if (dtos != null) {
					((MainActivity) getActivity())
							.showFragment(ShopCityFragment.newInstance(dtos));
				}
			} else {
				((MainActivity) getActivity()).showSystemError();
			}
		}
	};

	private class AreaAdapter extends ArrayAdapter<ValueRecord> {
		private LayoutInflater inflater;

		public AreaAdapter(Context context) {
			super(context, 0);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.fragment_shop_search_area_item, null);
			ValueRecord record = getItem(position);
			// The row whose id equals the stored area code gets the item_bg background and a
			// visible check mark; other rows keep the layout's default look.
			String areaCode = areaStore.getAreaCode();
			((TextView) view.findViewById(R.id.name)).setText(record.getName());
			if (areaCode.equals(record.getId())) {
				RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.content);
				ImageView check = (ImageView) layout.findViewById(R.id.checked);
				layout.setBackgroundResource(R.drawable.item_bg);
				check.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
}
