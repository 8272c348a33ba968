/*
 * Signs one user in as Login does, then plays the other hosts by sending MessageConnexion
 * datagrams to this machine's port 2045. It checks the peer list against the handshake states: 1
 * and 3 keep the listening port, 2 takes the next one, 5 renames and a false connection removes.
 * It also checks renaming through Change_Name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

// One signed-in user, as Login starts it; the test plays the other hosts
public class ListUserTest {

    /**
     * Shared by every test, like the static list of peers it fills.
     */
    static ListUser list;

    @BeforeClass
    public static void seConnecter() throws Exception {
        String name = Outils.nouveauNom("alice");
        BDD.New_User(name, "secret");
        BDD.Connexion(BDD.Get_id(name));
        list = new ListUser(name);
        list.setVisible(true);
        // Without the server started here, no datagram sent by recevoir would reach the list.
        list.Launching_serv();
    }

    static void recevoir(MessageConnexion msg) {
        UDPClient client = new UDPClient(null, 2045);
        // Aimed at our own current address on port 2045, as another host's broadcast would arrive.
        client.sendMessageBroadcast(msg, MessageConnexion.getCurrentIp());
        client.close();
    }

    static OtherUser chercher(String name) {
        for (int i = 0; i < ListUser.ListUtilisateur.size(); i++) {
            if (ListUser.ListUtilisateur.get(i).getName().equals(name)) {
                return ListUser.ListUtilisateur.get(i);
            }
        }
        return null;
    }

    static String nouveauPair(String prefix) throws Exception {
        String name = Outils.nouveauNom(prefix);
        BDD.New_User(name, "secret");
        // State 1 announcing a newly connected peer; its numPort is 1 and its myPort becomes our
        // listening port.
        recevoir(new MessageConnexion(true, name, 1, 1));
        Outils.attendre(() -> chercher(name) != null);
        return name;
    }

    @Test
    public void poigneeDeMainPuisDeconnexionDUnPair() throws Exception {
        // Read before any peer is added, to compare with the ports the peers get.
        int port = list.numPortListening;
        String bob = nouveauPair("bob");
        assertEquals(1, chercher(bob).getnumPort());
        assertEquals(port, chercher(bob).getmyPort());
        // State 3 updates only the peer's numPort, to 2060; myPort stays port.
        recevoir(new MessageConnexion(true, bob, 2060, 3));
        Outils.attendre(() -> chercher(bob).getnumPort() == 2060);
        assertEquals(port, chercher(bob).getmyPort());

        // a peer that answers our own broadcast
        String carol = Outils.nouveauNom("carol");
        BDD.New_User(carol, "secret");
        // State 2 answers our own broadcast: numPort 2070 is taken as given, and myPort becomes
        // port + 1.
        recevoir(new MessageConnexion(true, carol, 2070, 2));
        Outils.attendre(() -> chercher(carol) != null);
        assertEquals(2070, chercher(carol).getnumPort());
        assertEquals(port + 1, chercher(carol).getmyPort());

        // A false connection from bob removes him from the list.
        recevoir(new MessageConnexion(false, bob, 1, 1));
        Outils.attendre(() -> chercher(bob) == null);
    }

    @Test
    public void unPairRenommeGardeSaPlaceEtMonPseudo() throws Exception {
        String bob = nouveauPair("bob");
        String myName = ListUser.me.getName();
        String bobby = Outils.nouveauNom("bobby");
        // The database holds the new name before the notice, as Change_Name does.
        BDD.Change_Name(bobby, BDD.Get_id(bob));
        // The old name with state 5 lets the list find bob and read bobby from the database.
        recevoir(new MessageConnexion(true, bob, 1, 5));
        Outils.attendre(() -> chercher(bobby) != null);
        assertNull(chercher(bob));
        // A peer's rename must not touch our own name.
        assertEquals(myName, ListUser.me.getName());
    }

    @Test
    public void changerDePseudoRefuseUnPseudoPris() throws Exception {
        String taken = Outils.nouveauNom("dave");
        BDD.New_User(taken, "secret");
        String myName = ListUser.me.getName();
        Change_Name window = new Change_Name();
        window.setVisible(true);
        window.name_field.setText(taken);
        // The click runs later on the event thread, so this thread stays free to close the dialog
        // it opens.
        Outils.cliquer(window.validate_btn);
        assertEquals("Ce pseudo est déjà pris.", Outils.fermerMessage());
        assertEquals(myName, ListUser.me.getName());
        // Refused: the name and id stay as they were.
        assertEquals(ListUser.me.getId(), BDD.Get_id(myName));

        String newName = Outils.nouveauNom("alicia");
        window.name_field.setText(newName);
        Outils.cliquer(window.validate_btn);
        // Accepted: the window closes itself, and the same id now maps to the new name.
        Outils.attendre(() -> !window.isShowing());
        assertEquals(newName, ListUser.me.getName());
        assertEquals(ListUser.me.getId(), BDD.Get_id(newName));
    }
}
