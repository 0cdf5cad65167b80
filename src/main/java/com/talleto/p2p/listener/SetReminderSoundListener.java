package com.talleto.p2p.listener;

/**
 * One int result for the on/off change; the new state is not included.
 */
public interface SetReminderSoundListener {
    /**
     * Turn on/off ringtone SetReminderSound funcs
     *
     * @param res
     * @interfaceDesc  void
     */
    public void setReminderSound(int res);


}
