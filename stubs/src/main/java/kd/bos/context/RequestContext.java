/* Stand-in for the platform: the request of the one signed-in user of the stand-in host. */
package kd.bos.context;

public final class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return 1L;
    }
}
