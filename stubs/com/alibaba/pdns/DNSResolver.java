// Stand-in for Alibaba Cloud's public DNS SDK (DNS service, not served): resolves names through the
// system resolver and keeps their IPv4 addresses in a cache.
package com.alibaba.pdns;

import android.content.Context;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DNSResolver {
  private static final long TTL_MS = 60_000;
  /** The system resolver; only tests replace it. */
  public static Lookup lookup = InetAddress::getAllByName;
  private static final Set<String> keepAlive = ConcurrentHashMap.newKeySet();
  private static DNSResolver instance;
  private final Map<String, String[]> cache = new ConcurrentHashMap<>();
  private final Map<String, Long> expiry = new ConcurrentHashMap<>();

  public interface Lookup {
    InetAddress[] lookup(String host) throws IOException;
  }

  public static void Init(Context context, String accountId, String accessKeyId, String accessKeySecret) {
    getInstance();
  }

  public static synchronized DNSResolver getInstance() {
    if (instance == null) {
      instance = new DNSResolver();
    }
    return instance;
  }

  /** Kept-alive domains never go stale in the cache. */
  public static void setKeepAliveDomains(String[] domains) {
    keepAlive.addAll(Arrays.asList(domains));
  }

  public void preLoadDomains(String ipType, String[] domains) {
    for (String domain : domains) {
      getIPsV4ByHost(domain);
    }
  }

  /** Cached addresses, or null; stale ones only when allowExpired. */
  public String[] getIpv4ByHostFromCache(String host, boolean allowExpired) {
    String[] ips = cache.get(host);
    if (ips == null || !(allowExpired || keepAlive.contains(host)
        || expiry.get(host) > System.currentTimeMillis())) {
      return null;
    }
    return ips.clone();
  }

  public String getIPV4ByHost(String host) {
    String[] ips = getIPsV4ByHost(host);
    return ips.length > 0 ? ips[0] : null;
  }

  /** Fresh cached addresses, else a lookup; empty when the name does not resolve. */
  public String[] getIPsV4ByHost(String host) {
    String[] ips = getIpv4ByHostFromCache(host, false);
    if (ips != null) {
      return ips;
    }
    List<String> found = new ArrayList<>();
    try {
      for (InetAddress address : lookup.lookup(host)) {
        if (address instanceof Inet4Address && !found.contains(address.getHostAddress())) {
          found.add(address.getHostAddress());
        }
      }
    } catch (IOException e) {
      return new String[0];
    }
    ips = found.toArray(new String[0]);
    if (ips.length > 0) {
      cache.put(host, ips);
      expiry.put(host, System.currentTimeMillis() + TTL_MS);
    }
    return ips.clone();
  }
}
