/*
 * Shows one message image whose drawable depends on the point card type stored in LwsManager; the
 * screen has no controls.
 */
package jp.co.lorrovia.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.member.LwsManager;

public class PointCardUnmodifiableFragment extends Fragment {

	public PointCardUnmodifiableFragment() {
    }

    public static PointCardUnmodifiableFragment newInstance() {
		return new PointCardUnmodifiableFragment();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_card_unmodifiable, container, false);
        // The message is an ImageView, so the variant is chosen by swapping the drawable rather
        // than setting text.
        ImageView messageView = (ImageView) view.findViewById(R.id.message);
        LwsManager pref = LwsManager.getInstance(getActivity());
        // Type 1 shows the Ponta image and type 2 the d image, the pairing used by
        // setPendingCardType; other values keep the layout's default image.
        switch (pref.getSelectPointCardType()) {
		case 1:
			messageView.setImageResource(R.drawable.bg_option_pointcard_ponta2);
			break;
		case 2:
			messageView.setImageResource(R.drawable.bg_option_pointcard_d2);
			break;
		}
        return view;
    }
}
