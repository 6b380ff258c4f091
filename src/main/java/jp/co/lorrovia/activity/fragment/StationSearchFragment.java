/*
 * Lets the user search stations by keyword and pick one as the location for the shop search.
 * Pressing Enter in the keyword field sends a keyword search through ShopSearchLogic, using the
 * saved area and city codes. Results arrive in searchListener, which refills both the adapter and
 * the parallel stations list so that row positions point at the same entries. An empty result
 * shows a one-button dialog. A tapped row is written into the shared SearchConditions before
 * switching back to ShopSearchFragment. searchConditions and searchLogic are only assigned in
 * onCreateView, so the key listener, onItemClick and onResume rely on it having run first.
 */
package jp.co.lorrovia.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.crash.report.CrashReporter;

import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.data.dto.CustomerDto;
import jp.co.lorrovia.activity.searchlogic.ShopSearchLogic;
import jp.co.lorrovia.activity.util.SearchConditions;
import jp.co.lorrovia.activity.view.CloseListener;

public class StationSearchFragment extends Fragment implements AdapterView.OnItemClickListener, CloseListener {
	private ListView stationList;
	private EditText keywordInput;
	private ShopSearchLogic searchLogic;
	/**
	 * Mirrors the adapter's contents in the same order, because onItemClick looks up the tapped
	 * row position here; every entry added to one must also be added to the other.
	 */
	private ArrayList<CustomerDto> stations = new ArrayList<CustomerDto>();
	private SearchConditions searchConditions = null;
	private StationAdapter adapter;
	// 現在表示しているダイアログ
	private Dialog resultDialog;
	private static StationSearchFragment instance = null;
	
	/**
	 * Creates the fragment lazily on the first call and returns that same object afterwards, so
	 * its fields, including stations, outlive each switch away and back.
	 */
	public static StationSearchFragment getInstance() {
		if(instance == null) {
			instance = new StationSearchFragment();
		}
		return instance;
		
	}
	// 検索コールバック関数
	private ShopSearchLogic.SearchListener searchListener = new ShopSearchLogic.SearchListener(){
		// Runs when SearchHandler delivers a result, and first dismisses the progress dialog shown
		// before searchKeyword. Only RESULT_KEYWORD_DATA_OK fills the list; every other result,
		// offline or server failure, goes to showSystemError.
		@Override
		public void onResult(SearchResult result, Object o) {
			// ダイアログを閉じる

			((MainActivity)getActivity()).dismissDialog();

			// 検索結果
			if(result == SearchResult.RESULT_KEYWORD_DATA_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<CustomerDto> list = (ArrayList<CustomerDto>)o;
				// パラメータがNULLでない場合のみ結果を反映
				if(list != null) {
					// 前回の検索結果をクリア
					stations.clear();
					// Both collections are cleared only when a non-null list arrives; a null
					// payload leaves the previous results on screen, and the empty check below
					// then judges those.
					adapter.clear();
					// 取得した結果
					int listSize = list.size();
					for(int i=0; i<listSize; i++) {
						CustomerDto station = list.get(i);
						// A null element throws at getName; the exception is reported and the loop
						// moves on, so the remaining stations still load.
						try {
							// Entries with a null name are skipped, so they appear in
							// neither the list nor stations.
							if(station.getName() !=null){
						 		adapter.add(station);
						 		adapter.notifyDataSetChanged();
						 		stations.add(station);
							}
						} catch (NullPointerException e) {
							CrashReporter.report(e);
						}
					}
				}
				// ヒットしない場合
				if(stations.size() == 0) {
					// ダイアログ表示
					View inflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_search_layout, null);
					// Reached whenever nothing usable was added. For example, three results that
					// all have a null name leave stations at size 0, and this dialog appears.
					TextView button = (TextView)inflate.findViewById(R.id.button_exec);
					TextView message = (TextView)inflate.findViewById(R.id.message);
					message.setText(getString(R.string.shop_search_dialog_station_not_found));
					button.setText(getString(R.string.shop_search_dialog_station_button));
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// resultDialog is read when the button is clicked, so it must be
							// assigned before the dialog can be shown and tapped.
							if(resultDialog != null) {
								resultDialog.dismiss();
							}
						}
					});
					AlertDialog.Builder dialogBuilder =
							new AlertDialog.Builder(getActivity());
					dialogBuilder.setView(inflate);
					// Overwrites any earlier dialog reference, so the button always dismisses the
					// most recently created dialog.
					resultDialog = dialogBuilder.create();
					resultDialog.show();
				}
			} else {
				// エラーダイアログ表示
				((MainActivity)getActivity()).showSystemError();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_search_station, container, false);
		// 上部のタブ設定
		((MainActivity)getActivity()).selectTab(3);

		// 検索条件を取得
		searchConditions = SearchConditions.getInstance(getActivity());

		// 駅検索オブジェクト
		searchLogic = new ShopSearchLogic(getActivity().getApplicationContext());

		TextView headerText = (TextView) view.findViewById(R.id.header_text);
		keywordInput = (EditText) view.findViewById(R.id.keyword);
		stationList = (ListView) view.findViewById(R.id.listView);
		adapter = new StationAdapter(getActivity());
		stationList.setOnItemClickListener(this);
		stationList.setAdapter(adapter);

		// ヘッダテキスト
		headerText.setText(getString(R.string.shop_search_station_header_txt));
		keywordInput.setMaxLines(1);
		// イベント登録
		keywordInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter triggers a search; the matching key-up and all other
				// keys return false and reach the default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// 検索条件を取得
					String prefecture = searchConditions.getAreaCode().equals("")?null:searchConditions.getAreaCode();
					// An empty area or city code becomes null, so an unset condition is passed as
					// null rather than as an empty string.
					String city = searchConditions.getCityCode().equals("")?null:searchConditions.getCityCode();

					// 検索キーワードを取得
					String keyword = keywordInput.getText().toString();

					// 空の場合は検索しない
					if(keyword.length() != 0) {
						((MainActivity)getActivity()).showSyncDialog(false);
						// Runs a first-page keyword search (skip count 0) with no genre or
						// category. An empty keyword still consumes the Enter key but starts no
						// search and shows no progress dialog, so nothing needs dismissing.
						searchLogic.searchKeyword(searchListener,prefecture,city,null,null,keyword,0);
					}
					return true;
				}
				return false;
			}
		});
		
		// 戻るボタンの登録
		View buttonBack = view.findViewById(R.id.button_back);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 店舗検索画面に切替
				((MainActivity)getActivity()).switchFragment(ShopSearchFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			}
		});
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// タップされた場所から、駅情報を取得
		CustomerDto station = stations.get(position);
		// Stores the station's full name and coordinates, then clears the area. This leaves the
		// station as the location condition when the shop search screen reads SearchConditions.
		searchConditions.setStation(station.getFullName(), station.getLatitude(), station.getLongitude());
		searchConditions.clearArea();
		// 店舗検索画面に切替
		((MainActivity)getActivity()).switchFragment(ShopSearchFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}
	
	@Override
	public void onClose() {
		// 店舗検索画面に切替
		((MainActivity)getActivity()).switchFragment(ShopSearchFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}
	
	
	/**
	 * Shows each CustomerDto by its full name. getView inflates a fresh row on every call instead
	 * of reusing convertView.
	 */
	private class StationAdapter extends ArrayAdapter<CustomerDto> {
		private LayoutInflater inflater;

		public StationAdapter(Context context) {
			super(context, 0);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// レイアウトを作成
			View view = inflater.inflate(R.layout.fragment_shop_search_station_item, null);
			// 駅データを取得
			CustomerDto station = this.getItem(position);
			// アイテムを設定
			((TextView)view.findViewById(R.id.name)).setText(station.getFullName());
	
			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the keyword field when the stored station text still equals the default
		// placeholder, meaning no station is currently selected.
		if(searchConditions.getStationText().equals(getString(R.string.shop_search_place_default_txt))) {
			keywordInput.getEditableText().clear();
		}
	}	
}
