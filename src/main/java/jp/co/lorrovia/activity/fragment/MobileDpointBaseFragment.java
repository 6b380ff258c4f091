/*
 * Base fragment that starts registration with DCardRegistrationFragment.startRegistration and
 * turns the onRegisterSuccess callback into a call to the subclass's showMobileDpointGuide.
 */
package jp.co.lorrovia.activity.fragment;

/**
 * スマホdポイントカード登録を行う画面の基底Fragment
 */
public abstract class MobileDpointBaseFragment extends DCardRegistrationFragment {

	/**
	 * スマホdポイントカードの登録を開始します
	 * @param docomoId docomoID
	 */
	protected void registerMobileDpoint(final String docomoId) {
		startRegistration(docomoId);
	}

	/**
	 * 登録完了後の案内を表示します
	 */
	public abstract void showMobileDpointGuide();

	@Override
	public void onRegisterSuccess() {
		showMobileDpointGuide();
	}
}
