// Stand-in for the vendor cloud's device status push (wss://.../websocket/<deviceNo>, MyApplication.startWebSocket): a
// WebSocket server on its own loopback port (the HTTP server cannot upgrade a connection); the backend sends a device's
// status changes as JSON text to every socket opened on that device's path.
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class Push extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    Push() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setReuseAddr(true);
        start();
        try {
            if (!started.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("push server did not start");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the message to the sockets opened on /websocket/<deviceNo>. */
    void send(String deviceNo, String message) {
        for (WebSocket c : getConnections()) {
            if (c.isOpen() && ("/websocket/" + deviceNo).equals(c.getResourceDescriptor())) c.send(message);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }
}
