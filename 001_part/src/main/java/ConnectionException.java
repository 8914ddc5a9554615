// A failed remote request
public class ConnectionException extends Exception {
    public ConnectionException(RemoteConnectionBase source, String msg) {
        super(msg);
    }

    public ConnectionException(RemoteConnectionBase source, String msg, boolean retry) {
        super(msg);
    }
}
