// A failed remote request; it knows its connection and whether a retry may help.
public class ConnectionException extends Exception {
    public final RemoteConnectionBase source;
    public final boolean retry;

    public ConnectionException(RemoteConnectionBase source, String msg) {
        this(source, msg, true);
    }

    public ConnectionException(RemoteConnectionBase source, String msg, boolean retry) {
        super(msg);
        this.source = source;
        this.retry = retry;
    }
}
