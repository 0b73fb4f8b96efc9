package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the crop library, which no registry serves with these members: only what the app
 * calls. It starts UCropActivity on the source Uri as the intent's data; that activity crops the
 * whole frame.
 */
public class UCrop {
    public static final int REQUEST_CROP = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    static final String EXTRA_OUTPUT_URI = "OutputUri";
    static final String EXTRA_ERROR = "Error";
    static final String EXTRA_COMPRESSION_FORMAT = "CompressionFormat";
    static final String EXTRA_COMPRESSION_QUALITY = "CompressionQuality";

    private final Bundle extras = new Bundle();
    private Uri source;

    public static UCrop of(Uri source, Uri destination) {
        UCrop uCrop = new UCrop();
        uCrop.source = source;
        uCrop.extras.putParcelable(EXTRA_OUTPUT_URI, destination);
        return uCrop;
    }

    /**
     * The whole frame that the stand-in crops already has the source's aspect ratio.
     */
    public UCrop useSourceImageAspectRatio() {
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).setData(source).putExtras(extras), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * The output format and quality are kept; the stand-in has no controls for the other options.
     */
    public static class Options {
        private final Bundle extras = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            extras.putString(EXTRA_COMPRESSION_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            extras.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setHideBottomControls(boolean hide) {
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setBrightnessEnabled(boolean enabled) {
        }

        public void setContrastEnabled(boolean enabled) {
        }

        public void setSaturationEnabled(boolean enabled) {
        }

        public void setSharpnessEnabled(boolean enabled) {
        }
    }
}
