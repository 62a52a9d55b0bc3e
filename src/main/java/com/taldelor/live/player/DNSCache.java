/*
 * Caches resolved host information per domain and rewrites stream URLs so they point at a resolved
 * IP, in a form chosen by matching the host's canonical name against per-provider patterns.
 * getCdnUrl reads the cache. On a miss or an expired entry it returns the URL unchanged and queues
 * a lookup through refreshIP on a dedicated handler thread, so the first request for a domain is
 * never rewritten. ipMap is shared between caller threads and that handler thread and is guarded
 * by synchronizing on the map itself.
 */
package com.taldelor.live.player;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.taldelor.live.core.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class DNSCache {

    /**
     * A resolved host plus the moment it was stored; ttl is in seconds.
     */
    class IpEntry {

        int ttl;
        NetworkUtil.HostInfo hostInfo;
        private long timestamp;

        public IpEntry(int ttl, NetworkUtil.HostInfo host) {
            this.ttl = ttl;
            this.hostInfo = host;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Example: an entry stored at 1,000,000 ms with ttl 60 expires once the clock reaches
         * 1,060,000 ms, since the comparison is inclusive.
         */
        public boolean isExpired() {
            return this.timestamp + 1000 * ttl <= System.currentTimeMillis();
        }

    }

    /**
     * Each provider carries an optional regex for the canonical host and a URL rewrite; providers
     * with a null pattern are skipped by findCDNProvider and keep the base buildUrl, which returns
     * the URL untouched.
     */
    enum CdnProvider {
        ChinaCenter(".*(ourdvs.net|ourdvs.com)$"){
            @Override
            public String buildUrl(String url, String ip) {
                Uri uri = Uri.parse(url);
                String query = uri.getEncodedQuery();
                return String.format("%s://%s%s?wsHost=%s&wsiphost=ipdbm%s", uri.getScheme(), ip, uri.getPath(), uri.getHost(), query == null ? "" : "&" + query);
            }
        },
        GoSun(null),
        Dnion(".*(tlgslb.com|fastcdn.com$)"){
            @Override
            public String buildUrl(String url, String ip) {
                Uri uri = Uri.parse(url);
                String query = uri.getEncodedQuery();
                return String.format("%s://%s/%s%s%s", uri.getScheme(), ip, uri.getHost(), uri.getPath(), query == null ? "" : "?" + query);
            }
        },
        UnKnown(null);

        private String hostPattern;

        CdnProvider(String pattern) {
            this.hostPattern = pattern;
        }

        public String getHostPattern() {
            return hostPattern;
        }

        public String buildUrl(String url, String ip) {
            return url;
        }
    }

    private static DNSCache sIntance;
    /**
     * Declaration order sets precedence, because findCDNProvider returns the first match.
     */
    private static CdnProvider[] cdns = CdnProvider.values();

    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private final Map<String, IpEntry> ipMap;

    /**
     * Creates the shared instance lazily on the first call.
     */
    public static DNSCache getInstance() {
        if (sIntance == null) {
            sIntance = new DNSCache();
        }
        return sIntance;
    }

    /**
     * Each instance owns its own lookup thread, which finalize quits.
     */
    public DNSCache() {
        mHandlerThread = new HandlerThread("com.taldelor.live.player.dns");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        ipMap = new HashMap<String, IpEntry>();
    }

    /**
     * Resolves the domain on the lookup thread; when the lookup yields null, any older entry is
     * left in place, otherwise it is replaced by a fresh 60-second entry.
     */
    public void refreshIP(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String domain = NetworkUtil.getDomainFromUrl(url);
                NetworkUtil.HostInfo info = NetworkUtil.getHostInfo(domain);
                if (info != null) {
                    synchronized (ipMap) {
                        ipMap.put(domain, new IpEntry(60, info));
                    }
                }
            }
        });
    }

    public String getCdnUrl(String url) {
        if (TextUtils.isEmpty(url)) return null;
        String domain = NetworkUtil.getDomainFromUrl(url);
        IpEntry entry = null;
        synchronized (ipMap) {
            entry = ipMap.get(domain);
        }
        // An expired entry is not removed here; it stays until refreshIP overwrites it.
        if (entry == null || entry.isExpired()) {
            refreshIP(url);
            return url;
        } else {
            CdnProvider provider = findCDNProvider(entry.hostInfo.canonicalName);
            return provider.buildUrl(url, entry.hostInfo.ip);
        }
    }

    /**
     * String.matches must match the whole name, so the leading ".*" lets any subdomain prefix
     * match; an empty or null name yields UnKnown.
     */
    private CdnProvider findCDNProvider(String canonicalHost) {
        if (TextUtils.isEmpty(canonicalHost)) return CdnProvider.UnKnown;
        for (CdnProvider cdn : cdns) {
            String pattern = cdn.getHostPattern();
            if (TextUtils.isEmpty(pattern)) continue;

            if (canonicalHost.matches(pattern)) {
                return cdn;
            }
        }
        return CdnProvider.UnKnown;
    }

    /**
     * Drops queued lookups before stopping the thread.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
    }
}
