public class RemoteHandlerThread extends Thread {
    private boolean keepAlive;
    private final RemoteConnectionBase connection;

    public RemoteHandlerThread(RemoteConnectionBase connection, boolean keepAlive) {
        this.connection = connection;
        setPriority(Thread.NORM_PRIORITY);
        this.keepAlive = keepAlive;
    }

    public final void run() {
        try {
            RemoteConnectionBase.process(connection, keepAlive);
        } catch (Exception e) {
            AppConfig.log((new StringBuffer()).append("Unexpected exception in RemoteHandler: ").append(e).toString());
        }
    }
}
