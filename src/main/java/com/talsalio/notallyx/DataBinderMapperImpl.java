/*
 * Maps a view tagged with the reminder custom-repetition dialog layout to its generated binding,
 * and lists the base adapters mapper as its one dependency. The static lookup holds one entry that
 * gives that layout internal index 1. getDataBinder checks the view's tag, collects the tagged
 * child views into an array, builds the binding from them, stores the binding on the root view and
 * asks for a first rebind before returning it.
 */
package com.talsalio.notallyx;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.talsalio.notallyx.databinding.DialogReminderCustomRepetitionBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps a layout resource id to a small internal index used by the switch in getDataBinder, and
   * holds only the dialog layout, mapped to 1.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_reminder_custom_repetition, 1);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final ViewDataBinding getDataBinder(View view) {
    // The key is always the dialog layout, so this reads 1 and every call with a tagged view goes
    // on to case 1.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(R.layout.dialog_reminder_custom_repetition);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only this exact tag string is accepted for index 1; any other non-null tag falls
          // through to the IllegalArgumentException below.
          if ("layout/dialog_reminder_custom_repetition_0".equals(tag)) {
            // Nine slots, filled by mapBindings from the view tree. Slot 0 is the root ScrollView
            // and slots 1 to 8 are the child views passed to the binding constructor in the order
            // it expects.
            Object[] bindings = new Object[9];
            ViewDataBinding.mapBindings(view, bindings, DialogReminderCustomRepetitionBindingImpl.sViewsWithIds, true);
            DialogReminderCustomRepetitionBindingImpl binding = new DialogReminderCustomRepetitionBindingImpl(view,
                (RadioButton) bindings[1], (RadioButton) bindings[5], (RadioButton) bindings[4],
                (RadioButton) bindings[7], (RadioGroup) bindings[3], (TextInputEditText) bindings[2],
                (RadioButton) bindings[6], (RadioButton) bindings[8]);
            // All dirty bits are set while the constructor's tags are cleared. The flags are then
            // narrowed to 1 under the binding's lock so that requestRebind runs one full first
            // bind.
            binding.mDirtyFlags = -1L;
            binding.Days.setTag(null);
            ((ScrollView) bindings[0]).setTag(null);
            // Stores the binding on the root view under R.id.dataBinding.
            view.setTag(R.id.dataBinding, binding);
            synchronized (binding) {
              binding.mDirtyFlags = 1L;
            }
            binding.requestRebind();
            return binding;
          }
          throw new IllegalArgumentException("The tag for dialog_reminder_custom_repetition is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gives no positive index.
    return null;
  }
}
