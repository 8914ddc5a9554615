import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public class ConnectorFactory {
    private static final ConnectorFactory instance = new ConnectorFactory();

    public static ConnectorFactory getInstance() {
        return instance;
    }

    public Connection open(String url, int mode, boolean timeouts) throws IOException {
        return Connector.open(url, mode, timeouts);
    }
}
