/*
 * Starts an EditActivity under Robolectric and prints, rather than asserts, what the app's helpers
 * return from it. A NoteReminder is compared with a copy, its first time is set as an exact alarm,
 * a record-audio permission is checked and requested, and a NotNullLiveData is updated. The
 * activity is set up first because the alarm service, PendingIntent and permission calls all take
 * it as their Context.
 */
package com.talsalio.notallyx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talsalio.notallyx.data.dao.NoteReminder;
import com.talsalio.notallyx.data.model.Type;
import com.talsalio.notallyx.presentation.activity.note.EditActivity;
import com.talsalio.notallyx.presentation.view.misc.NotNullLiveData;
import com.talsalio.notallyx.utils.ApiCompatHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The helpers used from a started note editor, as the app's screens use them. Run it with
 * {@code mvn -B test -Dtest=Example}; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // setup() drives the activity through create, start and resume, so this prints RESUMED.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        System.out.println("EditActivity: " + activity.getLifecycle().getCurrentState());

        long first = 1_767_225_600_000L;
        // 3_600_000 ms is one hour, so the second reminder falls an hour after the first.
        ArrayList<Long> times = new ArrayList<>(Arrays.asList(first, first + 3_600_000L));
        NoteReminder reminder = new NoteReminder(7L, "Groceries", Type.LIST, times);
        // The copy gets its own list, so true here shows equality by value, not by shared
        // instances.
        NoteReminder copy = new NoteReminder(7L, "Groceries", Type.LIST, new ArrayList<>(times));
        System.out.println(reminder + " equals its copy: " + reminder.equals(copy));

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The note id, narrowed to int, is the request code; 7 fits unchanged.
        PendingIntent intent = PendingIntent.getBroadcast(activity, (int) reminder.id, new Intent("reminder"), PendingIntent.FLAG_IMMUTABLE);
        ApiCompatHelper.setExactAlarmAllowWhileIdle(alarmManager, first, intent);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        System.out.println("Alarm: type " + alarm.getType() + " at " + alarm.getTriggerAtMs() + ", allowed while idle: " + alarm.isAllowWhileIdle());

        System.out.println("Record audio permission: " + ApiCompatHelper.checkRecordAudioPermission(activity));
        ApiCompatHelper.requestPermissions(activity, new String[] {Manifest.permission.RECORD_AUDIO});
        // The shadow keeps only the last request; ApiCompatHelperTest expects code 36 from this
        // overload.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("Requested " + Arrays.toString(request.requestedPermissions) + " with request code " + request.requestCode);

        NotNullLiveData selectionCount = new NotNullLiveData(0);
        selectionCount.setValue(2);
        System.out.println("Selected notes: " + selectionCount.getValue());
    }
}
