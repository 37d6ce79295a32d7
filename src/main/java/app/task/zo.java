package app.task;

import java.io.IOException;

/**
 * Callback of an HTTP call: its failure, or its response.
 */
public interface zo {

    void a(zs call, IOException ioe);

    void a(zt res);
}
