/*
 * Lets the signed-in user choose a new name. The database is changed first. Only if that succeeds
 * is ListUser.me renamed, a broadcast sent on port 2045 and the window closed. A refused name
 * leaves everything as it was and keeps the window open for another try.
 */
import java.awt.FlowLayout;
import java.net.SocketException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

// Window to change the user name of the signed-in user
public class Change_Name extends JFrame {

    JTextField name_field = new JTextField(15);
    JButton validate_btn = new JButton("Valider");

    public Change_Name() {
        setTitle("Changer de pseudo");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new FlowLayout());
        add(new JLabel("Nouveau pseudo"));
        add(name_field);
        add(validate_btn);

        validate_btn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                validate_btnActionPerformed(evt);
            }
        });
        pack();
    }

    private void validate_btnActionPerformed(java.awt.event.ActionEvent evt) {
        String newName = name_field.getText();
        // Read before the update: once setName runs, ListUser.me already holds the new name, and
        // the broadcast must carry the old one.
        String oldName = ListUser.me.getName();
        try {
            // Throws Existedeja when the name is already taken, so memory and the other hosts are
            // untouched on refusal.
            BDD.Change_Name(newName, ListUser.me.getId());
        } catch (Existedeja e) {
            JOptionPane.showMessageDialog(null, "Ce pseudo est déjà pris.");
            return;
        }
        ListUser.me.setName(newName);
        // the other hosts find us by the old name and read the new one from the database
        UDPClient client = new UDPClient(null, 2045);
        try {
            // State 5 with the old name: a receiving list finds the peer by that name and replaces
            // it with the name now stored in the database.
            client.sendMessageBroadcast(new MessageConnexion(true, oldName, 1, 5), new Connexion().getBroadcast());
        } catch (SocketException e) {
            e.printStackTrace();
        }
        client.close();
        dispose();
    }
}
