/*
 * Sends any Serializable object as exactly one UDP datagram to a fixed destination port, from a
 * socket allowed to broadcast. Callers build one, send, then close it.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

// Sends serialized objects, one datagram each, to a given port
public class UDPClient {

    DatagramSocket socket;
    int port; // port where the messages go

    public UDPClient(InetAddress addr, int port) {
        this.port = port;
        try {
            // Port 0 lets the system pick a free local port, so several clients never clash.
            socket = new DatagramSocket(0, addr); // addr null: any local address
            // Without this, sending to a broadcast address is refused.
            socket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void sendMessageBroadcast(Serializable msg, InetAddress dest) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // A new stream per message gives each datagram its own stream header, so the receiver
            // can read each one alone.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(msg);
            out.close();
            socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), dest, port));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        socket.close();
    }
}
