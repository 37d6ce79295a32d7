package app.task;

/**
 * An HTTP call: the url it asked for.
 */
public class zs {
    public final String url;

    public zs(String url) {
        this.url = url;
    }
}
