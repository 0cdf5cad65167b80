package com.talleto.iot.camera.view.CustomTimerPickerDialog.listener;

import com.talleto.iot.camera.view.CustomTimerPickerDialog.TimePickerDialog;

/** Receives the picked time, in epoch milliseconds, when the user confirms the dialog. */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
