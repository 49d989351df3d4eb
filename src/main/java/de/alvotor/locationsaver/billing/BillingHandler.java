/*
 * Wraps the Play Billing client for a single in-app product that removes ads. get creates one
 * shared instance, connects it and then runs a callback. Purchases reported by the store are
 * acknowledged. Each query of owned purchases is reconciled with the local record in BillingLocale
 * through handleChanges, which runs after SKU details load, after an acknowledgement and from
 * updatePurchases. handleChanges reports whether anything changed, and callers run their callbacks
 * only in that case. A disconnect clears the shared instance, so the next get builds a fresh
 * client.
 */
package de.alvotor.locationsaver.billing;

import android.app.Activity;
import android.util.Log;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHandler implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    public static final String SKU_ADFREE = "de.alvotor.locationsaver.production.removeads";

    /**
     * handleChanges walks only this list, so any SKU left out here is never reconciled with local
     * storage.
     */
    private static final List<String> SKUS = Arrays.asList(
            SKU_ADFREE
    );

    private static String TAG="BillingReader";
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;
    private BillingClient m_billingClient;
    private Activity m_activiy;
    private boolean m_isServiceConnected;
    private int m_billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Only checkPurchases sets this; isAddFreePurchased reads the stored flag instead.
     */
    private boolean m_addFree=false;

    private static BillingHandler m_instance;
    /**
     * SKUs whose purchase is not yet acknowledged; it is rebuilt from scratch on every
     * handleChanges call.
     */
    private List<String> m_pending = new ArrayList<>();
    private BillingLocale m_persistence;
    /**
     * Callback from the latest buySku. onAcknowledgePurchaseResponse runs it only when
     * reconciliation changed something.
     */
    private Runnable m_acknowledgeRun;

    /**
     * Filled by querySkuDetails with the ad-free SKU only, so getSku returns null until that
     * response has arrived.
     */
    private Map<String,SkuDetails> m_skuDetails = new HashMap<>();

    public BillingHandler(Activity activity)
    {
        m_isServiceConnected=false;
        this.m_activiy = activity;
        m_persistence = new BillingLocale(this.m_activiy);
        // setListener(this) routes store purchase updates to onPurchasesUpdated. The billing
        // library requires enablePendingPurchases before build.
        m_billingClient= BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
    }

    /**
     * On first use this creates the instance with the given activity; later calls keep that first
     * activity. When not connected, executeOnSuccess runs later and only after a successful setup.
     * Otherwise it runs at once on the caller's thread. Either way, the returned instance may not
     * be connected yet.
     */
    public static BillingHandler get(Activity activity, Runnable executeOnSuccess)
    {
        if(m_instance==null) {
            m_instance = new BillingHandler(activity);
        }
        if(!m_instance.isConnected()) {
            m_instance.startServiceConnection(executeOnSuccess);
        }
        else
        {
            if(executeOnSuccess!=null)
            {
                executeOnSuccess.run();
            }
        }
        return m_instance;
    }

    /**
     * Reads the stored hash flag rather than asking the store, so the result reflects the last
     * reconciliation.
     */
    public boolean isAddFreePurchased()
    {

        Log.d("Sku addfree", BillingHandler.SKU_ADFREE);
        Log.d("Sku",""+m_persistence.isPurchased(BillingHandler.SKU_ADFREE));
        return m_persistence.isPurchased(BillingHandler.SKU_ADFREE);
    }

    public boolean isConnected()
    {
        return m_isServiceConnected;
    }

    public boolean isPending(String sku)
    {
        return m_pending.contains(sku);
    }

    /**
     * For each known SKU, this finds matching purchases. When a purchase's acknowledged state
     * differs from the stored flag, the flag is flipped to match. A stored SKU with no purchase is
     * reset. Example: stored false and an acknowledged purchase found calls purchaseSku and
     * returns true. Stored true and no purchase calls resetSku and returns true.
     */
    protected boolean handleChanges(Purchase.PurchasesResult result)
    {
        // Cleared first so that SKUs which are no longer pending drop out.
        m_pending.clear();
        boolean changed = false;

        for(String sku : SKUS)
        {
            boolean found = false;
            if(result!=null&&result.getPurchasesList()!=null) {
                for (Purchase purchase : result.getPurchasesList()) {
                    for (String p_sku : purchase.getSkus()) {
                        Log.d("Sku found",p_sku);
                        if (p_sku.equals(sku)) {
                            found = true;
                            if (purchase.isAcknowledged()!=m_persistence.isPurchased(sku)) {

                                if(m_persistence.isPurchased(sku))
                                    m_persistence.resetSku(sku);
                                else
                                    m_persistence.purchaseSku(sku);

                                changed = true;
                            }

                            // An unacknowledged purchase in any state up to PENDING counts as
                            // pending. That alone sets changed, so callbacks fire on every call
                            // while the purchase stays unacknowledged.
                            if(!purchase.isAcknowledged()&&purchase.getPurchaseState()<=Purchase.PurchaseState.PENDING)
                            {
                                Log.d("Sku not acknolwdged",p_sku);
                                m_pending.add(p_sku);
                                changed = true;
                            }

                        }


                    }
                }
            }
            if(!found&&m_persistence.isPurchased(sku))
            {
                Log.d("Sku not found",sku);
                m_persistence.resetSku(sku);
                changed = true;
            }
        }

        return changed;
    }


    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // Only a successful update that carries a list is processed; each purchase goes to
        // handlePurchase.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK&&list!=null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
            int code = result.getResponseCode();
        }
    }

    /**
     * Acknowledges only completed purchases that are not yet acknowledged; pending ones wait for a
     * later update. The outcome arrives in onAcknowledgePurchaseResponse.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }

    /**
     * Queries owned in-app purchases synchronously and returns handleChanges' answer. It returns
     * false when the list is null or there is no client.
     */
    public boolean updatePurchases()
    {
        if(m_billingClient!=null) {
            Purchase.PurchasesResult result = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> list = result.getPurchasesList();

            Log.d("Purchase", list == null ? "null" : list.toString());

            if (list != null) {

                return handleChanges(result);

            }
        }
        else
        {
            Log.d("Sku list not available","Billing client not ready");
        }
        return false;
    }

    /**
     * Needs a connected client. Caches the ad-free SKU details, then re-queries purchases inside
     * the response callback. run is invoked only when handleChanges reports a change.
     */
    public void querySkuDetails(Runnable run)
    {
        List<String> skuList = new ArrayList<String>();
        skuList.add(BillingHandler.SKU_ADFREE);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        m_billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult response, List<SkuDetails> skuDetailsList) {
                if(skuDetailsList!=null) {
                    for(SkuDetails details : skuDetailsList)
                    {
                        Log.d("Sku:",details.getSku());
                        Log.d("Price:",details.getPrice());

                        if(BillingHandler.SKU_ADFREE.equals(details.getSku()))
                        {
                            m_skuDetails.put(details.getSku(),details);
                        }

                    }
                }
                // Queried here, after the details arrive, so the reconciliation and run happen in
                // a single callback.
                Purchase.PurchasesResult result = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if(result.getPurchasesList()!=null)
                {
                    Log.d("Purchase",result.getPurchasesList().toString());
                    if(handleChanges(result))
                    {
                        run.run();
                    }
                }
            }
        });
    }

    public SkuDetails getSku(String sku)
    {
        return m_skuDetails.get(sku);
    }

    /**
     * The callback is stored before launching, so the acknowledgement after this flow can run it.
     * The launch result is only logged.
     */
    public void buySku(SkuDetails skuDetails, Runnable toJumpto)
    {
        m_acknowledgeRun = toJumpto;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult responseCode = m_billingClient.launchBillingFlow(m_activiy, flowParams);
        Log.d("BillingResult",""+responseCode.getResponseCode());
    }

    /**
     * Only an OK setup marks the handler connected, reads purchases and runs the callback. Any
     * other code leaves it disconnected with the callback unrun.
     */
    public void startServiceConnection(Runnable executeOnSuccess) {
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK)
                {
                    m_isServiceConnected=true;
                    checkPurchases();
                    if(executeOnSuccess!=null)
                    {
                        executeOnSuccess.run();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                m_isServiceConnected=false;
                // Dropping the shared instance makes the next get create a new handler instead of
                // reusing this one.
                m_instance=null;
            }
        });
    }

    /**
     * m_addFree becomes true only for an acknowledged ad-free purchase in the PURCHASED state.
     */
    protected void checkPurchases()
    {
        m_addFree=false;
            Purchase.PurchasesResult result = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if(result!=null&&result.getPurchasesList()!=null)
            {
                for(Purchase purchase : result.getPurchasesList())
                {
                    for(String sku : purchase.getSkus())
                    {
                        if(BillingHandler.SKU_ADFREE.equals(sku))
                        {
                            if(purchase.isAcknowledged()&&Purchase.PurchaseState.PURCHASED==purchase.getPurchaseState())
                            {
                                m_addFree = true;
                            }
                        }
                    }
                }
            }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Purchase.PurchasesResult result = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(result!=null&&result.getPurchasesList()!=null) {
            Log.d("Purchase", result.getPurchasesList().toString());
            if(handleChanges(result))
            {
                if(m_acknowledgeRun!=null)
                    m_acknowledgeRun.run();
            }

            Log.d("PurchaseAcknowledged", billingResult.toString());
        }
    }
}
