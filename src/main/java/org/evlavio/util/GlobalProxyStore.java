/*
 * Keeps one process-wide map from string keys to ProxyStorage instances, shared through static
 * methods that each lock the map. A daemon timer started when the class loads runs scrubProxies
 * every minute. Each scrub asks every store to drop expired proxies, removes stores left empty,
 * and prints counts to standard output. Lookups, writes and the scrub share one lock, so a scrub
 * blocks them until it finishes.
 */
package org.evlavio.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import xportlets.proxymanager.ProxyStorage;

public class GlobalProxyStore {

    // millisecond interval at which to check proxies
    public static final long CLEAN_UP_INTERVAL = 1000 * 60;

    // maps keys to ProxyStorage instances
    private static HashMap globalMap = new HashMap();

    private static TimerTask cleanUpTask = new TimerTask() {
        public void run() {
            scrubProxies();
        }
    };

    /**
     * true makes this a daemon thread, so it does not keep the JVM alive on its own.
     */
    private static Timer timer = new Timer(true);
    
    static {
        // schedule a task to scrub retrieved proxies
        timer.schedule(cleanUpTask, 0, CLEAN_UP_INTERVAL);
    }

    private GlobalProxyStore() {
    }

    public static ProxyStorage getProxyStorage(String key) {
        ProxyStorage storage = null;
        synchronized (globalMap) {
            // An absent key leaves storage null.
            if (globalMap.containsKey(key)) {
                storage = (ProxyStorage) globalMap.get(key);
            }
        }
        return storage;
    }

    public static void setProxyStorage(String key, ProxyStorage storage) {
        synchronized (globalMap) {
            // A duplicate key replaces the earlier store.
            globalMap.put(key, storage);
        }
    }

    private static void scrubProxies() {
        int storeCount = 0;
        int proxyRemoveCount = 0;
        int storeRemoveCount = 0;
        synchronized (globalMap) {
            Set keys = globalMap.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String aKey = (String) iter.next();
                storeCount++;
                log("proxyStorageRetrieval key " + aKey);
                // Java monitors are reentrant, so taking the lock already held here does not
                // block.
                ProxyStorage proxyStorage = GlobalProxyStore
                        .getProxyStorage(aKey);
                if (proxyStorage != null) {
                    Hashtable removedProxies = null;
                    try {
                        removedProxies = proxyStorage.removeExpired();
                    } catch (Exception e) {
                        log("Error in removing expired proxies", e);
                    }
                    if (removedProxies != null) {
                        proxyRemoveCount += removedProxies.size();
                    }
                    // check for an empty ProxyStorage, remove if zero
                    if (proxyStorage.getAll().size() == 0) {
                        // Removing through the iterator keeps the key-set iteration valid, where
                        // globalMap.remove would break it.
                        iter.remove();
                        storeRemoveCount++;
                    }
                }
            }
        }
        log("GlobalProxyStore: total stores: " + storeCount
            + ", proxies removed: " + proxyRemoveCount + ", stores removed: "
            + storeRemoveCount);
    }

    private static void log(String message, Exception ex) {
        log(message);
        ex.printStackTrace();
    }

    private static void log(String message) {
        System.out.println(message);
    }
}
