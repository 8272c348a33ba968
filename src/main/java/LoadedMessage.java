/*
 * Holds one stored chat message as read back: its text, the sender's id and its SQL timestamp, all
 * set by the constructor and exposed through getters.
 */
import java.sql.Timestamp;

// A class in order to store messages
public class LoadedMessage {
    String text;
    int idsrc;
    Timestamp time;
    
    public LoadedMessage(String txt, Integer id, Timestamp letime) {
        this.text = txt;
        this.idsrc = id;
        this.time = letime;
    }
    
    public int getIdsrc() {
        return this.idsrc;
    }
    
    public String getMessage() {
        return this.text;
    }
    
    public Timestamp getTime() {
        return this.time;
    }
}
