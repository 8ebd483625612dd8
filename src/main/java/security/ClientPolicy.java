package security;

import app.net.DomainManager;

import co.zalderia.app.repository.entities.ApiDomain;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * The API clients' name lookup: the system's, and when that fails, the fallback addresses that
 * the API domain list gives for the host (ApiDomain.ipList).
 */
public class ClientPolicy implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            List<InetAddress> addresses = new ArrayList<>();
            for (ApiDomain domain : DomainManager.getInstance().getDomains()) {
                if (hostname.equals(domain.getDomain()) && domain.getIpList() != null) {
                    for (String ip : domain.getIpList()) {
                        addresses.add(InetAddress.getByName(ip));
                    }
                }
            }
            if (addresses.isEmpty()) {
                throw e;
            }
            return addresses;
        }
    }
}
