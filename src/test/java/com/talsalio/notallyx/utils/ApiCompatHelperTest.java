/*
 * Exercises ApiCompatHelper against Robolectric shadows, one test per group of helpers: permission
 * checks and requests, rationale queries, StaticLayout builder setters, exact alarms, keystore key
 * specs and scroll indicators. Each test drives the helper, then reads back what the shadow or
 * built object recorded, so results depend only on shadow state set in that test. The @Before
 * method supplies a resumed EditActivity and the Application, which the permission, alarm and view
 * tests use as Context or Activity.
 */
package com.talsalio.notallyx.utils;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.talsalio.notallyx.presentation.activity.note.EditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ApiCompatHelperTest {

    /**
     * Taken from RuntimeEnvironment; permission grants and the alarm service lookup go through it.
     */
    private Application application;
    private EditActivity activity;

    @Before
    public void startEditActivity() {
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Fails early if setup did not reach RESUMED, so later failures are about the helpers, not
        // a half-started activity.
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    }

    @Test
    public void permissionChecksFollowWhatTheApplicationHolds() {
        assertEquals(PackageManager.PERMISSION_DENIED, ApiCompatHelper.checkRecordAudioPermission(activity));
        assertEquals(PackageManager.PERMISSION_DENIED, ApiCompatHelper.checkPostNotificationsPermission(activity));
        // The cast selects the overload taking an Activity, so each overload of the check is
        // covered.
        assertEquals(PackageManager.PERMISSION_DENIED, ApiCompatHelper.checkPostNotificationsPermission((Activity) activity));
        assertEquals(PackageManager.PERMISSION_DENIED, ApiCompatHelper.checkPostNotificationsPermission(application));

        // A grant on the application shadow is seen through the activity too; the notification
        // permission stays denied until granted separately.
        shadowOf(application).grantPermissions(RECORD_AUDIO);
        assertEquals(PackageManager.PERMISSION_GRANTED, ApiCompatHelper.checkRecordAudioPermission(activity));
        assertEquals(PackageManager.PERMISSION_DENIED, ApiCompatHelper.checkPostNotificationsPermission(activity));

        shadowOf(application).grantPermissions(POST_NOTIFICATIONS);
        assertEquals(PackageManager.PERMISSION_GRANTED, ApiCompatHelper.checkPostNotificationsPermission(activity));
        assertEquals(PackageManager.PERMISSION_GRANTED, ApiCompatHelper.checkPostNotificationsPermission((Activity) activity));
        assertEquals(PackageManager.PERMISSION_GRANTED, ApiCompatHelper.checkPostNotificationsPermission(application));
    }

    @Test
    public void requestsCarryTheRequestCodeOfTheirOverload() {
        String[] permissions = {RECORD_AUDIO};
        ShadowActivity shadowActivity = shadowOf(activity);

        // Each overload sends its own request code: 36 through this call, 0 through the
        // AppCompatActivity one.
        ApiCompatHelper.requestPermissions(activity, permissions);
        assertEquals(36, shadowActivity.getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadowActivity.getLastRequestedPermission().requestedPermissions);

        // getLastRequestedPermission returns only the latest request, so these asserts see this
        // call, not the previous one.
        ApiCompatHelper.requestPermissions((AppCompatActivity) activity, permissions);
        assertEquals(0, shadowActivity.getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadowActivity.getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void rationaleCallsAskForTheirOwnPermission() {
        // Opposite answers per permission, so a helper asking about the wrong permission would
        // flip its result.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, false);
        assertTrue(ApiCompatHelper.shouldShowRecordAudioRationale(activity));
        assertFalse(ApiCompatHelper.shouldShowPostNotificationsRationale(activity));
    }

    @Test
    public void staticLayoutCarriesWhatTheSettersSet() {
        // The second argument bounds the text: the last line ends at index 5, so only "Hello" is
        // laid out, within a width of 120.
        StaticLayout.Builder builder = ApiCompatHelper.obtainStaticLayoutBuilder("Hello world", 5, new TextPaint(), 120);
        ApiCompatHelper.setAlignment(builder, Layout.Alignment.ALIGN_CENTER);
        ApiCompatHelper.setLineSpacingMultiplier(builder, 1.5f);
        ApiCompatHelper.setIncludePad(builder, false);
        ApiCompatHelper.setEllipsize(builder, TextUtils.TruncateAt.END);
        ApiCompatHelper.setMaxLines(builder, 2);
        ApiCompatHelper.setHyphenationFrequency(builder, Layout.HYPHENATION_FREQUENCY_FULL);
        StaticLayout layout = builder.build();

        assertEquals(0, layout.getLineStart(0));
        assertEquals(5, layout.getLineEnd(layout.getLineCount() - 1));
        assertEquals(120, layout.getWidth());
        assertEquals(Layout.Alignment.ALIGN_CENTER, layout.getAlignment());
        assertEquals(1.5f, layout.getSpacingMultiplier(), 0f);
        // Only the multiplier was set, so the additive spacing must stay 0.
        assertEquals(0f, layout.getSpacingAdd(), 0f);
        assertFalse(layout.isFontPaddingIncluded());
        assertEquals(TextUtils.TruncateAt.END, layout.getEllipsize());
        assertEquals(2, layout.getMaxLines());
        assertEquals(Layout.HYPHENATION_FREQUENCY_FULL, layout.getHyphenationFrequency());
    }

    @Test
    public void exactAlarmIsRtcWakeupAtTheGivenTime() {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(application, 0, new Intent("reminder"), PendingIntent.FLAG_IMMUTABLE);

        // The shadow records the alarm instead of scheduling it, so it can be read back below.
        ApiCompatHelper.setExactAlarmAllowWhileIdle(alarmManager, 1_000_000L, pendingIntent);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // RTC_WAKEUP means the trigger time is wall-clock milliseconds and the alarm wakes the
        // device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(1_000_000L, alarm.getTriggerAtMs());
        assertTrue(alarm.isAllowWhileIdle());
        // assertSame: the helper passes the caller's PendingIntent through, not a copy.
        assertSame(pendingIntent, alarm.operation);
    }

    @Test
    public void keySpecIsForTheAliasToEncryptAndDecryptWithAuthenticationOnEveryUse() {
        // createKeyGenParameterSpecBuilder starts the builder and
        // disableUserAuthenticationValidity returns a builder that build() completes, so the two
        // chain.
        KeyGenParameterSpec spec = ApiCompatHelper.disableUserAuthenticationValidity(
                ApiCompatHelper.createKeyGenParameterSpecBuilder("notes")).build();
        assertEquals("notes", spec.getKeystoreAlias());
        // The key may be used for both encryption and decryption, as a bitwise OR of the two
        // purposes.
        assertEquals(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT, spec.getPurposes());
        // Since API 30 the platform keeps -1 as a timeout of 0 with strong biometrics: every use.
        assertEquals(0, spec.getUserAuthenticationValidityDurationSeconds());
        assertEquals(KeyProperties.AUTH_BIOMETRIC_STRONG, spec.getUserAuthenticationType());
    }

    @Test
    public void scrollIndicatorsShowTopThenTopAndBottom() {
        RecyclerView recyclerView = new RecyclerView(activity);
        ApiCompatHelper.setScrollIndicatorsTop(recyclerView);
        assertEquals(View.SCROLL_INDICATOR_TOP, recyclerView.getScrollIndicators());
        // The second call sets both flags; the equality check also rules out any extra indicator
        // bits.
        ApiCompatHelper.setScrollIndicatorsTopAndBottom(recyclerView);
        assertEquals(View.SCROLL_INDICATOR_TOP | View.SCROLL_INDICATOR_BOTTOM, recyclerView.getScrollIndicators());
    }
}
