// Stand-in for the portal's xportlets.proxymanager.ProxyStorage, which no registry serves:
// one user's proxy credentials by tag, each kept until its expiry time.
package xportlets.proxymanager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ProxyStorage {

    private Hashtable proxies = new Hashtable();

    // tag to expiry time, in System.currentTimeMillis() milliseconds
    private Hashtable expiries = new Hashtable();

    public synchronized void put(String tag, Object proxy, long expires) {
        proxies.put(tag, proxy);
        expiries.put(tag, Long.valueOf(expires));
    }

    public synchronized Hashtable getAll() {
        return new Hashtable(proxies);
    }

    public synchronized Hashtable removeExpired() {
        Hashtable removed = new Hashtable();
        long now = System.currentTimeMillis();
        Iterator iter = expiries.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (((Long) entry.getValue()).longValue() < now) {
                removed.put(entry.getKey(), proxies.remove(entry.getKey()));
                iter.remove();
            }
        }
        return removed;
    }
}
