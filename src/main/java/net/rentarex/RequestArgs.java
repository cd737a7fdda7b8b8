package net.rentarex;

/**
 * Base for per-request argument objects; instances are also passed as Message.obj to the demo
 * handler.
 */
public class RequestArgs {

    /**
     * default empty constructor
     */
    public RequestArgs() {
        super();
    }
}
