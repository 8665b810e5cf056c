/*
 * Handles the remove-ads in-app product through the Play Billing client and records each
 * purchase's state in a private SharedPreferences file keyed by SKU. The constructor stores itself
 * as the static instance and starts an asynchronous connection. Once setup succeeds, it loads
 * product details, replays owned purchases into preferences and reports the state to an optional
 * listener. New purchases arrive through the updated listener and also pass through updateSP,
 * which stores and acknowledges them. beginPurchase works only after the details list has filled,
 * and destroy ends the connection.
 */
package com.example.application.photo.blender.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.example.application.photo.blender.R;

import java.util.ArrayList;
import java.util.List;

public class InAppManager {

    /**
     * Set this before setup finishes to hear the first connection result; a listener set later
     * hears only later changes.
     */
    public void setInAppConnectionListener(InAppConnectionListener inAppConnectionListener) {
        this.inAppConnectionListener = inAppConnectionListener;
    }

    public interface InAppConnectionListener {
        void connectionStatus(boolean isConnected);
    }

    /**
     * Holds the most recently built manager, so a second construction replaces it for every
     * getInstance caller; it is null before construction and after destroy.
     */
    public static InAppManager instance;
    public static InAppManager getInstance(){
        return instance;
    }

    public InAppManager(Context context, Activity activity) {
        instance = this;
        mContext = context;
        mActivity = activity;
        removeAdsID = mContext.getResources().getString(R.string.no_ads_id);
        isBillingClientConnected = false;
        skuDetailsArrayList = new ArrayList<>();
        inAppSharedPreferences = mContext.getSharedPreferences(
                mContext.getPackageName() + mContext.getResources().getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // Acknowledgements that return before setFinishedLoading(true) show no toast.
                if (finishedLoading) {
                    String resultMessage;
                    if (billingResult.getResponseCode() == 0) {
                        resultMessage = mContext.getResources().getString(R.string.purchase_successful);
                    } else {
                        resultMessage = mContext.getResources().getString(R.string.purchase_unsuccessful);
                    }
                    Toast.makeText(mContext, resultMessage, Toast.LENGTH_LONG).show();
                }
            }
        };
        // Called last so the preferences, SKU id and acknowledgement listener are set before any
        // billing callback can use them.
        buildClient();
    }

    private Context mContext;
    private Activity mActivity;
    private boolean finishedLoading;
    private boolean isBillingClientConnected;
    private String removeAdsID;
    private BillingClient billingClient;
    private ArrayList<SkuDetails> skuDetailsArrayList;
    private SharedPreferences inAppSharedPreferences;
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    private InAppConnectionListener inAppConnectionListener;

    private void buildClient() {
        billingClient = BillingClient.newBuilder(mActivity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        // Only a successful update with a non-null list is applied; cancelled or
                        // failed purchases leave preferences unchanged.
                        if (billingResult.getResponseCode() == 0 && list != null) {
                            for (Purchase purchase : list) {
                                updateSP(purchase);
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBillingClientConnected = true;
                    // Details load asynchronously while owned purchases are read synchronously, so
                    // preferences can be current before the product list fills.
                    initSkuDetailsResponse();
                    queryPurchases();
                    if(inAppConnectionListener != null) {
                        inAppConnectionListener.connectionStatus(isBillingClientConnected);
                    }
                } else {
                    isBillingClientConnected = false;
                    if(inAppConnectionListener != null) {
                        inAppConnectionListener.connectionStatus(isBillingClientConnected);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; the isReady checks turn later queries and purchases
                // into no-ops.
                isBillingClientConnected = false;
                if(inAppConnectionListener != null) {
                    inAppConnectionListener.connectionStatus(isBillingClientConnected);
                }
            }
        });
    }

    private void initSkuDetailsResponse() {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        ArrayList<String> skuList = new ArrayList<>();
        // Only the remove-ads SKU is requested, so each successful query adds at most that one
        // entry.
        skuList.add(removeAdsID);
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        if (billingClient != null && billingClient.isReady()) {
            billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == 0 && list != null) {
                        skuDetailsArrayList.addAll(list);
                    }
                }
            });
        }
    }

    private void queryPurchases() {
        if (billingClient != null && billingClient.isReady()) {
            // Returns cached owned items synchronously; each is written to preferences and, if
            // purchased, acknowledged.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == 0) {
                List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                for (Purchase purchase : purchaseList) {
                    updateSP(purchase);
                }
            }
        }
    }

    public void beginPurchase(int id) {
        // id indexes the loaded details, so 0 is the remove-ads product; before the details arrive
        // the list is empty and nothing happens.
        if (skuDetailsArrayList != null && id < skuDetailsArrayList.size()) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsArrayList.get(id))
                    .build();
            if (billingClient != null && billingClient.isReady()) {
                billingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        }
    }

    private void updateSP(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        // Only PURCHASED stores true under the SKU key; pending or unspecified states store false,
        // so a pending purchase does not unlock anything.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            inAppSharedPreferences.edit().putBoolean(purchase.getSku(), true).apply();
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The result reaches the toast listener built in the constructor.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            inAppSharedPreferences.edit().putBoolean(purchase.getSku(), false).apply();
        }
    }

    public ArrayList<SkuDetails> getSkuDetailsArrayList() {
        return skuDetailsArrayList;
    }

    public void setFinishedLoading(boolean finishedLoading) {
        this.finishedLoading = finishedLoading;
    }

    public void destroy() {
        if(billingClient != null) {
            // The client is ended and dropped only when ready; the static instance is cleared
            // either way.
            if(billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
        instance = null;
    }
}
