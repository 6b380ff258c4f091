/*
 * Base fragment that starts registration with PontaRegistrationFragment.startRegistration and
 * turns the onRegisterSuccess callback into a call to the subclass's showMobilePontaGuide.
 */
package jp.co.lorrovia.activity.fragment;

/**
 * スマホPontaカード登録を行う画面の基底Fragment
 */
public abstract class MobilePontaBaseFragment extends PontaRegistrationFragment {

	/**
	 * スマホPontaカードの登録を開始します
	 * @param pontaId PontaID
	 */
	protected void registerMobilePonta(final String pontaId) {
		startRegistration(pontaId);
	}

	/**
	 * 登録完了後の案内を表示します
	 */
	public abstract void showMobilePontaGuide();

	@Override
	public void onRegisterSuccess() {
		showMobilePontaGuide();
	}
}
