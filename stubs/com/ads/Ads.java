/*
 * Stand-in for the ad service's com.ads.Ads. No ad network is reached: showPromote only tells the
 * user that there is nothing to promote.
 */
package com.ads;

import android.content.Context;
import android.widget.Toast;

public class Ads {

	public static void showPromote(Context context) {
		Toast.makeText(context, "No promotions in this build", Toast.LENGTH_SHORT).show();
	}
}
