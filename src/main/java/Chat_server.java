/*
 * Shows one conversation between two users and exchanges its messages as serialized Message
 * objects over UDP. The constructor only reads the two names and up to 20 stored messages from the
 * database. launch binds myPort and starts a thread that appends each received message on the
 * Swing event thread. Sending stores the message, sends it to IP at numPort and appends it
 * locally, so the peer must listen on numPort. Closing the window closes the socket, which ends
 * the receiving thread and frees myPort.
 */
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// Chat window with one other user: listens on myPort, sends to IP at numPort
public class Chat_server extends JFrame {

    /**
     * Port the peer listens on; each outgoing message is sent there.
     */
    int numPort;
    InetAddress IP;
    /**
     * Local port bound by launch; the peer's numPort must equal it.
     */
    int myPort;
    int idOther;
    int myId;
    String myName;
    String otherName;
    /**
     * Stays null until launch succeeds; it is shared with the receiving thread and the close
     * listener.
     */
    DatagramSocket socket;

    JTextArea conversation = new JTextArea(15, 40);
    JTextField message_field = new JTextField(30);
    JButton send_btn = new JButton("Envoyer");

    public Chat_server(int numPort, InetAddress IP, int myPort, int idOther, int myId) {
        this.numPort = numPort;
        this.IP = IP;
        this.myPort = myPort;
        this.idOther = idOther;
        this.myId = myId;
        myName = BDD.Get_Name(myId);
        otherName = BDD.Get_Name(idOther);

        setTitle("Clavardage avec " + otherName);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        conversation.setEditable(false);
        JPanel bottom = new JPanel();
        bottom.add(message_field);
        bottom.add(send_btn);
        getContentPane().add(new JScrollPane(conversation), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);

        send_btn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                send_btnActionPerformed(evt);
            }
        });
        this.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                // Null when launch was never called or failed to bind.
                if (socket != null) {
                    socket.close(); // frees myPort for a later chat
                }
            }
        });

        // last messages, newest first and padded with empty ones: shown oldest first
        try {
            // Get_Conv throws ConvExistePas for two users who never talked, and the catch below
            // leaves the area empty.
            List<LoadedMessage> history = BDD.LoadMessages(BDD.Get_Conv(myId, idOther), 20);
            // Walking from the last index to 0 turns the newest-first list into oldest-first
            // lines; entries with a null time are padding and are skipped.
            for (int i = history.size() - 1; i >= 0; i--) {
                if (history.get(i).getTime() != null) {
                    showMessage(history.get(i).getIdsrc(), history.get(i).getMessage());
                }
            }
        } catch (ConvExistePas e) {
            // no conversation yet
        }
        pack();
    }

    void showMessage(int idsrc, String text) {
        conversation.append((idsrc == myId ? myName : otherName) + " : " + text + "\n");
    }

    public void launch() {
        try {
            // Binding here rather than in the constructor lets a window be built without taking a
            // port; a port already in use shows the error and no thread starts.
            socket = new DatagramSocket(myPort);
        } catch (SocketException e) {
            JOptionPane.showMessageDialog(null, e);
            return;
        }
        new Thread() {
            public void run() {
                // 65507 bytes is the largest UDP payload over IPv4, so any single datagram fits.
                byte[] buffer = new byte[65507];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        // Only the packet's length is read, because the shared buffer may still
                        // hold bytes from a longer earlier packet.
                        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                        Message msg = (Message) in.readObject();
                        // Swing components must be changed on the event thread, not on this
                        // receiving thread.
                        SwingUtilities.invokeLater(() -> showMessage(msg.getIdsrc(), msg.getText()));
                    }
                } catch (IOException | ClassNotFoundException e) {
                    // socket closed with the window
                }
            }
        }.start();
    }

    /**
     * Message order is database, network, then screen, so a message is stored even when nobody
     * receives it.
     */
    private void send_btnActionPerformed(java.awt.event.ActionEvent evt) {
        Message msg = new Message(message_field.getText(), myId, idOther);
        BDD.Add_Message(msg);
        // A fresh socket on an ephemeral port per message, aimed at the peer's numPort.
        UDPClient client = new UDPClient(null, numPort);
        client.sendMessageBroadcast(msg, IP);
        client.close();
        showMessage(myId, msg.getText());
        message_field.setText("");
    }
}
