/*
 * Static JDBC helpers for a chat database: creating and renaming users, marking them online or
 * offline, mapping names to ids and back, checking logins, and storing and reading messages in a
 * Conversation table that holds one row per message under a conversation id shared by a pair of
 * users. Every method opens its own connection, runs "USE tpservlet_02", works through prepared
 * statements and closes the connection in its finally block. The connection, statement and result
 * set live in static fields that each call reassigns. An SQLException is shown in a Swing dialog
 * and not rethrown, and the caller gets a default value instead.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class BDD {
	static String url = "jdbc:mysql://db.example";
	private static String utilisateur = "DB_USER";
	private static String motDePasse = "DB_PASSWORD";
	/**
	 * Reassigned at the start of every method and closed in that method's finally block, so it
	 * never carries over from one call to the next.
	 */
	static Connection connexion = null;
	static Statement statement = null;
	static ResultSet resultat = null;
	
	
	/**
	 * The duplicate lookup runs before the empty-name test, and both throw Existedeja. The
	 * password is hashed by MySQL's SHA1, which Authentification uses to compare. On an
	 * SQLException a dialog is shown and the method returns normally, which looks the same to the
	 * caller as a successful insert.
	 */
	public static void New_User(String Name, String Password) throws Existedeja {
		try {
			connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			// Selects the schema for this session so that the unqualified table names in the later
			// queries resolve.
			resultat = statement.executeQuery("USE tpservlet_02");
			
			PreparedStatement prep1 = connexion.prepareStatement("SELECT * FROM user WHERE name = ?;");
			prep1.setString(1, Name);
			resultat = prep1.executeQuery();
			if (resultat.next()) {		//l'utilisateur existe déjà
				throw new Existedeja();}
			else if (Name.equals("")){
				throw new Existedeja();
			}
			else {		//l'utilisateur n'existe pas et on peut donc l'ajouter dans la base de données
				PreparedStatement prep2 = connexion.prepareStatement("INSERT INTO user (name, pswd) VALUES (?, SHA1(?));");
				prep2.setString(1, Name);
				prep2.setString(2, Password);                //on stocke les mots de passe hachés
				prep2.executeUpdate();
				return;
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
					JOptionPane.showMessageDialog( null, ignore);
				}
			}
		}
		
	}
	
	/**
	 * There is no empty-name test here, unlike New_User. Renaming a user to their current name
	 * throws Existedeja, because the SELECT finds that user's own row. An unknown iduser updates
	 * nothing and raises no error.
	 */
	public static void Change_Name(String NewName, Integer iduser) throws Existedeja {
		try {
			connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			resultat = statement.executeQuery("USE tpservlet_02");
			
			PreparedStatement prep1 = connexion.prepareStatement("SELECT * FROM user WHERE name = ?;");
			prep1.setString(1, NewName);
			resultat = prep1.executeQuery();
			if (resultat.next()) {		//le nom est déjà pris
				throw new Existedeja();}
			else {		//le nom est libre, on peut donc renommer l'utilisateur
				PreparedStatement prep2 = connexion.prepareStatement("UPDATE user SET name = ? WHERE iduser = ?;");
				prep2.setString(1, NewName);
				prep2.setInt(2, iduser);
				prep2.executeUpdate();
				return;
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
				}
			}
		}
	}
	
	
	/**
	 * An id that matches no row updates nothing and is not reported.
	 */
	public static void Connexion(Integer id) { //à chaque connexion, on passe le boolean available à 1
		try {
			connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			resultat = statement.executeQuery("USE tpservlet_02");
			PreparedStatement prep1 = connexion.prepareStatement("UPDATE user SET available = 1 WHERE iduser = ? ;");
			prep1.setInt(1,id);
			prep1.executeUpdate();
		} catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
					JOptionPane.showMessageDialog( null, ignore);
				}
			}
		}
		
	}
	
	/**
	 * Mirrors Connexion, except that it writes 0. An unknown id is likewise ignored silently.
	 */
	public static void Deconnexion(Integer id) {
		try {	//à chaque déconnexion, on passe le boolean available à 0
			connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			resultat = statement.executeQuery("USE tpservlet_02");
			PreparedStatement prep1 = connexion.prepareStatement("UPDATE user SET available = 0 WHERE iduser = ? ;");
			prep1.setInt(1, id);
			prep1.executeUpdate();
		} catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
					JOptionPane.showMessageDialog( null, ignore);
				}
			}
		}
	}

	/**
	 * Returns 0 both when no user has that name and when the query fails, so callers can't tell
	 * these cases apart. If names repeat, only the first returned row is used.
	 */
	public static int Get_id(String Name) {
		try {
			connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			resultat = statement.executeQuery("USE tpservlet_02");
			PreparedStatement prep1 = connexion.prepareStatement("SELECT iduser FROM user WHERE name = ?");
			prep1.setString(1, Name);
			resultat = prep1.executeQuery();
			int id = 0;
			if (resultat.next()) {
				id = resultat.getInt("iduser");
			}					
			return id;	
		} catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
			return 0;
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
				}
			}
		}
	}

	/**
	 * Returns "" when no user has that id, but the literal text "NULL" when an SQLException
	 * occurs.
	 */
	public static String Get_Name(Integer id) {
		try {
			connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			resultat = statement.executeQuery("USE tpservlet_02");
			PreparedStatement prep1 = connexion.prepareStatement("SELECT name FROM user WHERE iduser = ?");
			prep1.setInt(1, id);
			resultat = prep1.executeQuery();
			String Name = "";
			if (resultat.next()) {
				Name = resultat.getString("name");
			}					
			return Name;
		} catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
			return "NULL";
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
				}
			}
		}
	}
	

	/**
	 * A pair of users shares one idConversation whichever of them sent first, because the lookup
	 * matches both orders. Each stored row takes the sender as iduser1 and the receiver as
	 * iduser2.
	 */
	public static void Add_Message(Message Msg) {
		try {
			int idsrc = Msg.getIdsrc();
			int iddest = Msg.getIddest();
			String msg = Msg.getText();
			LocalDateTime localtime = Msg.getLocalTime();
			Timestamp time = Timestamp.valueOf(localtime);
			
			connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			resultat = statement.executeQuery("USE tpservlet_02");
			PreparedStatement prep2 = connexion.prepareStatement("SELECT idConversation FROM Conversation WHERE iduser1 = ? AND iduser2 = ? OR iduser1 = ? AND iduser2 = ? ;");
			prep2.setInt(1, idsrc);
			prep2.setInt(2, iddest);
			prep2.setInt(3, iddest);
			prep2.setInt(4, idsrc);
			resultat = prep2.executeQuery();
			
			if (resultat.next()) {
				int idconv = resultat.getInt("idConversation");
				// Adds one more row under the existing id. The values are positional, so they
				// depend on the table's columns being in the order named in the insert below: id,
				// user1, user2, time, message.
				PreparedStatement prep3 = connexion.prepareStatement("INSERT INTO Conversation VALUES (?, ?, ?, ?, ?);");
				prep3.setInt(1, idconv);
				prep3.setInt(2, idsrc);
				prep3.setInt(3, iddest);
				prep3.setTimestamp(4, time);
				prep3.setString(5, msg);
				prep3.executeUpdate();
			}
			else {
				// Allocates a new id as the current maximum plus one; for example, a maximum of 7
				// gives 8. On an empty table MAX yields SQL NULL, getInt reads it as 0, and the
				// first conversation gets 1.
				resultat = statement.executeQuery("SELECT MAX(idConversation) as maxid FROM Conversation");
				if (resultat.next()) {
					int newidConv = resultat.getInt("maxid") + 1;
					
					PreparedStatement prep1 = connexion.prepareStatement("INSERT INTO Conversation (idConversation, iduser1, iduser2, time, message) VALUES (?, ?, ?, ?, ?);"); 
			
					prep1.setInt(1, newidConv);
					prep1.setInt(2, idsrc);
					prep1.setInt(3, iddest);
					prep1.setTimestamp(4, time);
					prep1.setString(5, msg);
					prep1.executeUpdate();									
				}
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
				}
			}
		}
	}

	/**
	 * ConvExistePas is not an SQLException, so the catch lets it through and it propagates after
	 * the finally block has closed the connection. On an SQL failure the method returns 0.
	 */
	public static int Get_Conv(Integer id1, Integer id2) throws ConvExistePas {
		Integer idConv = 0;
		try {
			connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			resultat = statement.executeQuery("USE tpservlet_02");
			PreparedStatement prep1 = connexion.prepareStatement("SELECT idConversation FROM Conversation WHERE iduser1 = ? AND iduser2  = ? OR iduser1 = ? AND iduser2 = ? ;");
			prep1.setInt(1, id1);
			prep1.setInt(2, id2);
			prep1.setInt(3, id2);
			prep1.setInt(4, id1);
			resultat = prep1.executeQuery();
			if (resultat.next()) {			//Si la conversation existe déjà, on renvoie l'id de la conversation
				idConv = resultat.getInt("idConversation");
			}
			else {
				throw new ConvExistePas();
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
					JOptionPane.showMessageDialog( null, ignore);
				}
			}
		}
		return idConv;
	}

	/**
	 * First reads the two participants from a row with this id, then fetches the newest nb_msg
	 * messages sent between them in either direction. The list always has nb_msg entries on
	 * success and is null on an SQL failure.
	 */
	public static List<LoadedMessage> LoadMessages(Integer idConv, Integer nb_msg) {
		try {
			connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			resultat = statement.executeQuery("USE tpservlet_02");
			
			int idsrc = 0;
			int iddest = 0;
			List<LoadedMessage> liste = new ArrayList<LoadedMessage>();
			
			PreparedStatement prep2 = connexion.prepareStatement("SELECT iduser1, iduser2 FROM Conversation WHERE idConversation = ?");
			prep2.setInt(1, idConv);
			resultat = prep2.executeQuery();
			// If idConv matches no row, both ids stay 0 and the next query looks for rows between
			// user 0 and user 0.
			if (resultat.next()) {
				idsrc = resultat.getInt("iduser1");
				iddest = resultat.getInt("iduser2");
			}
			
			// Filters by the user pair rather than by idConversation, newest first. This gives the
			// same rows as long as each pair has only one id, which Add_Message maintains.
			PreparedStatement prep1 = connexion.prepareStatement("SELECT message, time, iduser1 FROM Conversation WHERE iduser1 = ? AND iduser2 = ? OR iduser1 = ? AND iduser2 = ? ORDER BY time DESC LIMIT ?");
			prep1.setInt(1, idsrc);
			prep1.setInt(2, iddest);
			prep1.setInt(3, iddest);			
			prep1.setInt(4, idsrc);
			prep1.setInt(5, nb_msg);
			
			resultat = prep1.executeQuery();
			
			int compt = 0;
			
		    while(resultat.next()){		    	
		    	// Each row's sender is kept in idsrc, so after the loop it holds the sender of the
		    	// oldest loaded message.
		    	idsrc = resultat.getInt("iduser1");
		    	compt++;
		    	Timestamp time = resultat.getTimestamp("time");
		    	liste.add(new LoadedMessage(resultat.getString("message"), idsrc, time));		    	
		    }
		    // on complète la liste avec des messages vides jusqu'à nb_msg éléments
		    int reste = nb_msg-compt;
		    // Padding entries have empty text and a null time. For example, with nb_msg = 5 and 3
		    // stored rows, the list holds 3 real messages followed by 2 blanks. The blanks carry
		    // the last idsrc seen.
		    for (;reste>0;reste--) {
		    	liste.add(new LoadedMessage("", idsrc, null));
		    }
		        
		    return liste;
      	    
		}catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
			return null;
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
				}
			}
		}
	}
	
	/**
	 * Returns true when a row matches both the name and the SHA1 of pwd, and false otherwise. It
	 * returns null after an SQL failure, so a caller that unboxes the result to boolean must
	 * handle that case.
	 */
	public static Boolean Authentification(String login, String pwd) {
		try {connexion = DriverManager.getConnection(url, utilisateur, motDePasse);
			statement = connexion.createStatement();
			resultat = statement.executeQuery("USE tpservlet_02");
			boolean auth = false;
	
			PreparedStatement prep1 = connexion.prepareStatement("SELECT * FROM user WHERE name = ? AND pswd = SHA1(?) ");
			prep1.setString(1, login);
			prep1.setString(2, pwd);
			resultat = prep1.executeQuery();
			
			if (resultat.next()) {
				auth = true;
			}
			return auth;
		}catch (SQLException e) {
			JOptionPane.showMessageDialog( null, e);
			return null;
		} finally {
			if (connexion != null) {
				try {
					connexion.close();
				} catch (SQLException ignore) {
				}
			}
		}
	}
}
