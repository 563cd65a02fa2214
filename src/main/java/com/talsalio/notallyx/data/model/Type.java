/*
 * Two constants tag a note's kind; NoteReminder carries one among its fields.
 */
package com.talsalio.notallyx.data.model;

/**
 * The kind of a note: a text note or a checklist.
 */
public enum Type {
    NOTE,
    LIST
}
