package app.task;

/**
 * An HTTP response: its status code and body.
 */
public class zt {
    public final int code;
    public final byte[] body;

    public zt(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }
}
