/*
 * Serializable chat message carrying its text, the sender and recipient ids, and a creation time.
 */
import java.io.Serializable;
import java.time.LocalDateTime;

// A class to save the message in buffer
public class Message implements Serializable {
    String text;
    int idsrc, iddest;
    LocalDateTime time;
 
    Message(String msg, int src, int dest){
        this.text=msg;
        this.idsrc = src;
        this.iddest = dest;
        // The time comes from the local clock at construction, so it records when the object was
        // built, not when it was received.
        this.time = LocalDateTime.now();
    }
    
    public int getIddest() {
        return this.iddest;
    }
    
    public String getText() {
        return this.text;
    }
    
    public int getIdsrc() {
        return this.idsrc;
    }
    
    public LocalDateTime getLocalTime() {
        return this.time;
    }
}
