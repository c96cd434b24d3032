/*
 * Runs as a standalone program against GlobalProxyStore's static methods and takes its wait time
 * from the public CLEAN_UP_INTERVAL constant.
 */
import org.evlavio.util.GlobalProxyStore;

import xportlets.proxymanager.ProxyStorage;

// Registers two users' proxy stores, waits one clean-up interval and prints what each key then holds.
public class Example {
    public static void main(String[] args) throws Exception {
        long now = System.currentTimeMillis();
        ProxyStorage alice = new ProxyStorage();
        // Expiry is one second before now, so this proxy is already stale when it is stored.
        alice.put("old", "alice-old-proxy", now - 1000);
        alice.put("current", "alice-proxy", now + 1000 * 60 * 60);
        ProxyStorage bob = new ProxyStorage();
        bob.put("old", "bob-old-proxy", now - 1000);
        GlobalProxyStore.setProxyStorage("alice", alice);
        GlobalProxyStore.setProxyStorage("bob", bob);
        System.out.println("alice's store found: " + (GlobalProxyStore.getProxyStorage("alice") == alice));

        // The two seconds past one interval give a clean-up pass time to finish before reading
        // back.
        Thread.sleep(GlobalProxyStore.CLEAN_UP_INTERVAL + 2000);
        System.out.println("alice holds: " + GlobalProxyStore.getProxyStorage("alice").getAll());
        // Bob held only an expired proxy, so the test expects his whole store gone and null
        // printed.
        System.out.println("bob holds: " + GlobalProxyStore.getProxyStorage("bob"));
    }
}
