// Stand-in for the ad SDK's banner, which no registry here serves: a plain grey bar that the layout
// declares. It fetches nothing; loadAd only shows that a request arrived, as a test ad when the
// request names test devices.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest request) {
		// Unlike the SDK banner, this fetches and draws nothing. Any test device at all gives
		// "Test ad", and no test device gives "Ad".
		setText(request.testDevices.isEmpty() ? "Ad" : "Test ad");
	}
}
