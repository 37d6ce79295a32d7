/*
 * Callback with a single no-argument method, used only to signal that an event has happened.
 */
package app.task;

public interface CallListener {

    void onCall();
}
