/*
 * A side menu row with a fixed text and icon, whose getActivity names FeedbackActivity as the
 * activity the row opens.
 */
package dk.dalretec.customers.vd.core.sidemenu;

import android.app.Activity;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.fragments.FeedbackActivity;

/**
 * Opens the feedback screen.
 */
public class FeedbackFragmentMenuItem extends ActivityMenuItem {

	public FeedbackFragmentMenuItem() {
		super.setText("Feedback");
		super.setImage(R.drawable.icon_feedback);
	}

	@Override
	public Class<? extends Activity> getActivity() {
		return FeedbackActivity.class;
	}

}
