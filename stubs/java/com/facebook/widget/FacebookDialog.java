// Stand-in for the Facebook SDK's share dialog (com.facebook.widget). Sharing hands the link to the
// Facebook app, so the dialog can be presented only where that app is installed.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {

    static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {
        private static final int REQUEST_CODE = 0xface;

        public int getRequestCode() {
            return REQUEST_CODE;
        }
    }

    private final Activity mActivity;
    private final Intent mIntent;

    private FacebookDialog(Activity activity, Intent intent) {
        mActivity = activity;
        mIntent = intent;
    }

    /**
     * This stub ignores the features and only checks that the Facebook app's package is installed,
     * unlike the Facebook SDK, which also asks the installed app whether its version supports the
     * native share dialog for the features requested.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public PendingCall present() {
        PendingCall call = new PendingCall();
        mActivity.startActivityForResult(mIntent, call.getRequestCode());
        return call;
    }

    public static class ShareDialogBuilder {
        private final Activity mActivity;
        private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE).setType("text/plain");

        public ShareDialogBuilder(Activity activity) {
            mActivity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            mIntent.putExtra(Intent.EXTRA_TEXT, link);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            mIntent.putExtra("description", description);
            return this;
        }

        public ShareDialogBuilder setApplicationName(String applicationName) {
            mIntent.putExtra("applicationName", applicationName);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            mIntent.putExtra("picture", picture);
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            mIntent.putExtra(Intent.EXTRA_SUBJECT, name);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(mActivity, mIntent);
        }
    }
}
