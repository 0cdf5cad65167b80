package com.talleto.p2p.listener;

/**
 * Implemented by callers wanting the reminder sound query result as one int.
 */
public interface GetReminderSoundListener {

    /**
     * Get reminder sound callback
     *
     * @param res
     * @interfaceDesc  void
     */
    public void getReminderSound(int res);

}
