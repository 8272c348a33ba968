/*
 * Swing window that keeps the list of peers present on the local network and lets the user open a
 * chat with one of them. A background SwingWorker polls the shared UDP broadcast server every half
 * second and dispatches each received MessageConnexion on its connected flag and state. States 1,
 * 2 and 3 form a handshake that adds or completes a peer entry, 5 refreshes a renamed peer from
 * the database, 6 opens an incoming chat, and a disconnect notice removes the peer. The static
 * model and ListUtilisateur stay parallel by index and are searched by name.
 */
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListUser extends JFrame {
    
    /**
     * Scratch fields reused by the polling worker for the message being handled, the peer built
     * from it and the reply sent back.
     */
    private MessageConnexion Msg;
    private OtherUser User;
    private UDPClient Response;
    private MessageConnexion Response_Msg;
    /**
     * Row found by name for the peer that a state 3, 5 or 6 message or a disconnect notice refers
     * to; -1 when the name is not listed.
     */
    private int index ;

    private UDPClient FirstSendClient;
    private Connexion broadcastCo;
    private MessageConnexion first_Msg;
    private InetAddress addr;
    /**
     * Signed-in user, static so main can check it before any window exists; the worker compares
     * names with it to skip this user's own messages.
     */
    static CurrentUser me;
    private OtherUser UsertoConv;
    /**
     * Selected row, set by SharedListSelectionHandler and read by the chat button; -1 when the
     * selection is empty.
     */
    private int ind;
    /**
     * Next local port handed to a newly added peer; it grows by one per peer, so the first gets
     * 2052, the second 2053, and so on.
     */
    int numPortListening = 2052;
    /**
     * Holds the local port already assigned to a peer while its entry is replaced on a state 3
     * message.
     */
    int numPortActualisation;
    String Namestore;
    int id;
    
    /**
     * Runs forever on a worker thread; each pass sleeps 500 ms, then handles at most one message,
     * and only if the server flags one as received.
     */
    SwingWorker sw1 = new SwingWorker() {
        @Override
        protected String doInBackground() throws Exception {
            while(true) {
                Thread.sleep(500); // Half-second polling delay
                if (serv.getReceived()) {
                    Msg=serv.getMessage();
                    if(Msg.getConnected()) {
                        // State 1 is a peer announcing itself: it is added with the next local
                        // port and answered directly at its IP with state 2 carrying that port.
                        // Messages carrying this user's own name are skipped in every state, so
                        // this user's own announcement never lists them.
                        if (Msg.getState() == 1 && !Msg.getUsername().equals(me.getName())) {
                            User = new OtherUser(Msg.getUsername(), Msg.getIP(), Msg.getNumPort());
                            User.setmyPort(numPortListening);
                            addConnectedUser(User);
                            
                            Response_Msg = new MessageConnexion(true,me.getName(),numPortListening,2);
                            Response = new UDPClient(addr,2045);
                            Response.sendMessageBroadcast(Response_Msg, User.getIP());
                            Response.close();
                            numPortListening++;
                        }
                        else if  (Msg.getState() == 2 && !Msg.getUsername().equals(me.getName())) {
                            User = new OtherUser(Msg.getUsername(), Msg.getIP(), Msg.getNumPort());
                            User.setmyPort(numPortListening);
                            addConnectedUser(User);
                            
                            
                            Response_Msg = new MessageConnexion(true,me.getName(),numPortListening,3);
                            Response = new UDPClient(addr,2045);
                            Response.sendMessageBroadcast(Response_Msg, User.getIP());
                            Response.close();
                            numPortListening++;
                        }
                        else if (Msg.getState() == 3 && !Msg.getUsername().equals(me.getName())) {
                            index = model.indexOf(Msg.getUsername());
                            if (index >= 0 && index < ListUtilisateur.size()) {
                                numPortActualisation = ListUtilisateur.get(index).myPort;
                                User = new OtherUser(Msg.getUsername(), Msg.getIP(), Msg.getNumPort());
                                User.setmyPort(numPortActualisation);
                                ListUtilisateur.set(index, User);
                            }
                        }
                        else if (Msg.getState() == 5 && !Msg.getUsername().equals(me.getName())) {
                            index = model.indexOf(Msg.getUsername());
                            if (index >= 0 && index < ListUtilisateur.size()) {
                                id = ListUtilisateur.get(index).getId();
                                User = ListUtilisateur.get(index);
                                User.setName(BDD.Get_Name(id));
                                ListUtilisateur.remove(index);
                                ListUtilisateur.add(index,User);
                                model.set(index,BDD.Get_Name(id));
                            }
                        }
                        else if (Msg.getState() == 6 && !Msg.getUsername().equals(me.getName())) {
                            index = model.indexOf(Msg.getUsername());
                            if (index >= 0 && index < ListUtilisateur.size()) {
                                JOptionPane.showMessageDialog(null, Msg.getUsername() + " veut démarrer une session de clavardage avec vous. ");
                                UsertoConv = ListUtilisateur.get(index);
                                Chat_server window = new Chat_server(UsertoConv.getnumPort(),UsertoConv.getIP(),UsertoConv.getmyPort(),UsertoConv.getId(), me.getId());
                                
                                window.setVisible(true);
                                window.launch();
                            }
                        }
                    }
                    else {
                        // A disconnect notice removes the peer by name; names not in the list are
                        // ignored.
                        if (!Msg.getConnected()) {
                            index = model.indexOf(Msg.getUsername());
                            if (index >= 0 && index < ListUtilisateur.size()) {
                                User = ListUtilisateur.get(index);
                                RemoveConnectedUser(User);
                            }
                        }  
                    }
                    // Clearing the flag marks this message as handled so the next pass does not
                    // process it again.
                    serv.setReceived(false);
                }
            }
        }
    };
    /**
     * Shared UDP broadcast server polled by the worker; created and started by main or
     * Launching_serv.
     */
    static UDPServerBroadcast serv;
    /**
     * Row i of the displayed names belongs to ListUtilisateur.get(i); every lookup finds the row
     * by name in the model and then reads the list, so duplicate names resolve to the first row.
     */
    private static DefaultListModel<String> model;
    static ArrayList<OtherUser> ListUtilisateur = new ArrayList<OtherUser>();
  
    /**
     * Appends to both lists at once so their indexes stay aligned.
     */
    public static void addConnectedUser(OtherUser NewUser) {
        // Function to add a connected user to the list
        model.addElement(NewUser.getName());
        ListUtilisateur.add(NewUser);
    }
    
    /**
     * removeElement drops the first row with that name, and the list removal matches the same
     * object because OtherUser shows no equals override; passing an entry taken from
     * ListUtilisateur keeps both lists in step.
     */
    public static void RemoveConnectedUser(OtherUser NewUser) {
        // Function to remove a connected user from the list
        model.removeElement(NewUser.getName());
        ListUtilisateur.remove(NewUser);
    }
    
    /**
     * Changes only the displayed name; the OtherUser at that row is left as it is.
     */
    public static void changeUsername(OtherUser NewUser, int index) {
        // Function to update the displayed name at the given index
        model.set(index, NewUser.getName());
    }
        

    
    public static void updatenumPort() {
    }

    /**
     * Broadcasts a connected state 1 announcement whose port field is the placeholder 1, which
     * peers replace when this side's state 3 reply arrives. A SocketException is printed and the
     * client is still closed.
     */
    public void send_Connexion(){
        
               
        //CONNEXION
        // I need to create an UDPclient to send the Connexion message
        FirstSendClient = new UDPClient(addr,2045);
        broadcastCo = new Connexion();
        first_Msg = new MessageConnexion(true, me.getName(), 1, 1);
        try {
            FirstSendClient.sendMessageBroadcast(first_Msg,broadcastCo.getBroadcast());
        } catch (SocketException e) {
            e.printStackTrace();
        } 
        FirstSendClient.close();
        
    }

    /**
     * initComponents runs first because it creates the model that the worker reads and writes.
     */
    public ListUser(String username) throws SocketException {
        initComponents();
        
        //Creating new thread for display management
        
        sw1.execute();
        me = new CurrentUser(username);
        
    }
    
   /**
    * Keeps in ind the highest selected row; with rows 1 and 3 selected, the loop leaves ind at 3.
    */
   class SharedListSelectionHandler implements ListSelectionListener { 
        public void valueChanged(ListSelectionEvent e) { 
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
             
            if (lsm.isSelectionEmpty()) { 
                ind = -1; // nobody selected, or the selected user left
            } else {            
                int minIndex = lsm.getMinSelectionIndex(); 
                int maxIndex = lsm.getMaxSelectionIndex(); 
                for (int i = minIndex; i <= maxIndex; i++) { 
                    if (lsm.isSelectedIndex(i)) { 
                        ind = i;
                    } 
                } 
            } 
        } 
    } 

    private JButton chat_btn;
    private JButton change_name;
    private JList<String> displayedList;
    private JScrollPane list_area;

    /**
     * Builds the list, the two buttons and the layout, and creates the shared model, so it must
     * run before any user is added.
     */
    private void initComponents() {

        list_area = new JScrollPane();
        displayedList = new JList<>();
        chat_btn = new JButton();
        change_name= new JButton();
        model = new DefaultListModel<>();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
       
        ListSelectionModel listSelectionModel = displayedList.getSelectionModel(); 
	listSelectionModel.addListSelectionListener(new SharedListSelectionHandler()); 
        displayedList.setModel(model);
        
        list_area.setViewportView(displayedList);

        chat_btn.setText("CHAT");
        chat_btn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chat_btnActionPerformed(evt);
            }
        });
        
        change_name.setText("Changer de pseudo");
        change_name.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                change_nameActionPerformed(evt);
            }
        });
        
                
        // Closing window
        this.addWindowListener(new WindowAdapter() {
            // Runs before EXIT_ON_CLOSE ends the program: peers are told this user left, and the
            // database marks the user disconnected, looked up by the current name.
            public void windowClosing(WindowEvent e) {
                // Deconnexion de la base de données
                Closing_serv();
                BDD.Deconnexion(BDD.Get_id(me.getName()));
                dispose();
            }
        });

        // One column: the list area at a fixed height of 199 on top, then the two buttons at 41
        // each.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(chat_btn, GroupLayout.DEFAULT_SIZE, 138, Short.MAX_VALUE)
                    .addComponent(change_name, GroupLayout.DEFAULT_SIZE, 138, Short.MAX_VALUE)
                    .addComponent(list_area, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap(237, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(list_area, GroupLayout.PREFERRED_SIZE, 199, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(chat_btn, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                .addComponent(change_name, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(36, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Does nothing unless a row is selected. Sends the state 6 request only to the selected peer's
     * IP, then opens this side's chat window with that peer's ports and ids.
     */
    private void chat_btnActionPerformed(java.awt.event.ActionEvent evt) {
        // To Start Conversation with other users.
        if (ind < 0 || ind >= ListUtilisateur.size()) {
            return;
        }
        UsertoConv = ListUtilisateur.get(ind);

        FirstSendClient = new UDPClient(addr,2045);
        first_Msg = new MessageConnexion(true, me.getName(), 1, 6);
        FirstSendClient.sendMessageBroadcast(first_Msg,UsertoConv.getIP()); // to the selected user only
        FirstSendClient.close();
        Chat_server window = new Chat_server(UsertoConv.getnumPort(),UsertoConv.getIP(),UsertoConv.getmyPort(),UsertoConv.getId(), me.getId());
        window.setVisible(true);
        window.launch();
    }
    private void change_nameActionPerformed(java.awt.event.ActionEvent evt){
        Change_Name chname= new Change_Name();
        chname.setVisible(true);
    }
    
    /**
     * Starts the server before announcing, so it is already listening when peers answer with state
     * 2.
     */
    public void Launching_serv()
    {
        serv = new UDPServerBroadcast();
        serv.start();
        send_Connexion();
    }
    
    /**
     * Same broadcast as send_Connexion but with connected false, which makes each receiver remove
     * this user by name.
     */
    public void Closing_serv()
    {
        this.FirstSendClient = new UDPClient(addr,2045);
        this.broadcastCo = new Connexion();
        first_Msg = new MessageConnexion(false, me.getName(), 1, 1);
        try {
            this.FirstSendClient.sendMessageBroadcast(first_Msg,broadcastCo.getBroadcast());
        } catch (SocketException e) {
            e.printStackTrace();
        } 
        this.FirstSendClient.close();
    }

    
    /**
     * Without a signed-in user the program starts at the sign-in window instead; otherwise it
     * starts the server, applies Nimbus when installed and builds the window on the event dispatch
     * thread.
     */
    public static void main(String args[]) {
        if (me == null) { // nobody signed in: the list opens from the sign-in window
            Login.main(args);
            return;
        }
        
        
        serv = new UDPServerBroadcast();
        serv.start();
        
      
        
        /*
        *  Set look and feel of app.
        **/
        try {
            // If Nimbus is not installed, the loop ends without a change and the default look and
            // feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(ListUser.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(ListUser.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(ListUser.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(ListUser.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* 
        * Launching app.
        * Event dispatch thread.
        */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    new ListUser(me.getName()).setVisible(true);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
        	}
        });
    }
    
}
