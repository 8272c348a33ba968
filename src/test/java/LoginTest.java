import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Drives the sign-in window as a user would. Creating an account succeeds once; the same name
 * again and an empty name are both refused with one message. A wrong password keeps the window
 * open and the user unavailable. The right one marks the user available in the database, sets
 * ListUser.me, opens the list and closes the window. Finally, with ListUser.me cleared, starting
 * ListUser must open the sign-in window instead, which the test then closes.
 */
public class LoginTest {

    @Test
    public void creerUnCompteRefuseUnPseudoPrisOuVide() throws Exception {
        String name = Outils.nouveauNom("alice");
        Login login = new Login();
        login.name_field.setText(name);
        login.password_field.setText("secret");
        Outils.cliquer(login.create_btn);
        assertEquals("Compte créé, vous pouvez vous connecter.", Outils.fermerMessage());
        assertTrue(BDD.Authentification(name, "secret"));

        Outils.cliquer(login.create_btn);
        assertEquals("Ce pseudo est déjà pris ou vide.", Outils.fermerMessage());
        login.name_field.setText("");
        Outils.cliquer(login.create_btn);
        assertEquals("Ce pseudo est déjà pris ou vide.", Outils.fermerMessage());
    }

    @Test
    public void seConnecterOuvreLaListeEtRefuseUnMauvaisMotDePasse() throws Exception {
        String name = Outils.nouveauNom("bob");
        BDD.New_User(name, "secret");
        Login login = new Login();
        login.setVisible(true);
        login.name_field.setText(name);
        login.password_field.setText("faux");
        Outils.cliquer(login.connect_btn);
        assertEquals("Pseudo ou mot de passe incorrect.", Outils.fermerMessage());
        assertTrue(login.isShowing());
        assertEquals(0, Outils.disponible(name));

        login.password_field.setText("secret");
        Outils.cliquer(login.connect_btn);
        Outils.attendre(() -> !login.isShowing());
        assertEquals(1, Outils.disponible(name));
        assertEquals(name, ListUser.me.getName());
        assertNotNull(Outils.fenetreOuverte(ListUser.class));
    }

    @Test
    public void listUserSansConnexionOuvreLaConnexion() throws Exception {
        ListUser.me = null;
        ListUser.main(new String[0]);
        Outils.attendre(() -> Outils.fenetreOuverte(Login.class) != null);
        Outils.fenetreOuverte(Login.class).dispose();
    }
}
