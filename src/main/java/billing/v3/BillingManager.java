/*
 * Drives Google Play Billing for setup, product and purchase queries, the purchase flow,
 * consumption and the subscription feature check. Each public call wraps its work in a BillingTask
 * and hands it to executeServiceRequest. That method runs the task at once on a ready, connected
 * client; otherwise it builds a client if needed and connects, and BillingServiceConnection runs
 * the task when setup finishes. Transient results rerun the same task through
 * retryOnTransientError, counted per task tag and response code. The client, application context,
 * connection and currentTask are shared by all calls, and destroy clears them.
 */
package billing.v3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the purchase listener in every client builder here, so results of
 * launchBillingFlow arrive in onPurchasesUpdated rather than at the task that launched them.
 */
public class BillingManager  implements PurchasesUpdatedListener  {

    private static final String TAG = "BillingManagerV3";
    /**
     * Built by startSetup, executeServiceRequest or isSubscriptionsSupported and set to null by
     * destroy; the query, launch and subscription tasks check it for null and report an error
     * instead of calling it.
     */
    BillingClient billingClient;
    /**
     * Application context, replaced by each public call that takes a non-null context or activity;
     * used to build the client, to look up error strings and to resubmit retried tasks.
     */
    Context context;
    /**
     * Set by startSetup and reset by destroy; verifyPurchase reads it for every purchase handled
     * in onPurchasesUpdated.
     */
    private String publicKey = "";
    /**
     * SkuDetails of the most recent launchPurchaseFlow; handlePurchase compares each returned
     * purchase's SKU with it, so it has to be set before a purchase result arrives.
     */
    private SkuDetails skuDetails;
    /**
     * Purchase-flow callback, overwritten by each launchPurchaseFlow; while it is null,
     * onPurchasesUpdated drops results.
     */
    PurchaseCallback<Purchase> listener;
    /**
     * Task tags double as retry-count keys, so tasks sharing a tag share one retry budget;
     * LAUNCH_FLOW_TASK_TAG is also how onPurchasesUpdated recognises the launch task.
     */
    private static final String INIT_TASK_TAG = "INIT_TASK";
    private static final String SUBS_SUPPORT_TAG = "SUBS_SUPPORT_TAG";
    private static final String QUERY_PURCHASE_TASK_TAG = "QUERY_PURCHASE_TASK";
    private static final String QUERY_PRODUCT_TASK_TAG = "QUERY_PRODUCT_TASK";
    private static final String QUERY_PRODUCTLIST_TAG = "QUERY_PRODUCTLIST_TAG";
    private static final String LAUNCH_FLOW_TASK_TAG = "LAUNCH_FLOW_TASK";
    private static final String CONSUME_TASK_TAG = "CONSUME_TASK";

    /**
     * Deferred unit of work: run may be called right away, after a connection finishes setup, or
     * again on a retry, so each implementation runs again with the same fields. taskParams is
     * filled only by a connection after setup, with that setup's BillingResult.
     */
    abstract class BillingTask {
        private String tag;
        public Object taskParams;
        public BillingTask(String tag) {
            this.tag = tag;
        }
        public String getTag() {
            return tag;
        }
        public void setParams(Object taskParams) {
            this.taskParams = taskParams;
        }
        abstract public void run();
    }

    /**
     * Handles BillingClient lifecycle events.
     */
    private class BillingServiceConnection implements BillingClientStateListener {
        private static final String TAG = "BillingServiceConn";

        /**
         * Each connection is bound to one pending task; a newer connection invalidates this one,
         * and an invalid connection drops its task when its setup callback arrives, so only the
         * newest connection runs anything.
         */
        private volatile boolean valid = true;
        /**
         * Read by isServiceConnected; cleared when setup fails or the service disconnects, which
         * makes the next request start a new connection.
         */
        private volatile boolean connected;
        private BillingTask task;

        public BillingServiceConnection(BillingTask task) {
            this.task = task;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            LogHelper.d(TAG,this + " Setup finished. Response code: " + (billingResult == null ? "null" :billingResult.getResponseCode()));
            LogHelper.d(TAG,this + " Setup finished. Response debugMsg: " + (billingResult == null ? "null" :billingResult.getDebugMessage()));
            // A superseded connection still receives its callback; dropping the task here keeps it
            // from running alongside the newer connection's task.
            if (!valid) {
                task = null;
                LogHelper.w(TAG,this + " curr connection is invalid!!!");
                return;
            }
            if (isResultOk(billingResult)) {
                LogHelper.d(TAG,this + " Setup successful. Continue the next step.");
                connected = true;
            } else {
                LogHelper.d(TAG,this +" Setup Failed.");
                connected = false;
            }

            // The task runs whether setup succeeded or failed, and it is cleared before running so
            // a repeated setup callback cannot run it twice. The BillingResult is passed as its
            // params; only the setup tasks read them.
            if (valid && task != null) {
                LogHelper.d(TAG,this + " notifySetupResult. the next task is " + task.getTag());
                BillingTask temp = task;
                task = null;
                temp.setParams(billingResult);
                temp.run();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Only the flag changes here; nothing reconnects, and the next executeServiceRequest
            // sees isServiceConnected false and starts a new connection.
            LogHelper.w(TAG,this + " onBillingServiceDisconnected");
            connected = false;
        }

        /**
         * Called when a newer connection replaces this one or on destroy; the client may still
         * call this listener afterwards, which the valid checks above absorb.
         */
        void invalidate() {
            LogHelper.w(TAG,this + " markInvalid");
            valid = false;
        }
    }

    private BillingServiceConnection serviceConnection;

    /**
     * A null result counts as failure, so callers need no separate null check before testing for
     * OK.
     */
    public boolean isResultOk(BillingResult billingResult) {
        return billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    //--------------------------------------------------- create client and setup ---------------------------------------------------

    public void startSetup(Context appContext, String publicKey, final PurchaseCallback<Integer> listener) {
        // When the client is already connected and ready, setup reports success (1) without
        // rebuilding; otherwise a new client replaces the field and a connection starts with an
        // InitTask that reports the outcome.
        if (billingClient != null && isServiceConnected() && billingClient.isReady()) {
            LogHelper.d(TAG,"Already setup.");
            listener.onSuccess(1);
            return;
        }

        LogHelper.d(TAG,"Creating Billing client.");

        // Without a context nothing can be built, so setup fails with 10003 and the fixed generic
        // message.
        if (appContext == null) {
            LogHelper.e(TAG,"init failed!!! context is null");
            listener.onFailure(10003, getErrorString(null));
            return;
        }

        context = appContext.getApplicationContext();
        this.publicKey = publicKey;
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();

        LogHelper.d(TAG,"Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.

        startServiceConnection(new InitTask(INIT_TASK_TAG, listener));
    }

    /**
     * Runs after the first connection attempt and passes that attempt's BillingResult to a
     * SetupResultListener with retry count 0.
     */
    private class InitTask extends BillingTask {
        final PurchaseCallback listener;
        public InitTask(String tag, PurchaseCallback<Integer> listener) {
            super(tag);
            this.listener = listener;
        }
        public void run() {
            final SetupResultListener setUpListener = new SetupResultListener(listener, taskParams);
            setUpListener.onSetupFinished();
        }
    }

    /**
     * Decides the setup outcome from a BillingResult: null fails with 10003, OK gives
     * onSuccess(1), a non-OK result at count 0 triggers one reconnect, and a non-OK result at
     * count 1 fails with 10003.
     */
    private class SetupResultListener {
        private PurchaseCallback<Integer> purchaseCallback;
        private Object taskParam;
        private int retryCnt;

        public SetupResultListener(PurchaseCallback<Integer> listener, Object taskParam) {
            this(listener, taskParam, 0);
        }

        /**
         * retrycnt is the number of reconnects already made for this setup: 0 from InitTask, 1
         * from startConnectWithRetry.
         */
        public SetupResultListener(PurchaseCallback<Integer> listener, Object taskParam, int retrycnt) {
            this.purchaseCallback = listener;
            this.taskParam = taskParam;
            retryCnt = retrycnt;
        }
        void onSetupFinished() {
            LogHelper.d(TAG,"BillingClient.onBillingSetupFinished() retryCnt=" + retryCnt);

            BillingResult billingResult = (BillingResult) taskParam;

            // A null result is what a task carries when it ran without a connection; it fails
            // setup at once with no reconnect.
            if (billingResult == null) {
                LogHelper.e(TAG, "setup failed!!! Setup finished. Response code: null");
                LogHelper.e(TAG, "setup failed!!! Setup finished. Response message: null");

                purchaseCallback.onFailure(10003, getErrorString(null));
                return;
            }


            LogHelper.d(TAG, "setup finished. Response code: " + billingResult.getResponseCode());
            LogHelper.d(TAG, "setup finished. Response message: " + billingResult.getDebugMessage());

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogHelper.d(TAG, "Setup successful. Continue the next step.");
                purchaseCallback.onSuccess(1);
            } else if (retryCnt < 1) {
                LogHelper.d(TAG, "Retry connected");
                startConnectWithRetry(1);
            } else {

                // Same "[code]:message" formatting as the query paths, but reported under the
                // setup code 10003.
                String errorStr;
                if (StringUtils.isNotEmpty(billingResult.getDebugMessage())) {
                    errorStr = billingResult.getDebugMessage();
                } else {
                    errorStr = BillingError.getMessageByResponseCode(billingResult.getResponseCode());
                }
                purchaseCallback.onFailure(10003,"["+billingResult.getResponseCode() + "]:" +errorStr);
            }
        }

        /**
         * Reconnects through executeServiceRequest; when a new connection is started, its setup
         * result becomes taskParams and is judged again with nextRetryCnt.
         */
        void startConnectWithRetry(final int nextRetryCnt) {
            executeServiceRequest(context, new BillingTask("startConnectWithRetry") {
                public void run() {
                    LogHelper.d(TAG,"startConnectWithRetry. billingClient.startConnection().....nextRetryCnt="+nextRetryCnt);
                    // A null client means no connection could be made, for example after destroy
                    // cleared both client and context, so the retry ends in 10003.
                    if (billingClient == null) {
                        LogHelper.w(TAG,"Setup failed! billingClient is null!!!");
                        purchaseCallback.onFailure(10003, getErrorString(null));
                        return;
                    }
                    final SetupResultListener retryListener = new SetupResultListener(purchaseCallback, taskParams, nextRetryCnt);
                    retryListener.onSetupFinished();
                }
            });
        }
    }

    /**
     * Records the task as current, replaces any existing connection and starts a new one that runs
     * the task after setup. With no client the task runs at once, keeping whatever taskParams it
     * already had, which is null for a new task.
     */
    private void startServiceConnection(BillingTask task) {
        currentTask = task;
        if (billingClient == null) {
            LogHelper.d(TAG,"startServiceConnection failed because the billClient is null!!!. the next task is " + task.getTag());
            if (currentTask != null) {
                currentTask.run();
            }
            return;
        }
        // Invalidating first keeps a late setup callback of the old connection from running its
        // task.
        endCurrentConnection();
        serviceConnection = new BillingServiceConnection(task);
        billingClient.startConnection(serviceConnection);
    }

    private void endCurrentConnection() {
        if (serviceConnection != null) {
            serviceConnection.invalidate();
            serviceConnection = null;
        }
    }

    /**
     * Uses the listener's own flag, not BillingClient.isReady; executeServiceRequest requires both
     * before running a task directly.
     */
    private boolean isServiceConnected() {
        return serviceConnection != null && serviceConnection.connected;
    }

    /**
     * Both public SKU-detail queries differ only in the SKU type they pass on.
     */
    public void queryInAppSkuDetails(Context context, final List<String> list, final PurchaseCallback<List<SkuDetails>> listener) {
        querySkuDetails(context, list, BillingClient.SkuType.INAPP, listener);
    }

    public void querySubsSkuDetails(Context context, List<String> list, final PurchaseCallback<List<SkuDetails>> listener) {
        querySkuDetails(context, list, BillingClient.SkuType.SUBS, listener);
    }

    //--------------------------------------------------- query product ---------------------------------------------------

    private class QuerySkuDetailsTask extends BillingTask {
        /**
         * Queries with reportDisconnect false, so a missing client fails with 10004 at once
         * instead of taking the retry path that QueryProductListTask uses.
         */
        private List<String> skuList;
        private String itemType;
        final PurchaseCallback listener;
        public QuerySkuDetailsTask(String tag, List<String> skuList, String itemType, PurchaseCallback<List<SkuDetails>> listener) {
            super(tag);
            this.skuList = skuList;
            this.itemType = itemType;
            this.listener = listener;
        }
        public void run() {
            queryInventory(this, false, skuList, itemType, listener);
        }
    }

    private void querySkuDetails(Context context, List<String> skuList, String itemType, final PurchaseCallback<List<SkuDetails>> listener) {
        LogHelper.i(TAG, context, skuList, itemType, listener);

        // The caller's raw context, possibly null, is also what executeServiceRequest uses if it
        // has to build a client.
        if (context != null) {
            this.context = context.getApplicationContext();
        }

        executeServiceRequest(context, new QuerySkuDetailsTask(QUERY_PRODUCT_TASK_TAG, skuList, itemType, listener));
    }

    /**
     * Builds SkuDetailsParams from the list and type and forwards the asynchronous response,
     * together with the task, to handleSkuDetailsResult so a transient code can rerun that task.
     */
    private void queryInventory(final BillingTask task, boolean reportDisconnect, final List<String> skuList,
                                final String itemType, final PurchaseCallback<List<SkuDetails>> listener) {
        if (billingClient == null) {
            LogHelper.e(TAG, "queryInventory billingClient is null!");
            // Passing INTERNAL_ERROR_RESULT makes a missing client retryable: with the default
            // limit 1, the first pass reruns the task and the second reports "[-101]:An internal
            // error occurred." with 10004.
            if (reportDisconnect) {
                handleSkuDetailsResult(
                        context,
                        task,
                        skuList,
                        itemType,
                        INTERNAL_ERROR_RESULT,
                        null,
                        listener);
            } else {
                listener.onFailure(10004,getErrorString("r1_gp_query_exception"));
            }
            return;
        }

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(itemType);
        billingClient.querySkuDetailsAsync(
                builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        handleSkuDetailsResult(
                                context,
                                task,
                                skuList,
                                itemType,
                                billingResult,
                                skuDetailsList,
                                listener);
                    }
                });
    }

    private void handleSkuDetailsResult(
            Context context,
            final BillingTask task,
            final List<String> skuList,
            final String itemType,
            final BillingResult billingResult,
            final List<SkuDetails> skuDetailsList,
            final PurchaseCallback<List<SkuDetails>> listener) {
        // Checks in order: no listener drops the result, a null result fails with 10004, a
        // transient code reruns the task, OK needs a non-empty list, and any other code fails with
        // its formatted message.
        LogHelper.d(TAG,"Query SkuDetails finished. Response code: " + (billingResult == null ? "null" :billingResult.getResponseCode()));
        LogHelper.d(TAG,"Query SkuDetails finished. Response msg: " + (billingResult == null ? "null" :billingResult.getDebugMessage()));
        LogHelper.d(TAG,"Query SkuDetails finished. skuDetailsList: " + (skuDetailsList == null ? "null" :skuDetailsList.toString()));

        if (listener == null) {
            return;
        }

        if (billingResult == null) {
            LogHelper.e(TAG,"onSkuDetailsResponse result is null!");
            listener.onFailure(10004,getErrorString("r1_gp_query_exception"));
            return;
        }

        if (retryOnTransientError(task, billingResult)) {
            return;
        }
        else {
            if (isResultOk(billingResult)) {
                // An OK response with no details is reported as a failure with the
                // product-not-found string, unlike onQueryPurchasesFinished, where an empty list
                // is a success.
                if(skuDetailsList != null && skuDetailsList.size() != 0) {
                    listener.onSuccess(skuDetailsList);
                } else {
                    String errorStr = getErrorString("r1_gp_product_id_not_exists");
                    LogHelper.e(TAG,"querySkuDetails success!! but not found the productIds！！！");
                    LogHelper.e(TAG,"querySkuDetails itemType=" + itemType);
                    LogHelper.e(TAG,"querySkuDetails skuList=" + StringUtils.toJson(skuList));
                    listener.onFailure(10004,errorStr);
                }
            } else {
                String errorStr;
                if (StringUtils.isNotEmpty(billingResult.getDebugMessage())) {
                    errorStr = billingResult.getDebugMessage();
                } else {
                    errorStr = BillingError.getMessageByResponseCode(billingResult.getResponseCode());
                }
                // Example: code 6 with debug message "msg" becomes "[6]:msg"; with an empty debug
                // message, BillingError's text for the code follows the colon.
                errorStr = "[" + billingResult.getResponseCode() + "]:" +errorStr;
                LogHelper.e(TAG,"querySkuDetails failed!!!" +"msg=" +errorStr);
                listener.onFailure(10004,errorStr);
            }
        }

    }

    //--------------------------------------------------- launch purchase flow ---------------------------------------------------

    private class LaunchFlowTask extends BillingTask {
        private String oldSku;
        private String orderId;
        private String accountId;
        private SkuDetails skuDetails;
        private Activity activity;
        public LaunchFlowTask(String tag, String oldSku, SkuDetails skuDetails,String accountId, String orderId, Activity act) {
            super(tag);
            this.oldSku = oldSku;
            this.skuDetails = skuDetails;
            this.accountId = accountId;
            this.orderId = orderId;
            activity = act;
        }
        public void run() {
            // A missing client goes into onPurchasesUpdated as an internal error, where the launch
            // task gets at most one retry before the purchase listener is told.
            if (billingClient == null) {
                onPurchasesUpdated(INTERNAL_ERROR_RESULT, null);
                return;
            }
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
            if (!TextUtils.isEmpty(accountId)) {
                builder.setObfuscatedAccountId(accountId);
            }
            // orderId travels in the profile-ID slot of the flow params; both IDs are left unset
            // when empty.
            if (!TextUtils.isEmpty(orderId)) {
                builder.setObfuscatedProfileId(orderId);
            }
            // launchBillingFlow only reports whether the flow could start; the purchase itself
            // comes later through onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, builder.build());
            // a failed launch is reported through the same path as the purchase result
            if (!isResultOk(billingResult)) {
                onPurchasesUpdated(billingResult, null);
            }
        }
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails,
                                   String orderId, String accountId,
                                   PurchaseCallback<Purchase> listener) {
        launchPurchaseFlow(activity, skuDetails, null, orderId, accountId, listener);
    }

    public void launchPurchaseFlow(Activity activity,
                                   SkuDetails skuDetails,
                                   String oldSku,
                                   String orderId, String accountId,
                                   PurchaseCallback<Purchase> listener) {
        LogHelper.d(TAG, "Start launching in-app purchase flow.............");
        LogHelper.d(TAG, "Launching in-app purchase flow. activity:" + activity);
        LogHelper.d(TAG, "Launching in-app purchase flow. SkuDetails:" + StringUtils.toJson(skuDetails));
        LogHelper.d(TAG, "Launching in-app purchase flow. oldSku:" + StringUtils.toJson(oldSku));
        LogHelper.d(TAG, "Launching in-app purchase flow. orderId:" + StringUtils.toJson(orderId));
        LogHelper.d(TAG, "Launching in-app purchase flow. accountId:" + StringUtils.toJson(accountId));
        LogHelper.d(TAG, "Launching in-app purchase flow. listener:" + listener);

        // activity must be non-null. The listener and SkuDetails fields are overwritten here, so a
        // second launch before the first reports sends the first result to the new listener and
        // compares it with the new SKU.
        context = activity.getApplicationContext();
        this.listener = listener;
        this.skuDetails = skuDetails;
        LaunchFlowTask task = new LaunchFlowTask(LAUNCH_FLOW_TASK_TAG, oldSku, skuDetails, accountId, orderId, activity);
        executeServiceRequest(context, task);
    }

    /**
     * Handler to billing updates
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        // Receives both purchase updates from the client and failed launch results from
        // LaunchFlowTask; everything is dropped while listener is null, such as after destroy.
        LogHelper.d(TAG,"Purchase Updated. Response code: " + (billingResult == null ? "null" :billingResult.getResponseCode()));
        LogHelper.d(TAG,"Purchase Updated. Response msg: " + (billingResult == null ? "null" :billingResult.getDebugMessage()));
        LogHelper.d(TAG,"Purchase Updated. purchases list: " + StringUtils.toJson(purchases));

        if (listener == null) {
            return;
        }

        if (billingResult == null) {
            LogHelper.w(TAG, "Purchase Updated. billingResult is null!!!");
            listener.onFailure(10005, getErrorString("r1_gp_billing_exception"));
            return;
        }

        // Only the launch task is retried from here, found through currentTask, the last task
        // handed to executeServiceRequest; if another request was started since, a transient code
        // is reported as a failure instead.
        if (currentTask != null && LAUNCH_FLOW_TASK_TAG.equals(currentTask.getTag())
                && retryOnTransientError(currentTask, billingResult)) {
            // try 1 time
            return;
        } else if (!isResultOk(billingResult)){
            String errorStr;
            if (StringUtils.isNotEmpty(billingResult.getDebugMessage())) {
                errorStr = billingResult.getDebugMessage();
            } else {
                errorStr = BillingError.getMessageByResponseCode(billingResult.getResponseCode());
            }

            errorStr = "[" + billingResult.getResponseCode() + "]:" + errorStr;
            LogHelper.w(TAG,"Purchase Updated. billingResult is failed!!! msg=" + errorStr);
            listener.onFailure(10005,errorStr);
        } else if (purchases == null || purchases.size() == 0){
            LogHelper.w(TAG,"Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
            listener.onFailure(10005, getErrorString("r1_gp_billing_exception"));
        } else {
            // Each purchase is checked on its own, so the listener may get one callback per
            // purchase, with successes and failures mixed.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    //--------------------------------------------------- query purchases ---------------------------------------------------

    private void handlePurchase(Purchase purchase) {
        // Needs skuDetails from launchPurchaseFlow; a purchase for another SKU fails with
        // PURCHASE_ERROR's message, otherwise the signature check chooses between onFailure and
        // onSuccess.
        if(!purchase.getSku().equals(skuDetails.getSku())) {
            LogHelper.w(TAG,"handlePurchase purchase reult purcaseSku not equals query sku!!!");
            listener.onFailure(10005, BillingErrors.PURCHASE_ERROR.getMessage());
            return;
        }

        if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            String errorStr = "Got a purchase: " + purchase.toString() + "; but signature is bad; please rechecked your RSA_KEY!!!";
            LogHelper.w(TAG,errorStr);
            listener.onFailure(10005,errorStr);
        } else {
            LogHelper.i(TAG, "Purchase Updated. onSuccess!!!");
            listener.onSuccess(purchase);
        }
    }

    private class QueryPurchasesTask extends BillingTask {
        private final String productType;
        private final PurchaseCallback listener;
        public QueryPurchasesTask(String tag, PurchaseCallback<List<Purchase>> listener, String productType) {
            super(tag);
            this.productType = productType;
            this.listener = listener;
        }
        public void run() {
            // queryPurchases answers synchronously; a missing client yields a null result, which
            // fails with 10004 and is not retried.
            Purchase.PurchasesResult result = billingClient == null ? null : billingClient.queryPurchases(productType);
            onQueryPurchasesFinished(context, this, result, listener);
        }
    }

    public void querySubsPurchases(Context context, final PurchaseCallback<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.SUBS, listener);
    }

    public void queryInAppPurchases(Context context, final PurchaseCallback<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.INAPP, listener);

    }

    private void queryPurchases(Context context, final String productType, final PurchaseCallback<List<Purchase>> listener) {
        LogHelper.i(TAG, context, productType, listener);

        if (context != null) {
            this.context = context.getApplicationContext();
        }
        executeServiceRequest(context, new QueryPurchasesTask(QUERY_PURCHASE_TASK_TAG, listener, productType));
    }

    /**
     * A transient code reruns the task; other failures give 10004 with "[code]:message"; success
     * always delivers a list.
     */
    private void onQueryPurchasesFinished(Context context, final BillingTask task, final Purchase.PurchasesResult result, final PurchaseCallback<List<Purchase>> listener) {
        LogHelper.i(TAG, "onQueryPurchasesFinished result=" + StringUtils.toJson(result));
        if (result == null || result.getBillingResult() == null){
            LogHelper.e(TAG, "onQueryPurchasesFinished result is null!");
            listener.onFailure(10004, getErrorString("r1_gp_query_exception"));
        } else {
            LogHelper.d(TAG, "Query Purchases Finished Response code:" + result.getBillingResult().getResponseCode());
            LogHelper.d(TAG, "Query Purchases Finished Response msg:" + result.getBillingResult().getDebugMessage());
            LogHelper.d(TAG, "Query Purchases Finished purchases:" + StringUtils.toJson(result.getPurchasesList()));

            if (retryOnTransientError(task, result.getBillingResult())) {
                return;
            }
            else if (!isResultOk(result.getBillingResult())) {
                String errorStr;
                if (StringUtils.isNotEmpty(result.getBillingResult().getDebugMessage())) {
                    errorStr = result.getBillingResult().getDebugMessage();
                } else {
                    errorStr = BillingError.getMessageByResponseCode(result.getBillingResult().getResponseCode());
                }

                errorStr = "[" + result.getBillingResult().getResponseCode() + "]:" + errorStr;
                LogHelper.w(TAG, "onQueryPurchasesFinished failed!!!" + "msg=" + errorStr);
                listener.onFailure(10004,errorStr);
            }
            else {
                LogHelper.d(TAG, "Query purchases was successful.");

                List<Purchase> purchaseDataList = result.getPurchasesList();
                LogHelper.d(TAG, "query purchases finished unConsume purchaseDataList:" + StringUtils.toJson(purchaseDataList));

                // Null and empty lists both become a new empty list, so the listener receives a
                // list on every success.
                if (purchaseDataList != null && purchaseDataList.size() > 0 ){
                    listener.onSuccess(purchaseDataList);
                } else {
                    listener.onSuccess(new ArrayList<Purchase>());
                }
            }
        }
    }

    //--------------------------------------------------- subs support ---------------------------------------------------

    /**
     * 获取当前是否支持订阅
     * @param context
     * @param listener
     */
    public void querySubsSupport(final Context context, final PurchaseCallback<Integer> listener) {
        // The answer arrives as onSuccess(1) or onSuccess(0); this path never calls onFailure.
        if (context!=null) {
            this.context = context.getApplicationContext();
        }
        executeServiceRequest(context, new SubsSupportTask(SUBS_SUPPORT_TAG, listener));
    }

    private class SubsSupportTask extends BillingTask {
        private final PurchaseCallback listener;
        private SubsSupportTask(String tag, PurchaseCallback<Integer> listener) {
            super(tag);
            this.listener = listener;
        }
        @Override
        public void run() {
            // A missing client gives a null result, which is not retried and counts as unsupported
            // (0).
            BillingResult billingResult = billingClient == null
                    ? null : billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            // Timeouts, disconnects and internal errors rerun the check within their limits; once
            // the budget is spent they also yield 0.
            if (retryOnTransientError(this, billingResult)) {
                return;
            }
            // 1 means subscriptions are supported
            listener.onSuccess(isResultOk(billingResult) ? 1 : 0);
        }
    }

    //--------------------------------------------------- query product list ---------------------------------------------------

    public void queryProductList(final Context context,
                                 final String productType,
                                 final List<String> productIds,
                                 final PurchaseCallback<List<SkuDetails>> listener) {
        if (context!=null) {
            this.context = context.getApplicationContext();
        }
        executeServiceRequest(context, new QueryProductListTask(QUERY_PRODUCTLIST_TAG, productIds, productType, listener));
    }

    private class QueryProductListTask extends BillingTask {
        private List<String> productIds;
        private String productType;
        private final PurchaseCallback listener;
        private QueryProductListTask(String tag, List<String> productIds, String productType, PurchaseCallback<List<SkuDetails>> listener) {
            super(tag);
            this.productIds = productIds;
            this.productType = productType;
            this.listener = listener;
        }
        @Override
        public void run() {
            // reportDisconnect true routes a missing client through handleSkuDetailsResult, so it
            // is retried like a transient error before failing with 10004.
            queryInventory(this, true, productIds, productType, listener);
        }
    }

    //--------------------------------------------------- consume ---------------------------------------------------

    private class ConsumeSingleTask extends BillingTask {
        private final PurchaseCallback listener;
        private Purchase consumeItem;
        private ConsumeSingleTask(String tag, Purchase purchase, PurchaseCallback<Purchase> listener) {
            super(tag);
            this.consumeItem = purchase;
            this.listener = listener;
        }
        @Override
        public void run() {
            // Consumes one purchase by its token; the response goes to the single-purchase
            // onConsumeFinished, which reruns this task on transient codes.
            billingClient.consumeAsync(ConsumeParams.newBuilder()
                    .setPurchaseToken(consumeItem.getPurchaseToken())
                    .build(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    onConsumeFinished(billingResult,ConsumeSingleTask.this,consumeItem,listener);
                }
            });
        }
    }


    private class ConsumeTask extends BillingTask {
        /**
         * One item of a batch: it shares the failure map, success list and result map with the
         * other items of the same consumePurchases call, and only the task built for the last
         * index reports.
         */
        private final PurchaseCallback listener;
        private Purchase item;
        private boolean isLast;
        private HashMap<Purchase, BillingError> failMap;
        private HashMap<String, Object> resultMap;
        private ArrayList<Purchase> succList;
        public ConsumeTask(String tag, Purchase purchase ,
                           HashMap<Purchase, BillingError> failMap,
                           ArrayList<Purchase> succList,
                           HashMap<String, Object> resultMap,
                           boolean isLast, PurchaseCallback<Map<String, Object>> listener) {
            super(tag);
            this.item = purchase;
            this.failMap = failMap;
            this.resultMap = resultMap;
            this.succList = succList;
            this.isLast = isLast;
            this.listener = listener;
        }
        public void run() {
            billingClient.consumeAsync(ConsumeParams.newBuilder()
                    .setPurchaseToken(item.getPurchaseToken())
                    .build(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    onConsumeFinished(billingResult, ConsumeTask.this, item, failMap, succList, resultMap, isLast, listener);
                }
            });
        }
    }

    /**
     * Records a batch item in one collection once its final, non-retried response arrives; a retry
     * reruns the same task with the same collections, so the item is recorded only after the retry
     * answers. The listener gets the result map, under consume_fail_map and consume_succ_list,
     * when the last item's response is handled.
     */
    final void onConsumeFinished(final BillingResult billingResult,
                                 final BillingTask task,
                                 final Purchase item,
                                 final HashMap<Purchase, BillingError> failmap,
                                 final ArrayList<Purchase>  succList,
                                 final HashMap<String, Object> resultMap,
                                 final boolean isLast,
                                 final PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.i(TAG, billingResult, item, failmap, succList, resultMap, isLast, listener);
        // A null purchase or result fails the whole call with 10006; the item goes into neither
        // collection, and if it was last, no result map is sent.
        if (item == null || billingResult == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            listener.onFailure(10006, getErrorString("r1_gp_consume_exception"));
            return;
        }
        if (retryOnTransientError(task, billingResult)) {
            return;
        } else {
            if (isResultOk(billingResult)) {
                succList.add(item);
            } else {
                // The failure keeps the BillingError mapped from the response code, keyed by the
                // Purchase object itself.
                failmap.put(item, BillingError.fromResponseCode(billingResult.getResponseCode()));
            }
            if (isLast) {
                resultMap.put("consume_fail_map", failmap);
                resultMap.put("consume_succ_list", succList);
                listener.onSuccess(resultMap);
            }
        }
    }

    /**
     * Starts one consume per purchase in list order, marking only the last index; purchases must
     * be non-null, and an empty list starts nothing, so the listener is never called.
     */
    public void consumePurchases(Context context, List<Purchase> purchases, PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.i(TAG, context, purchases, listener);

        if (context != null) {
            this.context = context.getApplicationContext();
        }
        HashMap<Purchase, BillingError> failmap = new HashMap<>();
        ArrayList<Purchase>  succList = new ArrayList<>();
        HashMap<String, Object> resultMap = new HashMap<>();
        for (int i=0; i < purchases.size();i++) {
            consumePurchase(context, purchases.get(i), failmap, succList, resultMap,i == purchases.size()-1, listener);
        }
    }

    private void consumePurchase(Context context, Purchase purchase ,
                                 HashMap<Purchase, BillingError> failmap,
                                 ArrayList<Purchase>  succList,
                                 HashMap<String, Object> resultMap,
                                 boolean isLast,
                                 PurchaseCallback<Map<String, Object>> listener) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toJson(purchase));
        if (purchase == null){
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeFinished(null, null, null, failmap, succList, resultMap, isLast, listener);
            return;
        }
        executeServiceRequest(context, new ConsumeTask(CONSUME_TASK_TAG, purchase, failmap, succList, resultMap, isLast, listener));
    }

    /**
     * 补单接口，当前sku是单个的.
     * @param context
     * @param purchase
     * @param listener
     */
    public void consumePurchase(Context context, Purchase purchase, PurchaseCallback<Purchase> listener) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.toJson(purchase));
        // A null purchase fails with PURCHASE_ERROR's code and message before any context is
        // stored.
        if (purchase == null){
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeFinished(null, null, null, listener);
            return;
        }

        if (context != null) {
            this.context = context.getApplicationContext();
        }
        executeServiceRequest(context, new ConsumeSingleTask(CONSUME_TASK_TAG, purchase, listener));
    }

    /**
     * Single-item counterpart: transient codes rerun the task, OK returns the consumed purchase,
     * and any other code fails with the code and message of the BillingError mapped from the
     * response.
     */
    private void onConsumeFinished(final BillingResult billingResult, final BillingTask task, final Purchase item, final PurchaseCallback<Purchase> listener) {
        LogHelper.i(TAG, billingResult, item, listener);
        if (item == null || billingResult == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            BillingError error = BillingErrors.PURCHASE_ERROR;
            listener.onFailure(error.getCode(), error.getMessage());
            return;
        }

        if (retryOnTransientError(task, billingResult)) {
            return;
        } else {
            if (isResultOk(billingResult)) {
                listener.onSuccess(item);
            } else {
                BillingError err = BillingError.fromResponseCode(billingResult.getResponseCode());
                listener.onFailure(err.getCode(), err.getMessage());
            }
        }
    }

    //--------------------------------------------------- other ---------------------------------------------------

    /**
     * verify the purchase
     * @param signedData
     * @param signature
     * @return
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // no public key configured: local verification is skipped
        if (StringUtils.isEmpty(publicKey)) {
            return true;
        } else {
            // An IOException from SignatureVerifier counts as a failed check, so handlePurchase
            // reports the purchase as badly signed with 10005.
            try {
                return SignatureVerifier.verifyPurchase(publicKey, signedData, signature);
            } catch (IOException e) {
                e.printStackTrace();
                LogHelper.e(TAG,"Got an exception trying to validate a purchase: " + e);
                return false;
            }
        }
    }

    /**
     * clear some variables.
     */
    public void destroy() {
        // Afterwards, purchase updates are dropped because listener is null, a later request with
        // a context builds a new client, and only startSetup sets publicKey again.
        LogHelper.d(TAG, "Destroying the manager.");

        // Reset the retry counters so that if this instance is re-initialized in
        // the future, we retry from a pristine state.
        retryCounts.clear();
        currentTask = null;
        // The connection is invalidated before endConnection, so a late setup callback from it
        // runs no task.
        endCurrentConnection();
        publicKey = "";
        skuDetails = null;
        listener = null;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        context = null;

    }

    private String getErrorString(String resId) {
        // Looks up a string resource by name through ResourceUtils; a null or empty name, a
        // missing context or a lookup exception all fall back to the fixed generic message.
        if (TextUtils.isEmpty(resId) || context == null) {
            return "Error during purchase";
        } else {
            try {
                return ResourceUtils.getString(context, resId);
            } catch (Exception e) {
                LogHelper.exception(TAG, e);
                e.printStackTrace();
                return "Error during purchase";
            }
        }
    }

    @Deprecated
    private boolean isSubscriptionsSupported() {
        // Builds a client from the stored context if none exists, but does not connect it, and
        // checks the feature on it directly.
        if (billingClient == null) {
            if (context==null) {
                return false;
            }
            billingClient =
                    BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        }
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(TAG, "areSubscriptionsSupported() got an error response: "
                    + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    //--------------------------------------------------- execute ---------------------------------------------------

    // Billing client state code
    /** An exception was thrown from an API call. */
    private static final int INTERNAL_ERROR_CODE = -101;

    /**
     * INTERNAL_ERROR_CODE is a local code, not a library response, used to report a missing
     * client; isRetryableError treats it as transient under the default limit.
     */
    private static final BillingResult INTERNAL_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(INTERNAL_ERROR_CODE).setDebugMessage("An internal error occurred.").build();

    private static final int DISCONNECTED_CODE = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
    private static final BillingResult DISCONNECTED_RESULT = BillingResult.newBuilder()
            .setResponseCode(DISCONNECTED_CODE).setDebugMessage("Service connection is disconnected.").build();

    /**
     * Limit for retryable codes without an entry in RETRY_LIMITS, which here is only
     * INTERNAL_ERROR_CODE.
     */
    private static final int DEFAULT_RETRY_LIMIT = 1;

    /** Retry limits for specific responses/errors. */
    private static final SparseIntArray RETRY_LIMITS = new SparseIntArray();
    static {
        // A disconnected service is retried twice, a timeout once.
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, 2);
        // Example for SERVICE_DISCONNECTED: the first failure finds no count and retries (count
        // 1), the second finds 1 < 2 and retries (count 2), the third finds 2 < 2 false and is
        // reported.
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 1);
    }


    /**
     * Last task passed to executeServiceRequest or startServiceConnection; onPurchasesUpdated
     * reads it to decide whether a launch retry applies.
     */
    private BillingTask currentTask = null;
    // This allows for optional retries on failures, for most billing methods. The most obvious case
    // is when the service get disconnected (most often on first launch).
    private final Map<Pair<String, Integer>, Integer> retryCounts = new HashMap<>();

    /**
     * Only the local internal error, timeout and disconnect codes are transient; every other code,
     * and null, is final.
     */
    private boolean isRetryableError(@Nullable BillingResult result) {
        if (result == null) {
            return false;
        }
        int responseCode = result.getResponseCode();
        return responseCode == INTERNAL_ERROR_CODE
                || responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                || responseCode == DISCONNECTED_CODE;
    }

    /**
     * android.util.Pair compares both members with equals, so a new Pair finds the counter stored
     * earlier for the same tag and code.
     */
    private void incrementRetryCount(String taskTag, int responseCode) {
        Pair<String, Integer> retryKey = new Pair<>(taskTag, responseCode);
        if (!retryCounts.containsKey(retryKey)) {
            retryCounts.put(retryKey, 1);
        } else {
            int count = retryCounts.get(retryKey);
            retryCounts.put(retryKey, count + 1);
        }
    }

    /**
     * Retries while the count for this tag and code is missing or below its limit. Counts are
     * cleared only by destroy, so the budget is shared by every run of tasks with the same tag for
     * the manager's life.
     */
    private boolean shouldRetry(@Nullable BillingResult result, String taskTag) {
        if (result == null) {
            return false;
        }
        Pair<String, Integer> retryKey = new Pair<>(taskTag, result.getResponseCode());
        return isRetryableError(result) &&
                (!retryCounts.containsKey(retryKey) ||
                        retryCounts.get(retryKey) < RETRY_LIMITS.get(result.getResponseCode(), DEFAULT_RETRY_LIMIT));
    }

    /**
     * The count is raised before the task is resubmitted, through the context field rather than
     * the caller's; true tells the caller to stop handling this result.
     */
    private boolean retryOnTransientError(final BillingTask task, final BillingResult result) {
        if (task != null && shouldRetry(result, task.getTag())) {
            incrementRetryCount(task.getTag(), result.getResponseCode());
            LogHelper.w(TAG, "[" + task.getTag() + "]" + " meet " + result.getDebugMessage() + " error! " + ", retry 1 time.");
            executeServiceRequest(context, task);
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * 执行service请求命令，如果service已经连接成功了且可用，则直接执行命令。
     * 如果没有连接或是不可用，则初始化client并调用可执行一个命令
     *
     * @param context
     * @param task
     */
    private void executeServiceRequest(Context context, BillingTask task) {
        // currentTask is set even when the task runs at once; the direct path needs all three of a
        // client, isReady and this manager's connection flag.
        LogHelper.i(TAG,
                "executeServiceRequest context" + " = " + context
                        + " isServiceConnected" + " = " + isServiceConnected()
                        + " billingClient.isReady" + " = " + (billingClient == null ? "false" : billingClient.isReady())
        );

        LogHelper.i(TAG,
                "executeServiceRequest runnable" + " = " + (task == null ? "NULL" :task.getTag())
        );

        currentTask = task;
        if (billingClient == null || !billingClient.isReady() || !isServiceConnected()) {
            // If billing service was disconnected, we try to reconnect.
            if (billingClient == null && context != null) {
                // A client is built only when none exists and a context was given; with a null
                // context, startServiceConnection runs the task directly against the null client.
                billingClient = BillingClient.newBuilder(context)
                                 .enablePendingPurchases()
                                 .setListener(this)
                                 .build();
            }

            startServiceConnection(task);
        } else {
            // now we can run the task
            task.run();
        }
    }

}
