package com.evvevik.util.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.common.PreferenceStore;

import java.util.Calendar;
import java.util.Locale;

/**
 * Custom helper to help with some Android related stuff
 */
public final class AndroidHelper {

    /**
     * The server time url
     */
    public static String serverTimeUrl = "http://xml.quotes.example/Xml/StaticInfo/GetTime.ashx";
    public static String countryIpUrl = "http://xml.quotes.example/Xml/Location/GetCountryIP.ashx?country=CHINA";
    public static String countryIpSecureUrl = "https://xml.quotes.example:443/Xml/Location/GetCountryIP.ashx?country=CHINA";

    /**
     * Converts the value to density pixels which are compatible with different
     * screen density devices
     *
     * @param context the context to use
     * @param dp      the value to convert to pixel
     * @return int returns the pixel
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // applyDimension multiplies dp by the display density, and the cast truncates: 10.3 dp at
        // density 1.5 is 15.45, giving 15 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Fetches the server time
     *
     * @return String the server time, or the local time in milliseconds as fallback
     */
    public static String getServerTime() {
        // if the server time URL is not set or the request fails, just use local time

        String timeStamp;

        try {
            // The URL is public and mutable. Setting it to null skips the request and returns
            // local time.
            if (AndroidHelper.serverTimeUrl != null) {
                com.evvevik.util.net.http.HttpLoader http = new com.evvevik.util.net.http.HttpLoader();
                // The server's response is returned as loaded. Only the fallback is local epoch
                // milliseconds.
                timeStamp = (String) http.load(AndroidHelper.serverTimeUrl);
            } else {
                timeStamp = String.valueOf(Calendar.getInstance()
                        .getTimeInMillis());
            }
        } catch (Exception e) {
            // Any exception, including a ClassCastException from a non-String result, falls back
            // to local epoch milliseconds as a decimal string.
            timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
        }

        return timeStamp;

    }

    /**
     * Shows a toast to the user
     *
     * @param context the context to use
     * @param text    the text to show
     */
    public static void showToast(Context context, String text) {

        // 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(context, text, 1).show();
    }

    /**
     * This method shows a progress dialog to the user
     *
     * @param context the context to use
     * @param text    the text to show
     * @return ProgressDialog  the progress dialog
     */
    public static ProgressDialog showProgressDialog(Context context, String text) {

        // The dialog is indeterminate and cancelable, so the back key closes it without the caller
        // knowing.
        return ProgressDialog.show(context, null, text, true, true);
    }

    /**
     * This method dismisses a progress dialog
     *
     * @param dialog the dialog to dismiss
     * @return ProgressDialog  the progress dialog
     */
    public static ProgressDialog dismissDialog(ProgressDialog dialog) {

        if (dialog != null) {
            dialog.dismiss();
            // Nulling the parameter does not reach the caller's variable. Callers must assign the
            // result, which is null whenever a dialog was passed in.
            dialog = null;
        }

        return dialog;
    }

    /**
     * Reads a text value from the app's preference file
     *
     * @param context the context to use
     * @param key     the preference key
     * @return String the stored value, or "" when nothing is stored under the key
     */
    public static String readPreference(Context context, String key) {

        // The app keeps its settings in the one file named by SessionToken.token, as the settings
        // pages and PreferenceStore callers do.
        return PreferenceStore.getString(context, SessionToken.token, key, "");
    }

    /**
     * Checks if the string is only numeric
     *
     * @param value    the text of the value
     * @return boolean true if it is only numeric, false otherwise
     */
    public static boolean isNumeric(String value) {

        // Null and "" give false. A sign or decimal point fails, so "-5" and "1.5" are false.
        // Character.isDigit also accepts non-ASCII Unicode digits.
        boolean numeric = false;

        // if there is a string
        if ((value != null) && (!value.equals(""))) {

            int valueCount = value.length();
            numeric = true;

            for (int s = 0; s < valueCount; s++) {
                if (!Character.isDigit(value.charAt(s))) {
                    numeric = false;
                    break;
                }
            }
        }

        return numeric;
    }

    /**
     * This method converts the raw value into a hex string
     *
     * @param raw  the raw value of the byte array
     * @return String  returns the hex string value
     */
    public static String toHex(byte[] raw) {
        StringBuffer hex = new StringBuffer();
        for (int index = 0; index < raw.length; index++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading
            // zero: 0x0A gives 266, "10a", "0a", and -1 gives 511, "1ff", "ff". An empty array
            // gives "".
            int value = ((int) raw[index] & 0xFF) + 0x100;
            hex.append(Integer.toString(value, 16).substring(1));
        }
        return hex.toString();
    }

    /**
     * This method sets the language to the specified local
     *
     * @param locale   the locale to set
     * @param activity the activity
     */
    public static void setLocale(Locale locale, Activity activity) {

        // Switches both the JVM default and the application resources, so later Locale-dependent
        // formatting follows too.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        activity.getApplicationContext().getResources()
                .updateConfiguration(config, null);
    }

    /**
     * Reads a page's captions again after a language change: each caption is the view just before
     * its value in the value's row.
     *
     * @param activity the page
     * @param captions pairs of the value's view id and the caption's string id
     */
    public static void setCaptions(Activity activity, int[][] captions) {
        for (int[] caption : captions) {
            View value = activity.findViewById(caption[0]);
            if (value != null && value.getParent() instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) value.getParent();
                ((TextView) row.getChildAt(row.indexOfChild(value) - 1)).setText(caption[1]);
            }
        }
    }

    /**
     * Reads a TabHost's tab labels again after a language change, in the order the tabs were added.
     *
     * @param tabHost the tab host
     * @param labels  the labels' string ids
     */
    public static void setTabLabels(TabHost tabHost, int[] labels) {
        for (int i = 0; i < labels.length && i < tabHost.getTabWidget().getChildCount(); i++) {
            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setText(labels[i]);
        }
    }

    /**
     * This method places a call to the specified number
     *
     * @param activity    the activity
     * @param phoneNumber the phone number to call
     */
    public static void dialPhone(Activity activity, String phoneNumber) {

        try {
            // ACTION_CALL places the call directly rather than opening the dialer. If no activity
            // handles it, nothing happens.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));

            activity.startActivity(Intent
                    .createChooser(callIntent, null));

        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Sends an email to the specified recipient
     *
     * @param activity  the activity to send the email
     * @param recipient the recipient to send the email to
     */
    public static void sendEmail(Activity activity, String recipient) {

        try {
            Intent callIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type narrows the chooser to apps that handle email.
            callIntent.setType("message/rfc822");
            callIntent
                    .putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});

            activity.startActivity(Intent
                    .createChooser(callIntent, null));

        } catch (ActivityNotFoundException e) {
        }
    }
}
