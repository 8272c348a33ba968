import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.DatagramSocket;

import org.junit.Test;

/**
 * Checks that closing the user list tells the other hosts and marks the user unavailable. The test
 * binds port 2045 in place of another host's server. It calls the window's own windowClosing
 * listeners directly, so the exit that follows a real close does not end the test JVM. It then
 * expects a MessageConnexion with this user's name and connected false, and an available value of
 * 0 in the database.
 */
public class DeconnexionTest {

    @Test
    public void fermerLaListePrevientLesAutresEtRendIndisponible() throws Exception {
        String name = Outils.nouveauNom("alice");
        BDD.New_User(name, "secret");
        BDD.Connexion(BDD.Get_id(name));
        ListUser list = new ListUser(name);
        list.setVisible(true);
        try (DatagramSocket otherHost = new DatagramSocket(2045)) { // the other hosts' server
            otherHost.setSoTimeout(10000);
            // the window's own listener, without the exit that closing the window ends with
            for (WindowListener l : list.getWindowListeners()) {
                l.windowClosing(new WindowEvent(list, WindowEvent.WINDOW_CLOSING));
            }
            MessageConnexion msg = Outils.recevoir(otherHost);
            assertEquals(name, msg.getUsername());
            assertFalse(msg.getConnected());
        }
        assertEquals(0, Outils.disponible(name));
    }
}
