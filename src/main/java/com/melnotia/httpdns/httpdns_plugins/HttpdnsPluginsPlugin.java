/*
 * Exposes HTTP DNS lookups to Flutter over the "httpdns_plugins" method channel, backed by the
 * DNSResolver SDK. An "init" call configures the SDK with account credentials and optional
 * keep-alive and preload domain lists. "getIpAddress" and "getIpsAddress" resolve a host name on a
 * background pool: they read the SDK cache first, fall back to a live lookup, then post the reply
 * to the main thread. Every lookup path replies with null rather than an error on an empty host, a
 * failed lookup or an exception. The activity binding supplies the Context that "init" hands to
 * the SDK, so the activity must attach before "init" is called.
 */
package com.melnotia.httpdns.httpdns_plugins;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.pdns.DNSResolver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HttpdnsPluginsPlugin - Flutter 阿里云 HTTP DNS 插件
 * 
 * 提供阿里云 HTTP DNS 功能的 Android 实现，包括初始化配置、
 * IP 地址解析、预加载域名和后台线程中的异步解析。
 * 
 * 主要功能：
 * - 初始化阿里云 DNS SDK
 * - IP 地址解析（单个/多个）
 * - 域名预加载
 * - 服务保活域名设置
 * - 优先读取缓存
 */
public class HttpdnsPluginsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  private static final String TAG = "HttpdnsPluginsPlugin";
  private MethodChannel channel;
  /**
   * Assigned only in onAttachedToActivity; it is the Context that init passes to DNSResolver.Init.
   */
  private Context mContext;
  /**
   * Lookups run here, off the main thread; at most five run at once and further requests wait in
   * the pool's queue.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(5);
  /**
   * Replies are posted through this handler because Flutter expects MethodChannel.Result to be
   * answered on the platform (main) thread; onAttachedToActivity swaps it for a handler on the
   * activity's main looper, which is the same thread.
   */
  private Handler mHandler = new Handler(android.os.Looper.getMainLooper());

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // The name must match the channel used on the Dart side, or calls never reach onMethodCall.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "httpdns_plugins");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("init")) {
      String accountId = call.argument("accountId");
      String accessKeyId = call.argument("accessKeyId");
      String accessKeySecret = call.argument("accessKeySecret");
      // Both domain lists are optional: call.argument returns null when the key is absent, and the
      // checks below treat that like an empty list.
      List<String> keepAliveDomains = call.argument("keepAliveDomains");
      List<String> preLoadDomains = call.argument("preLoadDomains");
      //初始化
      DNSResolver.Init(mContext, accountId, accessKeyId, accessKeySecret);

      if (keepAliveDomains != null && !keepAliveDomains.isEmpty()) {
        DNSResolver.setKeepAliveDomains(keepAliveDomains.toArray(new String[0]));
      }
      //预加载IP
      if (preLoadDomains != null && !preLoadDomains.isEmpty()) {
        DNSResolver.getInstance().preLoadDomains("1", preLoadDomains.toArray(new String[0]));
      }
      // The reply is true as soon as the SDK calls above return; it does not report whether the
      // credentials were accepted.
      result.success(true);
    } else if (call.method.equals("getIpAddress")) {
      String resolverName = call.argument("resolverName");
      // TextUtils.isEmpty is true for both null and "", so a missing or empty resolverName is
      // answered with null at once and never reaches the pool.
      if (!TextUtils.isEmpty(resolverName)) {
        getIpAddress(result, resolverName);
      } else {
        result.success(null);
      }
    } else if (call.method.equals("getIpsAddress")) {
      String resolverName = call.argument("resolverName");
      if (!TextUtils.isEmpty(resolverName)) {
        getIpsAddress(result, resolverName);
      } else {
        result.success(null);
      }
    } else {
      // Any other method name gets notImplemented, which surfaces on the Dart side as a
      // MissingPluginException.
      result.notImplemented();
    }
  }

  /**
   * 获取单个IP地址（异步执行，避免阻塞UI线程）
   */
  void getIpAddress(MethodChannel.Result result, String hostName){
    // 使用后台线程执行DNS解析，避免阻塞UI线程
    executor.execute(() -> {
      try {
        // 首先检查缓存（优先返回缓存结果，提高响应速度）
        String[] cachedIPs = DNSResolver.getInstance().getIpv4ByHostFromCache(hostName, true);
        String ipAddress = null;
        
        // A hit returns only the first cached address: with a cached [a, b] the reply is a, and no
        // live lookup is made.
        if (cachedIPs != null && cachedIPs.length > 0) {
          // 缓存命中，直接返回第一个IP（优先使用缓存，提升响应速度）
          ipAddress = cachedIPs[0];
        } else {
          // 缓存未命中，执行DNS解析（耗时操作，在后台线程执行）
          ipAddress = DNSResolver.getInstance().getIPV4ByHost(hostName);
        }
        
        // 将结果回调到主线程
        final String finalIPAddress = ipAddress;
        // The reply must leave the pool thread, so success is posted to mHandler; the final copy
        // above exists because a lambda can capture only an effectively final variable.
        mHandler.post(() -> {
          try {
            if (finalIPAddress != null) {
              result.success(finalIPAddress);
            } else {
              // 如果解析失败，返回null（不抛出异常，让上层处理降级逻辑）
              result.success(null);
            }
          } catch (Exception e2) {
            // An exception thrown while replying is printed and dropped here, so it never
            // propagates into the main looper.
            e2.printStackTrace();
          }
        });
      } catch (Exception e) {
        // Any exception from the cache read or the lookup lands here, and the caller still
        // receives null instead of a PlatformException.
        e.printStackTrace();
        // 记录错误日志（不影响主流程）
        Log.e(TAG, "Error resolving IP address", e);
        // 解析失败时返回null，让上层代码处理降级逻辑
        mHandler.post(() -> {
          try {
            result.success(null);
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        });
      }
    });
  }

  /**
   * 获取多个IP地址（异步执行，避免阻塞UI线程）
   */
  void getIpsAddress(MethodChannel.Result result, String hostName){
    // 使用后台线程执行DNS解析，避免阻塞UI线程
    executor.execute(() -> {
      try {
        // 首先检查缓存（优先返回缓存结果，提高响应速度）
        String[] cachedIPs = DNSResolver.getInstance().getIpv4ByHostFromCache(hostName, true);
        String[] ips = null;
        
        if (cachedIPs != null && cachedIPs.length > 0) {
          // 缓存命中，直接返回缓存结果（提升响应速度）
          ips = cachedIPs;
        } else {
          // 缓存未命中，执行DNS解析（耗时操作，在后台线程执行）
          ips = DNSResolver.getInstance().getIPsV4ByHost(hostName);
          
          // 如果批量解析失败，尝试单个解析（降级方案）
          if (ips == null || ips.length == 0) {
            String singleIP = DNSResolver.getInstance().getIPV4ByHost(hostName);
            if (singleIP != null && !singleIP.isEmpty()) {
              // 解析成功，尝试从缓存获取完整结果
              cachedIPs = DNSResolver.getInstance().getIpv4ByHostFromCache(hostName, true);
              if (cachedIPs != null && cachedIPs.length > 0) {
                ips = cachedIPs;
              } else {
                // 至少返回单个IP
                ips = new String[]{singleIP};
              }
            }
          }
        }
        
        // 将结果回调到主线程
        final String[] finalIPs = ips;
        mHandler.post(() -> {
          try {
            if (finalIPs != null && finalIPs.length > 0) {
              // The array is wrapped in an ArrayList because Flutter's standard message codec
              // encodes a List but not a String array.
              result.success(new ArrayList<>(Arrays.asList(finalIPs)));
            } else {
              // 如果解析失败，返回null（不抛出异常，让上层处理降级逻辑）
              result.success(null);
            }
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
        // 记录错误日志（不影响主流程）
        Log.e(TAG, "Error resolving IP addresses", e);
        // 错误不抛出，返回null让上层处理降级逻辑
        mHandler.post(() -> {
          try {
            result.success(null);
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        });
      }
    });
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    // shutdown lets already queued lookups finish but accepts no new tasks.
    executor.shutdown();
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // The activity becomes the Context used by init; the three detach and reattach callbacks below
    // leave mContext and mHandler unchanged.
    mContext = binding.getActivity();
    mHandler = new Handler(binding.getActivity().getMainLooper());
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

  }

  @Override
  public void onDetachedFromActivity() {

  }
}
