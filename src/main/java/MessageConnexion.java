/*
 * Serializable presence payload exchanged between peers: a connected flag, the sender's username,
 * its address, a port and a message type. The address is not passed in; the constructor fills it
 * in by scanning the machine's network interfaces.
 */
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MessageConnexion implements Serializable {

    boolean connected;//false when the user disconnects
    String Username; //Username to send
    InetAddress Ip; //Sender's IP address
    int numPort; //Port where we send the message
    int state; // message type: 1/2/3 for the connection handshake, other values for further requests
    
    MessageConnexion(boolean connected, String Username, int numPort, int state){
        this.connected = connected;
        this.Username = Username;
        this.Ip = getCurrentIp();
        this.numPort = numPort;
        this.state = state;
    }
    
    /**
     * Returns the first IPv4 address that is neither loopback nor link-local, in interface
     * enumeration order. It returns null when no such address exists or the interfaces cannot be
     * listed, so a message may carry a null IP.
     */
    public static InetAddress getCurrentIp() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface ni = networkInterfaces.nextElement();
                Enumeration<InetAddress> nias = ni.getInetAddresses();
                while(nias.hasMoreElements()) {
                    InetAddress ia= nias.nextElement();
                    if (!ia.isLinkLocalAddress()) {
                        if (!ia.isLoopbackAddress()) {
                            if (ia instanceof Inet4Address) {
                                return ia;
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException e) {
            return null;
        }
        return null;
    }

    
    
    //Getter
    public boolean getConnected(){
        return this.connected;
    }
    public String getUsername(){
        return this.Username;
    }
    public InetAddress getIP(){
        return this.Ip;
    }
    public int getNumPort(){
        return this.numPort;
    }
    public int getState() {
        return this.state;
    }
}
