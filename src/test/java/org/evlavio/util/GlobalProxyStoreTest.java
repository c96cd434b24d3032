/*
 * Checks GlobalProxyStore, a registry of ProxyStorage instances keyed by user name. One test
 * checks that lookups return the very instance set under each key. The other registers stores,
 * sleeps past one clean-up interval and checks which proxies and stores survive. Each test uses
 * its own key prefix, so the two never read each other's entries.
 */
package org.evlavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import org.junit.Test;

import xportlets.proxymanager.ProxyStorage;

public class GlobalProxyStoreTest {

    /**
     * The product is 3,600,000 ms, which fits in an int before widening to long.
     */
    private static final long HOUR = 1000 * 60 * 60;

    private static ProxyStorage storeWith(String tag, long expires) {
        ProxyStorage storage = new ProxyStorage();
        storage.put(tag, tag + "-proxy", expires);
        return storage;
    }

    @Test
    public void lookupReturnsTheStoreSetUnderEachKey() {
        long now = System.currentTimeMillis();
        // a live proxy keeps each store from being scrubbed while the lookup runs
        ProxyStorage alice = storeWith("live", now + HOUR);
        ProxyStorage bob = storeWith("live", now + HOUR);
        GlobalProxyStore.setProxyStorage("lookup-alice", alice);
        GlobalProxyStore.setProxyStorage("lookup-bob", bob);
        assertSame(alice, GlobalProxyStore.getProxyStorage("lookup-alice"));
        assertSame(bob, GlobalProxyStore.getProxyStorage("lookup-bob"));
        // A key that was never set gives null, not an empty store.
        assertNull(GlobalProxyStore.getProxyStorage("lookup-nobody"));
    }

    @Test
    public void timerRemovesExpiredProxiesAndEmptyStores() throws Exception {
        long now = System.currentTimeMillis();
        ProxyStorage mixed = storeWith("live", now + HOUR);
        // This one expired a second ago, so the first removeExpired pass drops it and keeps
        // "live".
        mixed.put("old", "old-proxy", now - 1000);
        GlobalProxyStore.setProxyStorage("clean-mixed", mixed);
        GlobalProxyStore.setProxyStorage("clean-expired", storeWith("old", now - 1000));
        // This removeExpired always throws; the test expects such a store to be dropped without
        // stopping the clean-up of the others.
        GlobalProxyStore.setProxyStorage("clean-throwing", new ProxyStorage() {
            public Hashtable removeExpired() {
                throw new IllegalStateException("removeExpired failed");
            }
        });

        // The 3000 ms margin beyond one interval lets at least one pass run.
        Thread.sleep(GlobalProxyStore.CLEAN_UP_INTERVAL + 3000);

        Hashtable left = GlobalProxyStore.getProxyStorage("clean-mixed").getAll();
        assertEquals(1, left.size());
        assertEquals("live-proxy", left.get("live"));
        // Its only proxy expired, so the store is left empty and the test expects it removed.
        assertNull(GlobalProxyStore.getProxyStorage("clean-expired"));
        assertNull(GlobalProxyStore.getProxyStorage("clean-throwing"));
    }
}
