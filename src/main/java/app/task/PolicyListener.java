package app.task;

/**
 * The host's answer to the GDPR policy dialog.
 */
public interface PolicyListener {

    void agree();

    void disagree();
}
