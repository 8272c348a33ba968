/*
 * Runs both ends of a chat on the loopback address to check delivery, storage and history
 * reloading. Also checks the list's chat button: it must open nothing without a selected user.
 * With one selected, it asks only that user, with state 6 sent to its host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

// Both ends of a chat on this host, with the ports that the handshake gives them
public class ChatServerTest {

    static int nouvelUtilisateur(String prefix) throws Exception {
        String name = Outils.nouveauNom(prefix);
        BDD.New_User(name, "secret");
        return BDD.Get_id(name);
    }

    /**
     * dispose queues windowClosed on the event thread; the empty second task returns only after it
     * has run, so the socket is closed.
     */
    static void fermer(Chat_server window) throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
        SwingUtilities.invokeAndWait(() -> { }); // its windowClosed has run
    }

    @Test(timeout = 30000)
    public void unMessageArriveEstStockeEtRevientALaReouverture() throws Exception {
        int alice = nouvelUtilisateur("alice");
        int bob = nouvelUtilisateur("bob");
        InetAddress host = InetAddress.getLoopbackAddress();
        // Crossed ports: Alice listens on 2052 and sends to 2053, while Bob listens on 2053 and
        // sends to 2052.
        Chat_server aliceWindow = new Chat_server(2053, host, 2052, bob, alice);
        aliceWindow.launch();
        Chat_server bobWindow = new Chat_server(2052, host, 2053, alice, bob);
        bobWindow.launch();

        aliceWindow.message_field.setText("bonjour");
        // Clicked on the event thread, where Swing expects it.
        SwingUtilities.invokeAndWait(aliceWindow.send_btn::doClick);
        String line = BDD.Get_Name(alice) + " : bonjour\n";
        // Polls for up to 10 seconds until the datagram reaches Bob's receiving thread and is
        // appended.
        Outils.attendre(() -> bobWindow.conversation.getText().equals(line));
        assertEquals(line, aliceWindow.conversation.getText());
        // LoadMessages lists newest first, so index 0 is the only message sent.
        List<LoadedMessage> stored = BDD.LoadMessages(BDD.Get_Conv(alice, bob), 2);
        assertEquals("bonjour", stored.get(0).getMessage());
        assertEquals(alice, stored.get(0).getIdsrc());

        fermer(aliceWindow);
        fermer(bobWindow);
        // Reuses Alice's port 2052, which only binds if fermer really closed the socket; the
        // constructor reloads the stored line.
        Chat_server again = new Chat_server(2053, host, 2052, bob, alice);
        again.launch(); // its port is free again
        assertEquals(line, again.conversation.getText());
    }

    @Test
    public void sansConversationLaFenetreSOuvreVide() throws Exception {
        // Two fresh users have no conversation, and launch is not called, so no port is bound.
        Chat_server window = new Chat_server(2053, InetAddress.getLoopbackAddress(), 2052, nouvelUtilisateur("bob"), nouvelUtilisateur("alice"));
        assertEquals("", window.conversation.getText());
    }

    // the CHAT button of the list: only with the selected user, and only that user is asked
    @Test
    public void chatAvecLUtilisateurChoisiSeulement() throws Exception {
        String me = Outils.nouveauNom("alice");
        BDD.New_User(me, "secret");
        ListUser list = new ListUser(me);
        JList<?> shown = Outils.composant(list, "displayedList");
        JButton chat = Outils.composant(list, "chat_btn");
        // Clicking with an empty list must neither open a chat nor throw.
        SwingUtilities.invokeAndWait(chat::doClick); // nobody in the list
        InetAddress host = InetAddress.getLoopbackAddress();
        OtherUser bob = new OtherUser(Outils.nouveauNom("bob"), host, 2057);
        OtherUser carol = new OtherUser(Outils.nouveauNom("carol"), host, 2057);
        // Both peers share address and port 2057, so only carol's myPort of 2056 tells them apart.
        carol.setmyPort(2056);
        SwingUtilities.invokeAndWait(() -> {
            ListUser.addConnectedUser(bob);
            ListUser.addConnectedUser(carol);
            shown.setSelectedIndex(0);
            // Removing the selected entry must leave nothing for the click to chat with.
            ListUser.RemoveConnectedUser(bob); // the selected user leaves
            chat.doClick();
        });
        assertNull(Outils.fenetreOuverte(Chat_server.class));

        // Stands in for carol's host server on loopback port 2045; the timeout fails the test
        // after 10 seconds instead of hanging.
        try (DatagramSocket carolHost = new DatagramSocket(2045, host)) { // gets no broadcast
            carolHost.setSoTimeout(10000);
            SwingUtilities.invokeAndWait(() -> shown.setSelectedIndex(0));
            SwingUtilities.invokeAndWait(chat::doClick);
            MessageConnexion msg = Outils.recevoir(carolHost);
            // State 6 from our own name is the request asking carol to chat.
            assertEquals(6, msg.getState());
            assertEquals(me, msg.getUsername());
        }
        assertNotNull(Outils.fenetreOuverte(Chat_server.class));
    }
}
