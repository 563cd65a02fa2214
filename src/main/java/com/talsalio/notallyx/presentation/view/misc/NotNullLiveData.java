/*
 * A MutableLiveData whose getValue throws IllegalArgumentException instead of returning null, so
 * it must hold a value before anything reads it.
 */
package com.talsalio.notallyx.presentation.view.misc;

import androidx.lifecycle.MutableLiveData;

public final class NotNullLiveData extends MutableLiveData {
    @Override
    public final Object getValue() {
        Object value = super.getValue();
        if (value == null) {
            throw new IllegalArgumentException("NotNullLiveData value is null");
        }
        return value;
    }

    public NotNullLiveData(Object value) {
        super(value);
    }
}
