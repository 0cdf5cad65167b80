package com.talleto.iot.camera.view.CustomTimerPickerDialog.date;

/** Which wheels the time picker shows. */
public enum Type {
    /** year, month, day, hour and minute */
    ALL,
    /** hour and minute */
    HOURS_MINS
}
