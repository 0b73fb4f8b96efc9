package cameraeffect.blurshap.com.blurcameraphotoeditor.facebookAds;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not served here: it shows no ad, so the screens that call
 * it run as they would with no ad to show.
 */
public class AdsManager {

    public static void showAd(Activity activity) {
    }
}
