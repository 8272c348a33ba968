/*
 * Receives MessageConnexion datagrams on port 2045 and hands them over one at a time through a
 * single-slot mailbox. After storing a message the thread sets received and waits. The reader
 * takes the message with getMessage, then calls setReceived(false), which wakes the thread to
 * receive the next one. Datagrams arriving while the slot is full wait in the socket's buffer.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

// Listens on port 2045 for the MessageConnexion of the other hosts; ListUser's loop reads them one by one
public class UDPServerBroadcast extends Thread {

    private MessageConnexion message;
    private boolean received = false;

    public void run() {
        // The socket is closed when the loop ends on an exception.
        try (DatagramSocket socket = new DatagramSocket(2045)) {
            byte[] buffer = new byte[65507];
            while (true) {
                synchronized (this) {
                    while (received) { // the last message is not read yet
                        wait();
                    }
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                // Received outside the lock, so the getters never block while the thread waits for
                // the network.
                socket.receive(packet);
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                synchronized (this) {
                    // Stored and flagged under one lock, so a reader never sees received true with
                    // the previous message.
                    message = (MessageConnexion) in.readObject();
                    received = true;
                }
            }
        } catch (IOException | ClassNotFoundException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean getReceived() {
        return received;
    }

    public synchronized MessageConnexion getMessage() {
        return message;
    }

    /**
     * Clearing the flag frees the slot; notifyAll wakes the wait in run.
     */
    public synchronized void setReceived(boolean received) {
        this.received = received;
        notifyAll();
    }
}
