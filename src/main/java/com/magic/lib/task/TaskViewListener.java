package com.magic.lib.task;

/**
 * The host's listener for the interstitial and banner task views.
 */
public interface TaskViewListener {

    void onShow();

    void onClick();

    void onClose();
}
