/*
 * Static one-line wrappers, each forwarding to a single platform call for keystore key specs,
 * runtime permission checks and requests, StaticLayout builder settings, exact alarms and
 * RecyclerView scroll indicators. The methods share no state. Each passes its arguments straight
 * through and adds only fixed values: the permission name, a request code, the key purposes, the
 * alarm type or the indicator flags. Callers combine the StaticLayout setters by obtaining a
 * builder from obtainStaticLayoutBuilder, applying the setters to it and then building the layout
 * themselves.
 */
package com.talsalio.notallyx.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talsalio.notallyx.presentation.activity.note.EditActivity;

// Direct calls to platform APIs newer than the minimum SDK level.
public abstract class ApiCompatHelper {

    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String keyAlias) {
        // The key built from this spec can both encrypt and decrypt under the given alias.
        return new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
    }

    public static KeyGenParameterSpec.Builder disableUserAuthenticationValidity(KeyGenParameterSpec.Builder builder) {
        // A duration of -1 means that, where user authentication is required for the key, the user
        // must authenticate for every single use instead of for a time window.
        return builder.setUserAuthenticationValidityDurationSeconds(-1);
    }

    public static int checkPostNotificationsPermission(AppCompatActivity appCompatActivity) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. The same holds for the
        // other check overloads below.
        return appCompatActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS");
    }

    public static int checkPostNotificationsPermission(ContextWrapper context) {
        return context.checkSelfPermission("android.permission.POST_NOTIFICATIONS");
    }

    public static int checkPostNotificationsPermission(Activity activity) {
        return activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS");
    }

    public static int checkRecordAudioPermission(EditActivity editActivity) {
        return editActivity.checkSelfPermission("android.permission.RECORD_AUDIO");
    }

    public static void requestPermissions(EditActivity editActivity, String[] permissions) {
        // The result arrives in the activity's onRequestPermissionsResult with request code 36, so
        // the handler there must match that value.
        editActivity.requestPermissions(permissions, 36);
    }

    public static void requestPermissions(AppCompatActivity appCompatActivity, String[] permissions) {
        // Uses request code 0, which differs from the EditActivity overload's 36.
        appCompatActivity.requestPermissions(permissions, 0);
    }

    public static boolean shouldShowPostNotificationsRationale(Activity activity) {
        // True when the user has denied the permission before without choosing not to be asked
        // again.
        return activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS");
    }

    public static boolean shouldShowRecordAudioRationale(EditActivity editActivity) {
        return editActivity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO");
    }

    public static void empty() {
    }

    public static void setAlignment(StaticLayout.Builder builder, Layout.Alignment alignment) {
        builder.setAlignment(alignment);
    }

    public static void setEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt truncateAt) {
        builder.setEllipsize(truncateAt);
    }

    public static void setExactAlarmAllowWhileIdle(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent) {
        // With RTC_WAKEUP, triggerAtMillis is wall-clock time and the alarm wakes the device, even
        // in idle mode.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    public static void setHyphenationFrequency(StaticLayout.Builder builder, int hyphenationFrequency) {
        builder.setHyphenationFrequency(hyphenationFrequency);
    }

    public static void setIncludePad(StaticLayout.Builder builder, boolean includePad) {
        builder.setIncludePad(includePad);
    }

    public static void setLineSpacingMultiplier(StaticLayout.Builder builder, float spacingMult) {
        // Sets no extra spacing (the add is 0) and scales line height only by spacingMult. For
        // example, 1.5 gives lines one and a half times their normal height.
        builder.setLineSpacing(0.0f, spacingMult);
    }

    public static void setMaxLines(StaticLayout.Builder builder, int maxlines) {
        builder.setMaxLines(maxlines);
    }

    public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence source, int end, TextPaint paint, int width) {
        // The text range always starts at 0, so end is the exclusive index of the last character
        // laid out. Passing source.length() lays out the whole text.
        return StaticLayout.Builder.obtain(source, 0, end, paint, width);
    }

    public static void setScrollIndicatorsTop(RecyclerView recyclerView) {
        // Shows a scroll indicator at the top edge only, while the other helper shows one at both
        // the top and bottom edges.
        recyclerView.setScrollIndicators(View.SCROLL_INDICATOR_TOP);
    }

    public static void setScrollIndicatorsTopAndBottom(RecyclerView recyclerView) {
        recyclerView.setScrollIndicators(View.SCROLL_INDICATOR_TOP | View.SCROLL_INDICATOR_BOTTOM);
    }
}
