import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Test helpers: act as a user would on the windows, and read the database
class Outils {

    static String nouveauNom(String prefix) {
        // The nanoTime suffix in base 36 differs between calls, giving a new name each time.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    // on the event thread, as a click would: the test thread stays free to close a message
    static void cliquer(JButton btn) {
        SwingUtilities.invokeLater(btn::doClick);
    }

    // a window's own component, that the user clicks
    @SuppressWarnings("unchecked")
    static <T> T composant(Object window, String name) throws Exception {
        // getDeclaredField finds private fields of that very class only, not inherited ones.
        Field field = window.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(window);
    }

    // the window of that kind that the user sees, or null
    static Window fenetreOuverte(Class<? extends Window> kind) {
        for (Window w : Window.getWindows()) {
            // getWindows still lists hidden and disposed windows; isShowing keeps only the visible
            // one.
            if (kind.isInstance(w) && w.isShowing()) {
                return w;
            }
        }
        return null;
    }

    // the next MessageConnexion that reaches this socket, as another host's server reads it
    static MessageConnexion recevoir(DatagramSocket socket) throws Exception {
        // 65507 is the largest UDP payload over IPv4.
        DatagramPacket packet = new DatagramPacket(new byte[65507], 65507);
        socket.receive(packet);
        return (MessageConnexion) new ObjectInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength())).readObject();
    }

    static void attendre(BooleanSupplier condition) throws InterruptedException {
        // 100 tries of 100 ms: about ten seconds before failing.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("condition jamais remplie");
    }

    // waits for the JOptionPane message shown, closes it, and returns its text
    static String fermerMessage() throws Exception {
        for (int i = 0; i < 100; i++) {
            Window w = fenetreOuverte(JDialog.class);
            if (w != null) {
                // The pane is the first component of the dialog built by JOptionPane.
                JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                // Closing on the event thread lets the blocked showMessageDialog return and its
                // handler go on.
                SwingUtilities.invokeAndWait(w::dispose);
                return String.valueOf(pane.getMessage());
            }
            Thread.sleep(100);
        }
        fail("aucun message affiché");
        // fail always throws; Java still requires a return on this path.
        return null;
    }

    static int disponible(String name) throws Exception {
        try (Connection c = DriverManager.getConnection(BDD.url + "/tpservlet_02", "DB_USER", "DB_PASSWORD")) {
            PreparedStatement prep = c.prepareStatement("SELECT available FROM user WHERE name = ?");
            prep.setString(1, name);
            ResultSet res = prep.executeQuery();
            // With no such user there is no row and getInt throws SQLException.
            res.next();
            // 1 while signed in, 0 before sign-in and after closing the list.
            return res.getInt("available");
        }
    }
}
