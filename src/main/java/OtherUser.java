/*
 * Peer entry kept in the user list: its name, its IP, the port it announced, myPort as the local
 * port assigned to it, and a database id.
 */
import java.net.InetAddress;

public class OtherUser {

    String name;
    InetAddress IP;
    int numPort;
    int myPort;
    int id;
    
    public OtherUser(String name, InetAddress IP, int numPort) {
        this.name = name;
        this.IP = IP;
        this.numPort = numPort;
        // The id is looked up once here; setName leaves it unchanged, which lets a renamed peer
        // still be found by id.
        this.id = BDD.Get_id(name);
    }
    
    public String getName() {
        return this.name;
    }
    public void setName(String newName) {
        this.name = newName;
    }
    public InetAddress getIP() {
        return this.IP;
    }
    public int getnumPort() {
        return this.numPort;
    }
    public void setmyPort(int port) {
        this.myPort = port;
    }
    public int getmyPort() {
        return this.myPort;
    }
    public int getId() {
        return this.id;
    }
}
