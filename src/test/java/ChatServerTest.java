import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

// Both ends of a chat on this host, with the ports that the handshake gives them
public class ChatServerTest {

    static int nouvelUtilisateur(String prefix) throws Exception {
        String name = Outils.nouveauNom(prefix);
        BDD.New_User(name, "secret");
        return BDD.Get_id(name);
    }

    static void fermer(Chat_server window) throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
        SwingUtilities.invokeAndWait(() -> { }); // its windowClosed has run
    }

    @Test(timeout = 30000)
    public void unMessageArriveEstStockeEtRevientALaReouverture() throws Exception {
        int alice = nouvelUtilisateur("alice");
        int bob = nouvelUtilisateur("bob");
        InetAddress host = InetAddress.getLoopbackAddress();
        Chat_server aliceWindow = new Chat_server(2053, host, 2052, bob, alice);
        aliceWindow.launch();
        Chat_server bobWindow = new Chat_server(2052, host, 2053, alice, bob);
        bobWindow.launch();

        aliceWindow.message_field.setText("bonjour");
        SwingUtilities.invokeAndWait(aliceWindow.send_btn::doClick);
        String line = BDD.Get_Name(alice) + " : bonjour\n";
        Outils.attendre(() -> bobWindow.conversation.getText().equals(line));
        assertEquals(line, aliceWindow.conversation.getText());
        List<LoadedMessage> stored = BDD.LoadMessages(BDD.Get_Conv(alice, bob), 2);
        assertEquals("bonjour", stored.get(0).getMessage());
        assertEquals(alice, stored.get(0).getIdsrc());

        fermer(aliceWindow);
        fermer(bobWindow);
        Chat_server again = new Chat_server(2053, host, 2052, bob, alice);
        again.launch(); // its port is free again
        assertEquals(line, again.conversation.getText());
    }

    @Test
    public void sansConversationLaFenetreSOuvreVide() throws Exception {
        Chat_server window = new Chat_server(2053, InetAddress.getLoopbackAddress(), 2052, nouvelUtilisateur("bob"), nouvelUtilisateur("alice"));
        assertEquals("", window.conversation.getText());
    }
}
