/*
 * Immutable holder for a note's id, title, type and list of reminders. equals and hashCode both
 * use all four fields, so two instances with equal values count as the same key in hashed
 * collections.
 */
package com.talsalio.notallyx.data.dao;

import com.talsalio.notallyx.data.model.Type;

import java.util.ArrayList;

public final class NoteReminder {
    public final long id;
    public final Type type;
    public final ArrayList reminders;
    public final String title;

    public NoteReminder(long id, String title, Type type, ArrayList reminders) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.reminders = reminders;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoteReminder)) {
            return false;
        }
        NoteReminder noteReminder = (NoteReminder) obj;
        // type is compared by identity and the other fields by value. A null title or reminders on
        // this instance throws NullPointerException.
        return this.id == noteReminder.id && this.title.equals(noteReminder.title) && this.type == noteReminder.type && this.reminders.equals(noteReminder.reminders);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain, ((idHash*31 + title)*31 + type)*31 + reminders.
        // idHash folds the long id by XORing its high 32 bits into its low 32 bits.
        return this.reminders.hashCode() + ((this.type.hashCode() + ((this.title.hashCode() + (((int) (this.id ^ (this.id >>> 32))) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "NoteReminder(id=" + this.id + ", title=" + this.title + ", type=" + this.type + ", reminders=" + this.reminders + ")";
    }
}
