/*
 * Drives the httpdns_plugins method channel from the Dart side of an app started under
 * Robolectric, and checks the addresses that come back. Each test may swap DNSResolver.lookup for
 * a stub, and tearDown puts back the lookup saved when the test instance was built, so a stub
 * cannot reach later tests. Calls go through call, which pumps the main looper until a reply
 * arrives. Most tests first run init, which passes localhost as the only preload domain.
 */
package com.melnotia.httpdns.httpdns_plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.pdns.DNSResolver;
import com.melnotia.meyo.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpdnsPluginsPluginTest {
  private static final String CH = "httpdns_plugins";
  /**
   * Read at construction, before the test body can replace it. JUnit builds a new instance for
   * each test, so this holds the lookup that was in place when that test began.
   */
  private final DNSResolver.Lookup system = DNSResolver.lookup;
  private DartExecutor dart;

  @Before
  public void setUp() {
    dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
  }

  @After
  public void tearDown() {
    DNSResolver.lookup = system;
  }

  /**
   * A reply can arrive after dart.call returns, so this polls up to 500 times, 10 ms apart (about
   * 5 seconds). Each round idles the main looper so posted results are delivered, and the assert
   * fails the test if no reply came by then.
   */
  private Object call(String method, String name) throws InterruptedException {
    Map<String, Object> args = new HashMap<>();
    args.put("resolverName", name);
    DartExecutor.Reply reply = dart.call(CH, method, args);
    for (int i = 0; i < 500 && !reply.done; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(true, reply.done);
    return reply.value;
  }

  private void init() {
    Map<String, Object> args = new HashMap<>();
    args.put("preLoadDomains", Collections.singletonList("localhost"));
    // The reply is read straight after dart.call returns, without pumping the looper, so init must
    // answer at once.
    assertEquals(true, dart.call(CH, "init", args).value);
  }

  @Test
  public void resolvesFromDart() throws Exception {
    init();
    assertEquals("127.0.0.1", call("getIpAddress", "localhost"));
    assertEquals(Collections.singletonList("127.0.0.1"), call("getIpsAddress", "localhost"));
    // An empty host name yields null from both methods rather than an error.
    assertNull(call("getIpAddress", ""));
    assertNull(call("getIpsAddress", ""));
  }

  @Test
  public void getIpsAddressPrefersCacheAndAnswersNullWhenNothingResolves() throws Exception {
    init();
    // Every fresh lookup now fails, yet localhost still resolves, so that answer comes from what
    // init preloaded.
    DNSResolver.lookup = host -> {
      throw new UnknownHostException(host);
    };
    assertEquals(Collections.singletonList("127.0.0.1"), call("getIpsAddress", "localhost"));
    assertNull(call("getIpsAddress", "gone.test"));
    assertNull(call("getIpAddress", "gone.test"));
  }

  @Test
  public void getIpsAddressFallsBackToSingleLookupAndRereadsCache() throws Exception {
    // A one-element array acts as a counter the lambda can change.
    int[] calls = {0};
    DNSResolver.lookup = host -> {
      // The first lookup fails and every later one returns two addresses. The expected pair and
      // the count of 2 show that getIpsAddress tried a second time after the failure and returned
      // that attempt's full result.
      if (calls[0]++ == 0) {
        throw new UnknownHostException(host);
      }
      return new InetAddress[] {InetAddress.getByName("127.0.0.3"), InetAddress.getByName("127.0.0.4")};
    };
    assertEquals(Arrays.asList("127.0.0.3", "127.0.0.4"), call("getIpsAddress", "flaky.test"));
    assertEquals(2, calls[0]);
  }
}
