/*
 * Builds the settings list from a string-array resource and routes each tap to a screen or a
 * browser page. onCreateView turns each array entry into a SettingItem whose id is its index in
 * the array, and it drops index 8 when DeviceUtils reports the web plugin missing. SettingsAdapter
 * exposes those ids through getItemId, and onListItemClick switches on that id, so each action
 * stays tied to its array entry even when a row is skipped and positions shift. The same id values
 * decide which rows the adapter draws as headers and which show a web icon.
 */
package jp.co.lorrovia.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.PointCardChangeActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.crypto.DeviceUtils;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.PontaManager;

/**
 * 設定画面Fragment.
 */
public class SettingsFragment extends ListFragment {
	private List<SettingItem> items;
	/**
	 * Created lazily by getInstance and then kept, so every visit reuses the same fragment object.
	 */
	private static SettingsFragment instance = null;

	/**
	 * SettingsFragmentのインスタンスを返す.
	 * 
	 * @return SettingsFragmentのインスタンス
	 */
	public static SettingsFragment getInstance() {
		if (instance == null) {
			instance = new SettingsFragment();
		}
		return instance;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Switches on the stored item id, not the list position. If index 8 was skipped, the row
		// at position 8 carries id 9, so position-based cases would be off by one from there on.
		// Header ids 0, 3, 5 and 9 reach default and do nothing.
		switch ((int) id) {
		// The same row is the login or the logout entry depending on the current session, and it
		// passes its own title to the next screen.
		case 1:
			// login
			if (LwsManager.getInstance(getActivity()).isLoggedIn()) {
				// ログイン済みの場合、ログアウト確認画面へ
				((MainActivity) getActivity()).showFragment(LogoutFragment
						.newInstance(items.get(position).getTitle()));
			} else {
				// 未ログインの場合、ログイン画面へ
				((MainActivity) getActivity()).showFragment(LoginFragment
						.newInstance(items.get(position).getTitle(), false));
			}
			break;
		case 2:
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse("https://www.store.example/app/lid/mypage/")));
			break;
		case 4:
			// Notification
			// 通知設定画面へ
			((MainActivity) getActivity()).showFragment(PushSettingFragment
					.newInstance(items.get(position).getTitle()));
			break;
		case 6:
			// Ponta IDと紐づいていない場合は同期待ちにしてからWebページを開く
			if (!PontaManager.getInstance(getActivity()).hasPontaId()) {
				((MainActivity) getActivity()).setPendingSync(true);
			}
			// The browser opens in both cases; the flag set above only marks a pending sync on
			// MainActivity.
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse("https://id.store.example/pn/pointstatus/pointview/")));
			break;
		// A logged-in session is required; without one the user goes to the login screen, titled
		// with the ID-setting string, instead of the card screen.
		case 7:
			// 登録カード画面へ
			if (LwsManager.getInstance(getActivity()).isLoggedIn()) {

				// Guards the activity casts below, since getActivity has no activity to return
				// once the fragment is detached.
				if (isAdded()) {

					// ネットワーク接続チェック
					MainTabActivity activity = (MainTabActivity) getActivity();

					if (activity.isNetworkConnected()) {
						// Started from the host activity, so the result for request code 1006
						// arrives in the activity's onActivityResult, not in this fragment's.
						getActivity().startActivityForResult(
								new Intent(getActivity(),
										PointCardChangeActivity.class),
								1006);
						// Passing zero for both animations removes the transition for this switch.
						getActivity().overridePendingTransition(0, 0);

					} else {
						// エラーメッセージ表示
						activity.showNetworkError();
					}

				}

			} else {
				 ((MainActivity) getActivity()).showFragment(LoginFragment.newInstance(getString(R.string.title_setting_lawson_id), false));
			}
			break;
		case 8:
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse("https://kaza-s.jp/")));
			break;
		case 10:
			// よくある質問
			((MainActivity) getActivity()).showFragment(FaqFragment
					.newInstance(items.get(position).getTitle()));
			break;

		case 11:
			// プライバシーポリシー
			((MainActivity) getActivity()).showFragment(PrivacyPolicyFragment.newInstance(items.get(position)
							.getTitle()));
			break;
		case 12:
			// アプリ利用規約
			((MainActivity) getActivity()).showFragment(AppRuleFragment.newInstance(items.get(position)
					.getTitle()));
			break;

		case 13:
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse("https://www.store.example/sp/")));	// 公式WEBページ
			break;

		case 14:
			((MainActivity) getActivity()).showFragment(MobilePointCardRuleFragment.newInstance(items.get(position)
					.getTitle()));
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container,
				false);

		((MainActivity) getActivity()).selectTab(4);
		((TextView) rootView.findViewById(R.id.header_title))
				.setText(getString(R.string.title_setting));

		// Each title's array index becomes its id, and onListItemClick and the adapter depend on
		// those ids, so reordering the array changes which action each row triggers.
		String[] titles = getResources().getStringArray(R.array.setting_list);
		items = new ArrayList<SettingItem>();
		// Checked each time the view is created, so a change in plugin state shows up on the next
		// visit.
		boolean bExistWebPIn = DeviceUtils.isWebPluginInstalled(getActivity());
		for (int i = 0; i < titles.length; i++) {
			// Web Plugin(CheckKaze-S)が未配備の場合、「かざエス対応」項目を表示しない
			if (bExistWebPIn == false && i == 8) {
				continue;
			}

			SettingItem item = new SettingItem();
			item.setTitle(titles[i]);
			item.setId(i);
			items.add(item);
		}
		setListAdapter(new SettingsAdapter());

		// Google Analytics
		Tracker tracker = ((LawsonApplication) getActivity().getApplication())
				.getTracker();
		// Sends one "settings" screen view per view creation.
		tracker.setScreenName("settings");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private class SettingsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getTitle(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).getId();
		}

		public String getTitle(int position) {
			return items.get(position).getTitle();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Header rows use a separate layout, and only regular rows look up web_icon.
			if (isGroupItem(position)) {
				view = inflater.inflate(R.layout.fragment_setting_group_item,
						null);
			} else {
				view = inflater.inflate(R.layout.fragment_setting_list_item,
						null);
				// 外部ブラウザで遷移する項目をチェック
				ImageView imgWebIcon = (ImageView) view
						.findViewById(R.id.web_icon);
				// Ids 2, 6, 8 and 13 are the rows that onListItemClick opens in an external
				// browser, so they show the web icon; the two lists must stay in step.
				switch ((int) getItemId(position)) {
				case 2:
				case 6:
				case 8:
				case 13:
					imgWebIcon.setVisibility(View.VISIBLE);
					break;
				default:
					imgWebIcon.setVisibility(View.GONE);
					break;
				}

			}

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(getTitle(position));

			return view;
		}

		// グループ見出しとして表示する項目かどうか
		private boolean isGroupItem(int position) {
			// Ids 0, 3, 5 and 9 are section headers. They get the group layout and have no case in
			// onListItemClick.
			boolean result = false;
			switch ((int) getItemId(position)) {
			case 0:
			case 3:
			case 5:
			case 9:
				result = true;
				break;
			default:
				break;

			}
			return result;
		}
	}

	/**
	 * Pairs a display title with its index in the setting_list array.
	 */
	private class SettingItem {
		private String title;
		private int id;

		String getTitle() {
			return title;
		}

		int getId() {
			return id;
		}

		void setTitle(String title) {
			this.title = title;
		}

		void setId(int id) {
			this.id = id;
		}

	}
}
