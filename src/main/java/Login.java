/*
 * Signs a user in or creates an account. A correct name and password mark the user as connected,
 * open the user list and start its server, then close this window. Account creation only writes
 * the user and reports the outcome, so the user still has to sign in. Closing this window ends the
 * program.
 */
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.net.SocketException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

// First window: sign in, or create an account
public class Login extends JFrame {

    JTextField name_field = new JTextField(15);
    JPasswordField password_field = new JPasswordField(15);
    JButton connect_btn = new JButton("Se connecter");
    JButton create_btn = new JButton("Créer un compte");

    public Login() {
        setTitle("Connexion");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setLayout(new GridLayout(3, 2, 5, 5));
        add(new JLabel("Pseudo"));
        add(name_field);
        add(new JLabel("Mot de passe"));
        add(password_field);
        add(connect_btn);
        add(create_btn);

        connect_btn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connect_btnActionPerformed(evt);
            }
        });
        create_btn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                create_btnActionPerformed(evt);
            }
        });
        pack();
    }

    private void connect_btnActionPerformed(java.awt.event.ActionEvent evt) {
        String name = name_field.getText();
        // Boolean.TRUE.equals also counts a null result as a failed sign-in.
        if (Boolean.TRUE.equals(BDD.Authentification(name, new String(password_field.getPassword())))) {
            // Marked available in the database before the list opens, so other hosts see the user
            // as connected.
            BDD.Connexion(BDD.Get_id(name));
            try {
                ListUser list = new ListUser(name);
                list.setVisible(true);
                // A SocketException here comes before dispose, so the sign-in window stays open
                // behind the error.
                list.Launching_serv();
                dispose();
            } catch (SocketException e) {
                JOptionPane.showMessageDialog(null, e);
            }
        }
        else {
            JOptionPane.showMessageDialog(null, "Pseudo ou mot de passe incorrect.");
        }
    }

    private void create_btnActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // Throws Existedeja for a taken or empty name; the tests check both cases.
            BDD.New_User(name_field.getText(), new String(password_field.getPassword()));
            JOptionPane.showMessageDialog(null, "Compte créé, vous pouvez vous connecter.");
        } catch (Existedeja e) {
            JOptionPane.showMessageDialog(null, "Ce pseudo est déjà pris ou vide.");
        }
    }

    public static void main(String args[]) {
        // Windows are built on the event thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Login().setVisible(true);
            }
        });
    }
}
