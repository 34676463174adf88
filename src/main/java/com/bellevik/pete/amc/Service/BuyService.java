/*
 * Sells one Google Play subscription, records what was bought in the "MyData" preferences, and
 * posts each billing step to a remote server through a Volley queue. The expected order is:
 * construct with an activity, call buyInit to connect, and let its product query fill
 * skuDetails_subs01, which gotoBuy needs before it can launch the purchase flow. Results come back
 * to onPurchasesUpdated and go through handlePurchase to setBuyData and buyStatusReGen;
 * unacknowledged purchases are then acknowledged, and BuyFragment is swapped into the main
 * content. checkHasPurchasesSubsAndRedirectPage builds its own client, looks for an existing
 * subscription and opens one of two activities. The activity, tmpBuyItem and canBuy are static, so
 * all instances share them until sDispose clears them.
 */
package com.bellevik.pete.amc.Service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bellevik.pete.amc.BookContentActivity;
import com.bellevik.pete.amc.BookContentScriptionsActivity;
import com.bellevik.pete.amc.BuyFragment;
import com.bellevik.pete.amc.R;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.common.collect.ImmutableList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyService implements PurchasesUpdatedListener{
    public static final String Item_amcName_adsClearn = "adsClearn";
    public static final String Item_googleKey_adsClearn = "amc.adsclearn";
    /**
     * Last item passed to gotoBuy, copied into the buyItem field of every server report; the
     * one-argument constructor and sDispose reset it.
     */
    public static String tmpBuyItem = "";

    public static String Item_amcName_amcVip = "amcVip";
    public static String Item_googleKey_amcVip = "amc.amcvip";

    public static String Item_googleKey_Subs01 = "amc.subs01";
    /**
     * Filled only when buyQueryProduct's asynchronous response lists the subscription key; gotoBuy
     * reads it, so that response must arrive before any purchase is launched.
     */
    ProductDetails skuDetails_subs01;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static final String TAG = "xxx BuyService";

    //  google bill
    private BillingClient billingClient;
    /**
     * Set to true when billing setup answers OK and cleared by sDispose; nothing in this class
     * reads it.
     */
    public static boolean canBuy;

    /**
     * Static and shared by every instance, so the most recent constructor call decides which
     * activity all callbacks, toasts and fragment swaps use.
     */
    static Activity activity;


    /**
     * Runs after handlePurchase acknowledges a purchase: it reports the result code as step 6 and
     * then reloads BuyFragment whatever that code was. commitAllowingStateLoss lets the swap go
     * through even if the activity has already saved its state by the time this asynchronous
     * callback fires. The cast requires the stored activity to be a FragmentActivity.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            String dataStr = "6.acknowledgePurchase=" + responseCode;
            sendBuyInformationToServer(dataStr);

            FragmentTransaction fragmentTransaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_main,new BuyFragment()).commitAllowingStateLoss();
        }
    };


    // ========== [Basic] ==========

    String now = "";

    /**
     * Sets only the activity and preferences; requestQueuePost stays unset, so any path that
     * reports to the server needs an instance built by the one-argument constructor.
     */
    public BuyService(String now, Activity activity_) {
        activity = activity_;
        sharedPreferences = activity_.getSharedPreferences("MyData", Context.MODE_PRIVATE);
    }

    /**
     * Clears tmpBuyItem left over from an earlier purchase, then builds the POST queue from the
     * application context so that the queue keeps no reference to the activity.
     */
    public BuyService(Activity activity_) {
        tmpBuyItem = "";
        activity = activity_;
        /**
         * 取得 sharedPreferences
         */
        sharedPreferences = activity_.getSharedPreferences("MyData", Context.MODE_PRIVATE);

        /**
         * 1 名稱: Android预设的RequestQueue
         * 2 解释: 1 网路请求写入到RequestQueue的Queue内  2 默认最大并发数 Runtime.getRuntime().availableProcessors() * 2
         * 3 储存着进行中的请求 4 用来执行HTTP request的调度器  5 用来分派response传回的资料的调度器
         * */
        requestQueuePost = Volley.newRequestQueue(activity.getApplicationContext());
    }

    /**
     * Builds the client with this object as the purchase listener, so every purchase result lands
     * in onPurchasesUpdated. startConnection returns at once; the product query only starts inside
     * the setup callback, once the connection is ready. A disconnect is only reported, and no
     * reconnect is attempted.
     */
    public void buyInit()
    {
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        /**
         * 1 开启与Google Play 的联机
         * 2 需要实作 BillingClientStateListener 介面，让 Google Play 回传 onBillingSetupFinished 是否联机成功，然后 handle onBillingServiceDisconnected 是否需要重新联机
         * */
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The numeric prefixes order the server log: 1 setup, 2 product query, 4 purchase
                // result, 6 acknowledge or consume.
                String dataStr = "1.初始化購買物件=" + billingResult.getResponseCode();
                sendBuyInformationToServer(dataStr);
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    canBuy = true;
                    // The BillingClient is ready. You can query purchases here. 實際 query
                    buyQueryProduct();

                }
            }
            public void onBillingServiceDisconnected() {

                String dataStr = "1.初始化購買物件失敗=onCreate Disconnected";
                sendBuyInformationToServer(dataStr);

            }
        });
    }

    /**
     * Asks Play for details of the single subscription key as a SUBS product. The listener runs
     * later on the billing callback, and only the matching subscription entry is kept for gotoBuy.
     */
    public void buyQueryProduct() {
        /**
         * 実作 ProductDetailsResponseListener 介面中的 onProductDetailsResponse 方法來接收來自 queryProductDetailsAsync 方法的響應。 取得 ProductDetails 物件清單中的產品識別碼
         * */
        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                String dataStr = "2.取得產品=" + billingResult.getResponseCode();
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    for (ProductDetails productDetails : productDetailsList) {

                        String sku = productDetails.getProductId();

                        // Only the subscription branch stores anything; the other known ids fall
                        // through to the reporting lines with no effect.
                        if ("android.test.purchased".equals(sku) || "android.test.canceled".equals(sku)) {
                        } else if ("amc.adsclearn".equals(sku)) {
                        } else if (sku.startsWith(Item_googleKey_amcVip)) {
                        } else if (sku.startsWith(Item_googleKey_Subs01)) {
                            skuDetails_subs01 = productDetails;
                        }
                        // dataStr keeps growing across the loop, and each pass sends the whole
                        // string so far; with two products, the second report repeats the first id
                        // and then adds the second.
                        dataStr = dataStr + "|productId=" + sku;
                        sendBuyInformationToServer(dataStr);
                    }
                }
            }
        };

        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        skuList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(Item_googleKey_Subs01)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }


    /**
     * Records buyItem for the reports, but every value leads to the same path: the purchase flow
     * for skuDetails_subs01 using its first subscription offer. This requires the product query to
     * have filled skuDetails_subs01 and returned at least one offer. The outcome is delivered to
     * onPurchasesUpdated; the BillingResult returned by launchBillingFlow is not read here.
     */
    public void gotoBuy(String buyItem) {
        if (activity == null)
        {
            Toast.makeText(activity,"畫面異常 請洽管理人員",Toast.LENGTH_SHORT).show();
            return;
        }

        tmpBuyItem = buyItem;


        //  adsClearn(Item_amcName, Item_googleKey)
        if (tmpBuyItem.equals(Item_amcName_adsClearn)
                || tmpBuyItem.equals(Item_amcName_amcVip)
                || tmpBuyItem.equals(Item_googleKey_Subs01)
                || tmpBuyItem.equals("android.test.purchased")
                || tmpBuyItem.equals("android.test.canceled"))
        {
            // 目前所有品項皆走訂閱流程
        }

        // Index 0 picks the first offer Play lists for the subscription; any other offers are not
        // offered to the user.
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(skuDetails_subs01)
                                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(skuDetails_subs01.getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);



    }



    // 監聽購買訊息
    /**
     * 在 onPurchasesUpdated 中取得交易的結果
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        // Builds and sends the report before checking the code, so every outcome, including a null
        // purchase list (sent as "null"), reaches the server.
        String dataStr = "4.購買結果="+ billingResult.getResponseCode() +
                "|purchases=" + (purchases == null ? "null" : purchases.size()) +
                "|DebugMessage=" + billingResult.getDebugMessage();
        sendBuyInformationToServer(dataStr);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            // The try surrounds the whole loop, so an exception in one purchase skips any later
            // purchases in the list and is reported as a step-4 exception instead of escaping into
            // the billing callback.
            try {


                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
            catch (Exception e)
            {
                String dataStr2 = "4.購買結果 exception=" + e.getMessage();
                sendBuyInformationToServer(dataStr2);

            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            // Cancellation gets its own report and leaves stored state unchanged.
            sendBuyInformationToServer("4.購買結果(使用者取消)");
        }
        else
        {
            sendBuyInformationToServer("4.購買結果(錯誤)" + billingResult.getDebugMessage());
        }
    }

    /**
     * Only PURCHASED grants anything. setBuyData runs before the acknowledgement and also for
     * purchases that were already acknowledged, so the entitlement is written again each time such
     * a purchase comes through. Acknowledgement is requested only when it is still missing, and
     * its listener then reloads BuyFragment. Purchases in any other state are left alone.
     */
    void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            setBuyData(purchase);

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener);

            }
        }
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // 待處理中的購買，目前不做處理
        }
    }


    //  消耗未確認的訂單
    public void consumeAsync(String purchaseToken)
    {
        // The report goes out even when there is no client; the early return covers the case where
        // neither buyInit nor checkHasPurchasesSubsAndRedirectPage has built one.
        sendBuyInformationToServer("6.consumeAsync=");
        if (billingClient == null)
            return;

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // The listener runs asynchronously after Play finishes the consume call.
        ConsumeResponseListener listener = new MyConsumeResponseListener();
        billingClient.consumeAsync(consumeParams, listener);
    }
    /**
     * Reports every consume result and reloads BuyFragment only on success.
     */
    private class MyConsumeResponseListener implements ConsumeResponseListener {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // Handle the success of the consume operation.

            String dataStr = "MyConsumeResponseListener  =" + billingResult.getResponseCode();
            sendBuyInformationToServer(dataStr);

            // 0 is BillingResponseCode.OK.
            if (billingResult.getResponseCode() == 0)
            {


                FragmentTransaction fragmentTransaction = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_main,new BuyFragment()).commitAllowingStateLoss();
            }


        }
    }


    // ====================================
    //
    //  Server side
    //
    // ====================================


    /**
     * 宣告 JsonObjectRequest
     */
    RequestQueue requestQueuePost;
    RequestQueue requestQueueGet;

    /**
     * Overwritten by every send method, so it holds only the most recently built request; requests
     * built earlier are still in the queue.
     */
    JsonObjectRequest jsonObjectRequestPost;
    JsonObjectRequest jsonObjectRequestGet;




    /**
     * Progress report: status is always "N", orderId is the now field, and buyItem gets a "(msg)"
     * suffix, which sets these reports apart from the purchase record sent by the three-argument
     * overload. A missing email falls back to "(no)". A JSONException is only logged, and the
     * request is still sent with whatever fields were already added.
     */
    private void sendBuyInformationToServer(String dataStr) {

        JSONObject parsParam = new JSONObject();

        try {
            parsParam.put("status", "N");
            parsParam.put("orderId", now);
            parsParam.put("comefrom", "APP(Android)");
            parsParam.put("buyItem", tmpBuyItem + "(msg)");
            parsParam.put("email", sharedPreferences.getString("email","(no)"));
            parsParam.put("dataStr", dataStr);
        } catch (JSONException popoJSONException) {
            Log.d("popoJSONException", "" + popoJSONException);
        }


        // The reply is only logged; errors are logged and not retried, so a failed report is lost
        // and the billing flow goes on either way.
        jsonObjectRequestPost = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.shop-server.example/Buy/buy",
                parsParam,
                new Response.Listener<JSONObject>() {
                    /**
                     * 成功返回訊息
                     */
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("popore", "" + response);                    //回傳JSON格式結果
                        try {
                            // get throws a JSONException when the reply has no status key; the
                            // catch below logs it.
                            if (response.get("status").toString().equals("OK")) {
                                Log.d("xxx ToServer", "" + response.get("status").toString());
                            }
                        } catch (Exception e) {
                            Log.d("xxx ToServer", "" + e);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("xxx popoVolleyError", "" + error);
            }
        });



        /**
         * 把 jsonObjectRequest 放進  requestQueue  1 依據FIFO 原則進行調度 2 進行 dispatch 網路請求所需的執行緒調度器
         */
        requestQueuePost.add(jsonObjectRequestPost);



    }






    /**
     * Sends three things in order: a full dump of the purchase as a progress report, a success
     * record keyed by the order id, and then the stored entitlement. The product ids are joined
     * with no separator, so a purchase of just the subscription key passes that key unchanged,
     * while a purchase listing two ids would produce a joined string that matches none of
     * buyStatusReGen's cases.
     */
    private void setBuyData(Purchase purchase)
    {




        String dataStr ="|getProducts=" + purchase.getProducts() +
                "|getPurchaseToken=" + purchase.getPurchaseToken() +
                "|toString=" + purchase.toString() +
                "|getPurchaseState=" + purchase.getPurchaseState() +
                "|getDeveloperPayload=" + purchase.getDeveloperPayload() +
                "|getPurchaseToken=" + purchase.getPurchaseToken() +
                "|getOrderId=" + purchase.getOrderId() +
                "|getOriginalJson=" + purchase.getOriginalJson() +
                "|getOriginalJson=" + purchase.getOriginalJson() +
                "|getSignature=" + purchase.getSignature() +
                "|getAccountIdentifiers=" + purchase.getAccountIdentifiers() +
                "|getPurchaseTime=" + purchase.getPurchaseTime() +
                "|getQuantity=" + purchase.getQuantity() +
                "|isAcknowledged=" + purchase.isAcknowledged() +
                "|isAutoRenewing=" + purchase.isAutoRenewing();
        sendBuyInformationToServer(dataStr);

        sendBuyInformationToServer(true, purchase.getOrderId(), purchase.toString());

        String buyItem = "";
        for (String item : purchase.getProducts())
        {
            buyItem = buyItem + item;
        }
        buyStatusReGen(buyItem);

        // Shown after the preferences are written, on the activity stored in the static field.
        Toast.makeText(activity,"購買成功",Toast.LENGTH_SHORT).show();

    }


    /**
     * Purchase record: status is "Y" or "N" from isSuccess, and buyItem is tmpBuyItem without the
     * "(msg)" suffix used by progress reports.
     */
    private void sendBuyInformationToServer(boolean isSuccess, String orderId, String dataStr) {

        JSONObject parsParam = new JSONObject();

        try {
            parsParam.put("status", isSuccess ? "Y" : "N");
            parsParam.put("orderId", orderId);
            parsParam.put("comefrom", "APP(Android)");
            parsParam.put("buyItem", tmpBuyItem);
            parsParam.put("email", sharedPreferences.getString("email","(no)"));
            parsParam.put("dataStr", dataStr);
        } catch (JSONException popoJSONException) {
            Log.d("popoJSONException", "" + popoJSONException);
        }


        jsonObjectRequestPost = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.shop-server.example/Buy/buy",
                parsParam,
                new Response.Listener<JSONObject>() {
                    /**
                     * 成功返回訊息
                     */
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("popore", "" + response);                    //回傳JSON格式結果
                        try {
                            if (response.get("status").toString().equals("OK")) {
                                Log.d("xxx ToServer", "" + response.get("status").toString());
                            }
                        } catch (Exception e) {
                            Log.d("xxx ToServer", "" + e);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("xxx popoVolleyError", "" + error);
            }
        });



        /**
         * 把 jsonObjectRequest 放進  requestQueue  1 依據FIFO 原則進行調度 2 進行 dispatch 網路請求所需的執行緒調度器
         */
        requestQueuePost.add(jsonObjectRequestPost);



    }

    /**
     * Used only when an existing subscription is found. It posts to a separate endpoint, always
     * sends status "Y", and fixes buyItem to the subscription key, whatever the purchase contains.
     */
    private void sendBuyInformationToServer_queryPurchases(String orderId, String dataStr) {

        JSONObject parsParam = new JSONObject();

        try {
            parsParam.put("status", "Y");
            parsParam.put("orderId", orderId);
            parsParam.put("comefrom", "APP(Android)");
            parsParam.put("buyItem", "amc.subs01");
            parsParam.put("email", sharedPreferences.getString("email","(no)"));
            parsParam.put("dataStr", dataStr);
        } catch (JSONException popoJSONException) {
            Log.d("popoJSONException", "" + popoJSONException);
        }


        jsonObjectRequestPost = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.shop-server.example/Buy/QueryPurchasesResponse",
                parsParam,
                new Response.Listener<JSONObject>() {
                    /**
                     * 成功返回訊息
                     */
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("popore", "" + response);                    //回傳JSON格式結果
                        try {
                            if (response.get("status").toString().equals("OK")) {
                                Log.d("xxx ToServer", "" + response.get("status").toString());
                            }
                        } catch (Exception e) {
                            Log.d("xxx ToServer", "" + e);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("xxx popoVolleyError", "" + error);
            }
        });



        /**
         * 把 jsonObjectRequest 放進  requestQueue  1 依據FIFO 原則進行調度 2 進行 dispatch 網路請求所需的執行緒調度器
         */
        requestQueuePost.add(jsonObjectRequestPost);



    }


    /**
     * Clears only the static state; any instance's billingClient and request queue stay as they
     * are.
     */
    public static void sDispose() {
        if (activity != null)
            activity = null;
        canBuy = false;
        tmpBuyItem = "";
    }


    /**
     * Reads the "buyItems" JSON array from preferences, adds one entry for a recognised product
     * id, sets that product's flags and writes everything back. An id that matches no case still
     * rewrites the unchanged array.
     */
    public  void buyStatusReGen(String buyItem) {
        String buyItems = "";
        try {


            // Uses the editor field, so the pending edits are those of this call only.
            buyItems = sharedPreferences.getString("buyItems","");

            //  update for editor
            editor = sharedPreferences.edit();

            // A missing key reads as an empty string, which is turned into "[]" so the JSONArray
            // parse below succeeds.
            if (buyItems.equals("")) {
                buyItems = "[]";
            }


            // Holds whatever product id was passed in, not only the ad-removal key.
            String BUY_adsClearn = buyItem;
            JSONArray buyItemsJsonArray = new JSONArray(buyItems);


            JSONObject buyItemsJsonObject = new JSONObject();
            // The ad-removal flag is set with no end date, so it never expires on its own.
            if (Item_googleKey_adsClearn.equals(BUY_adsClearn)) {
                editor.putString("buy_adsClearn", "Y");
                buyItemsJsonObject.put("title", "60元/永久無廣告");
                buyItemsJsonArray.put(buyItemsJsonObject);
            } else if (Item_googleKey_amcVip.equals(BUY_adsClearn)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                //  today
                Date today = new Date();

                //  set end date
                long setDays = (long) 1000 * 60 * 60 * 24 * 365;
                // setDays is 1000*60*60*24*365 = 31,536,000,000 ms, which is larger than the int
                // maximum of 2,147,483,647; the leading (long) cast makes the whole product long
                // so it does not overflow. The end date is exactly 365 days later, so across a
                // leap day it lands one calendar day short of a year.
                Date endDate = new Date(today.getTime() + setDays);

                editor.putString("buy_amcVip", "Y");
                editor.putString("buy_vipTimeStart", simpleDateFormat.format(today));
                editor.putString("buy_vipTimeEnd", simpleDateFormat.format(endDate));
                buyItemsJsonObject.put("title", "一年180元/\n期限：" + simpleDateFormat.format(today) + " ~ " + simpleDateFormat.format(endDate));
                buyItemsJsonObject.put("s", simpleDateFormat.format(today));
                buyItemsJsonObject.put("e", simpleDateFormat.format(endDate));
                buyItemsJsonArray.put(buyItemsJsonObject);
            } else if (Item_googleKey_Subs01.equals(BUY_adsClearn)) {
                // Uses the yyyy/MM/dd pattern because MemberService.checkHasSubscriptions reads
                // buy_subs01_TimeEnd back with that same date layout.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                //  today
                Date today = new Date();



                Calendar calendar = Calendar.getInstance(); //建立Calendar物件

                // Calendar.add clamps the day to the target month, so adding one month to the 31st
                // of a month followed by a 30-day month gives the 30th.
                calendar.add(Calendar.MONTH, +1); //日期的月份+1

                String endDate = simpleDateFormat.format(calendar.getTime());

                // DateFormat.parse reads from the start of the string and ignores trailing text,
                // so the " 23:59:59" suffix has no effect and endDate_ is the start of the end
                // day.
                Date endDate_ = simpleDateFormat.parse(endDate + " 23:59:59");
                Date today_ = new Date();


                // That start of day is still about a month after the current time, so the check
                // holds in every case and the subscription flags are always written.
                if (endDate_.getTime() > today_.getTime()) {
                    editor.putString("buy_subs01", "Y");
                    editor.putString("buy_subs01_TimeEnd", endDate);
                }


                buyItemsJsonObject.put("title", "訂閱字幕");
                buyItemsJsonObject.put("s", simpleDateFormat.format(today));
                // Formatting endDate_ gives back the same string as endDate.
                buyItemsJsonObject.put("e", simpleDateFormat.format(endDate_));
                buyItemsJsonArray.put(buyItemsJsonObject);
            }

            // Each call appends a new entry, so repeated purchases or repeated lookups add
            // duplicate entries to the array.
            buyItems = buyItemsJsonArray.toString();
            editor.putString("buyItems", buyItems);
            // commit writes synchronously, so the flags are stored before the caller opens the
            // next page.
            editor.commit();   // 購買不會 logout account

        }catch (Exception e) {
            // Any exception from parsing or JSON work lands here before commit, so none of the
            // edits from this call are saved.
            Log.d("xxx AccLoginActivity", e.getMessage());
        }
    }

    // 查詢是否已訂閱
    public void checkHasPurchasesSubsAndRedirectPage(final Bundle bundle) {
        // Replaces any existing billingClient with a new one. Once setup answers OK, it queries
        // SUBS purchases and opens BookContentActivity when one is found, or
        // BookContentScriptionsActivity otherwise, passing the caller's bundle to either one. If
        // setup fails, neither activity is opened.
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        /**
         * 1 开启与Google Play 的联机
         * 2 需要实作 BillingClientStateListener 介面，让 Google Play 回传 onBillingSetupFinished 是否联机成功，然后 handle onBillingServiceDisconnected 是否需要重新联机
         * */
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, List<Purchase> list) {
                            // The loop with break takes the first purchase only; a failed query or
                            // an empty list leaves it null, which leads to the subscription page.
                            Purchase purchase = null;
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                for (Purchase purchase2 : list) {
                                    purchase = purchase2;
                                    break;
                                }
                            }

                            if (purchase != null) {
                                String jsonStr = purchase.toString();

                                String packageNameStr = purchase.getPackageName();
                                String orderId = purchase.getOrderId();

                                sendBuyInformationToServer_queryPurchases(orderId, "QueryPurchasesResponse=" + jsonStr);


                                // Only the first product id is passed on, and that call rewrites
                                // the subscription end date to one month from now.
                                buyStatusReGen(purchase.getProducts().get(0));

                                Intent intent = new Intent(activity,
                                        BookContentActivity.class);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);

                            }
                            else {
                                // 回原頁
                                Intent intent = new Intent(activity, BookContentScriptionsActivity.class);
                                //  帶入 id 與 標題
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }


                        }
                    };

                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            purchasesResponseListener

                    );
                }
            }


            // A disconnect opens no page and does not reconnect.
            public void onBillingServiceDisconnected() {
            }
        });
    }






}
