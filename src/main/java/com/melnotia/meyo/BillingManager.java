/*
 * Wraps the Play Billing BillingClient for one Activity. It connects to the billing service,
 * caches product details, launches purchases, queries and consumes in-app purchases, and reports
 * outcomes to a BillingUpdatesListener. The client is built lazily by restartServiceConnection or
 * by the listener form of startServiceConnection. mIsServiceConnected is set by the setup and
 * disconnect callbacks, and it decides whether executeServiceRequest runs work now or reconnects
 * first. Product details must be fetched with querySkuDetailsAsync before launchBillingFlow, which
 * looks them up by product id. Purchases are kept in mPurchasesMap by token and removed once
 * consumption is requested.
 */
package com.melnotia.meyo;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Callback for the listener form of startServiceConnection; it receives the setup response
     * code and debug message whether or not setup succeeded.
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int code, String message);
    }

    private Activity mActivity;
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final String TAG = "BillingManager";
    // Billing客户端接口
    private BillingClient mBillingClient;
    /**
     * Receives purchase, query and consume outcomes; onPurchasesUpdated and
     * onQueryPurchasesFinished call it without a null check, so it must be non-null.
     */
    private final BillingUpdatesListener mBillingUpdatesListener;
    // 购买的商品
    private final Map<String, Purchase> mPurchasesMap = new HashMap<>();

    /**
     * Filled by querySkuDetailsAsync and read by launchBillingFlow; destroy empties it, so details
     * must be queried again afterwards.
     */
    private Map<String, ProductDetails> mSkuDetailsMap = new HashMap<>();

    /**
     * Response code of the latest setup callback; it starts at 0, the same value
     * BillingResponseCode.OK has.
     */
    private int mBillingClientResponseCode;
    
    // 跟踪服务连接状态的标志
    private boolean mIsServiceConnected = false;

    /**
     * Tokens passed to consumeAsync; the set is created on first use and never emptied, so each
     * token is sent for consumption at most once per manager.
     */
    private Set<String> mTokensToBeConsumed;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
    }


    /**
     * This form never builds the client, so it does nothing until another connection method has
     * created mBillingClient. executeOnSuccess runs only on an OK setup, and before
     * mBillingClientResponseCode is updated, so code inside it that reads the getter sees the
     * previous value.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        if (mBillingClient == null) {
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only clears the flag; the next executeServiceRequest call then
                // reconnects through restartServiceConnection.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * 处理购买更新
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // On OK with a list, each purchase is stored by token and the list is forwarded; any other
        // outcome, such as a user cancel, is forwarded with its own code and a null list.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                mPurchasesMap.put(purchase.getPurchaseToken(), purchase);
            }
            mBillingUpdatesListener.onPurchasesUpdated(BillingClient.BillingResponseCode.OK, billingResult.getDebugMessage(), purchases);
        } else {
            mBillingUpdatesListener.onPurchasesUpdated(billingResult.getResponseCode(), billingResult.getDebugMessage(), null);
        }
    }

    /**
     * 启动购买流程
     */
    public void launchBillingFlow(String sku, String uid) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // If details for this id were never fetched, or destroy cleared them, the lookup
                // is null: no purchase screen opens and the listener is not called.
                ProductDetails skuDetails = mSkuDetailsMap.get(sku);

                if (skuDetails != null && mBillingClient != null) {
                    Log.d("Billing", "Billing --> buy skuDetails " + sku);
                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .setProductDetails(skuDetails)
                                    .build()
                    );
                    BillingFlowParams flowParams = null;
                    flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(uid)
                            .build();

                    // Launch the billing flow
                    mBillingClient.launchBillingFlow(mActivity, flowParams);
                }
            }
        });
    }


    /**
     * 销毁支付连接
     */
    public void destroy() {
        // The connection is ended and the client dropped only when it is ready; a client that
        // never connected is kept, while the details cache is cleared in every case.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mSkuDetailsMap.clear();
    }


    /**
     * 获取SKU详情
     */
    public void querySkuDetailsAsync(@BillingClient.ProductType final String itemType, final List<String> skuList,
                                     final ProductDetailsResponseListener listener) {
        QueryProductDetailsParams.Builder queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every id is queried with the same product type, so in-app products and subscriptions
        // need separate calls.
        for (String skuId : skuList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(itemType)
                    .build();
            productList.add(product);
        }
        queryProductDetailsParams.setProductList(productList);

        // With no client the query is skipped and listener is never called.
        if (mBillingClient != null) {
            try {
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams.build(), new ProductDetailsResponseListener() {
                    // If the response arrives again on this listener, it is ignored, so the cache
                    // update and listener run at most once.
                    private boolean alreadyFinished = false;
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                        if (alreadyFinished) {
                            return;
                        }
                        alreadyFinished = true;
                        int skuListSize = list.size();
                        for (int i = 0; i < skuListSize; i++) {
                            ProductDetails details = list.get(i);
                            mSkuDetailsMap.put(details.getProductId(), details);
                        }
                        if (listener != null) listener.onProductDetailsResponse(billingResult, list);
                    }
                });
            }catch (OutOfMemoryError oom){
                oom.printStackTrace();
            }
        }
    }

    public void consumeAsync(@NonNull String purchaseToken) {
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        ConsumeResponseListener listener = (billingResult, consumedToken) -> {
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onConsumeFinished(consumedToken, billingResult.getResponseCode());
            }
        };

        executeServiceRequest(() -> {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            Log.d(TAG, "支付 --> 进行消费 purchaseToken:" + purchaseToken);
            if (mBillingClient != null) {
                mBillingClient.consumeAsync(consumeParams, listener);
                // The purchase leaves mPurchasesMap as soon as the consume request is sent, before
                // its outcome is known.
                mPurchasesMap.remove(purchaseToken);
            }
        });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    private void onQueryPurchasesFinished(int resCode, List<Purchase> purchases) {
        // If destroy dropped the client before the query answered, the results are discarded and
        // the listener is not called.
        if (mBillingClient == null) {
            return;
        }

        // An empty list reaches the listener as null rather than as an empty list.
        if (purchases.isEmpty()) {
            // 未购买过任何商品，或者所有商品都已被核销
            mBillingUpdatesListener.onQueryPurchasesUpdated(resCode, null);
        } else {
            for (Purchase purchase : purchases) {
                mPurchasesMap.put(purchase.getPurchaseToken(), purchase);
            }
            mBillingUpdatesListener.onQueryPurchasesUpdated(resCode, purchases);
        }
    }


    /**
     * 是否支持订阅
     */
    public boolean areSubscriptionsSupported() {
        // Reads mBillingClient directly, so a client must already exist; the answer is true only
        // for an OK response code.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        billingResult.getResponseCode();

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return false;
        }
        return true;
    }

    /**
     * 查询购买
     */
    public void queryPurchases() {
        // Only in-app purchases are queried, and only an OK response reaches
        // onQueryPurchasesFinished; with any other code, or with no client, the listener hears
        // nothing.
        BillingClient billingClient = mBillingClient;
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            int resCode = billingResult.getResponseCode();
                            if (resCode == BillingClient.BillingResponseCode.OK) {
                                onQueryPurchasesFinished(BillingClient.BillingResponseCode.OK, list);
                            }
                        }
                    });
        }
    }

    /**
     * 重新启动服务连接
     */
    private void restartServiceConnection(final Runnable executeOnSuccess) {
        if (mBillingClient == null) {
            // The client is built on first use, with this object registered as the purchase
            // listener.
            mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            private boolean alreadyFinished = false;

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (alreadyFinished) {
                    return;
                }
                alreadyFinished = true;
                mBillingClientResponseCode = billingResult.getResponseCode();
                // The code is recorded before executeOnSuccess runs; on a non-OK setup, the
                // pending work is dropped rather than retried.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    public void startServiceConnection(ServiceConnectedListener connectedListener) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        }

        // A connected or connecting client returns here without calling connectedListener.
        if (mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED || mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
            Log.d(TAG, "正在连接中...");
            return;
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            private boolean alreadyFinished = false;
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (alreadyFinished) {
                    return ;
                }
                alreadyFinished = true;
                mBillingClientResponseCode = billingResult.getResponseCode();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                }
                // connectedListener hears the first setup result whether it is OK or not, so
                // failure handling is left to the caller.
                connectedListener.onServiceConnected(mBillingClientResponseCode, billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }


    /**
     * 执行一些未开始的待处理操作。
     * <p>
     * 若连接被断开，则先尝试建立连接再执行。
     */
    private void executeServiceRequest(Runnable runnable) {
        // Example: after onBillingServiceDisconnected clears the flag, a launchBillingFlow call
        // goes through restartServiceConnection, and its Runnable runs only once setup returns OK.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            restartServiceConnection(runnable);
        }
    }


    // 验证购买的收据的逻辑：未做签名校验，始终返回 true。
    private boolean verifyValidSignature(String signedData, String signature) {
        return true;
    }


    /**
     * 监听购买情况回传后的处理
     */
    public interface BillingUpdatesListener {
        /**
         * purchases is the service's list on OK and null for any other code.
         */
        void onPurchasesUpdated(int responseCode, String debugMessage, List<Purchase> purchases);

        /**
         * Called only for OK query responses; purchases is null when the service returned an empty
         * list.
         */
        void onQueryPurchasesUpdated(int resCode, List<Purchase> purchases);

        /**
         * 回调消费完成后需要处理的事件
         */
        void onConsumeFinished(String purchaseToken, @BillingClient.BillingResponseCode int billingResponseCode);
    }
}
