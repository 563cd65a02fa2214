/*
 * Pins NoteReminder's value semantics: equal fields give equal objects and equal hashes, any one
 * differing field breaks equality, and toString lists all four fields.
 */
package com.talsalio.notallyx.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.talsalio.notallyx.data.model.Type;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NoteReminderTest {

    /**
     * Copies the varargs into a fresh mutable ArrayList, the list type the constructor takes.
     */
    private static ArrayList<Long> reminders(Long... times) {
        return new ArrayList<>(Arrays.asList(times));
    }

    /**
     * JUnit builds a new instance per test, so each test gets its own fixture.
     */
    private final NoteReminder reminder = new NoteReminder(1L, "Shop", Type.LIST, reminders(10L, 20L));

    @Test
    public void equalValuesAreEqualAndHashAlike() {
        NoteReminder copy = new NoteReminder(1L, "Shop", Type.LIST, reminders(10L, 20L));
        assertEquals(reminder, copy);
        assertEquals(reminder.hashCode(), copy.hashCode());
    }

    @Test
    public void anyDifferentFieldOrReminderOrderMakesThemUnequal() {
        assertNotEquals(reminder, new NoteReminder(2L, "Shop", Type.LIST, reminders(10L, 20L)));
        assertNotEquals(reminder, new NoteReminder(1L, "Work", Type.LIST, reminders(10L, 20L)));
        assertNotEquals(reminder, new NoteReminder(1L, "Shop", Type.NOTE, reminders(10L, 20L)));
        // Same times in reverse order: the reminders list is compared in order, not as a set.
        assertNotEquals(reminder, new NoteReminder(1L, "Shop", Type.LIST, reminders(20L, 10L)));
    }

    @Test
    public void toStringNamesEveryField() {
        assertEquals("NoteReminder(id=1, title=Shop, type=LIST, reminders=[10, 20])", reminder.toString());
    }
}
