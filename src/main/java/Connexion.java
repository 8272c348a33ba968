/*
 * Returns the broadcast address of the subnet holding this machine's current address, found by
 * matching that address among its interface's addresses. Returns null when none matches.
 */
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

// Finds where to broadcast: the network of this machine's address
public class Connexion {

    public InetAddress getBroadcast() throws SocketException {
        InetAddress ip = MessageConnexion.getCurrentIp();
        for (InterfaceAddress ia : NetworkInterface.getByInetAddress(ip).getInterfaceAddresses()) {
            if (ip.equals(ia.getAddress())) {
                return ia.getBroadcast();
            }
        }
        return null;
    }
}
