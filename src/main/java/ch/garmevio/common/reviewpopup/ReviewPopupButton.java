package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ch.garmevio.ledflashlight.core.R;

/**
 * The button that asks for a review. A tap opens this app's store page, and the button goes.
 */
public class ReviewPopupButton extends Button {

	public ReviewPopupButton(Context context) {
		super(context);
		setText(R.string.review_popup_button);
		setTextColor(Color.WHITE);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewGroup parent = (ViewGroup)getParent();
				if (parent != null) parent.removeView(ReviewPopupButton.this);
				ReviewPopupManager.getInstance(getContext()).onButtonClicked(getContext());
			}
		});
	}

	public void setBackgroundBitmapResource(int resId) {
		setBackgroundResource(resId);
	}
}
