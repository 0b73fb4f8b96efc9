package cameraeffect.blurshap.com.blurcameraphotoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shared helpers of the app's screens.
 */
public class BaseActivity extends Activity {

    /**
     * True when the active network is connected.
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sets the normal-weight system typeface on every TextView under group, however deep.
     */
    public void setMyFontNormal(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            } else if (child instanceof ViewGroup) {
                setMyFontNormal((ViewGroup) child);
            }
        }
    }
}
