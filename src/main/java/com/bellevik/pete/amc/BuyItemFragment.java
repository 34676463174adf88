/*
 * Shows a two-row purchase list (an ad cleaner and a VIP item) and leads the user from a row tap
 * to a purchase dialog and then to the billing helper held in BuyService. Taps pass three gates in
 * order: the static BuyService.canBuy flag, the "identification" and "phoneVerification" flags in
 * the "MyData" preferences, and then a per-row check. Row 0 decides from a stored "buy_adsClearn"
 * flag. Row 1 asks the server in a background task and stores the returned title on buyService.
 * Both dialogs' buy buttons go through gotoBuy, which first fetches a status page and calls
 * buyService.gotoBuy only when that page reports "Y". onDestroy releases buyService and closes any
 * open dialog.
 */
package com.bellevik.pete.amc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.bellevik.pete.amc.Service.BuyService;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyItemFragment extends ListFragment {
    private final static String TAG = "xxxxx BuyItemFragment ";
    SharedPreferences sharedPreferences;
    /**
     * Localized UI strings filled in onActivityCreated: language1 and language2 label the rows,
     * language3 is the unsupported-device message, language5 asks for a new login and language6
     * says the item is already owned.
     */
    String language1, language2, language3, language4, language5, language6;
    boolean canBuy = false;
    //購買彈窗用
    AlertDialog alertDialog;
    SharedPreferences.Editor editor;
    Button btnBuy;
    ImageView imageviewBuyClose;
    private String buy_amcVip,buy_adsClearn,emailVerification;

    private BuyItemAdapter buyItemAdapter;
    /**
     * Row order is meaningful: onListItemClick switches on position, so index 0 must stay the ad
     * cleaner and index 1 the VIP item.
     */
    private ArrayList<BuyItemRow> arrayList;

    Button testGetproduct;

    Intent intentMain;

    /**
     * Volley queue and request used by sendBuyInformationToServer; the POST queue is created once
     * in onActivityCreated and reused for every report.
     */
    RequestQueue requestQueueGet;
    JsonObjectRequest jsonObjectRequestGet;
    RequestQueue requestQueuePost;
    JsonObjectRequest jsonObjectRequestPost;
    BuyService buyService;


    @Override
    public void onActivityCreated(Bundle savedInstances) {
        super.onActivityCreated(savedInstances);
        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("language", "0");
        if (language.equals("0")) {
            language1 = "廣告清除器";
            language2 = "空美VIP之友";
            language3 = "您的設備不支援購買功能";
            language4 = "請先登入";
            language5 = "請重新登入";
            language6 = "您已購買不需再購買，請重新登入即可";
        } else {
            language1 = "Ad cleaner";
            language2 = "AMC VIP";
            language3 = "Your device does not support purchasing";
            language4 = "Please login first";
            language5 = "Please login again";
            language6= "You have purchased and no need to buy,Please login again";
        }
        requestQueuePost = Volley.newRequestQueue(getActivity().getApplicationContext());
        buyService=new BuyService(getActivity());
        // buyInit runs before the list is shown, so buyService is ready by the time a row can be
        // tapped and gotoBuy reaches it.
        buyService.buyInit();
        arrayList = new ArrayList<>();
        arrayList.add(new BuyItemRow(language1, BuyItemRow.Category.ONE));
        arrayList.add(new BuyItemRow(language2, BuyItemRow.Category.TWO));
        buyItemAdapter = new BuyItemAdapter(getActivity(), arrayList);
        setListAdapter(buyItemAdapter);
        // A 1-pixel gray divider between the two rows; setDividerHeight must follow setDivider,
        // because setting a drawable resets the height.
        getListView().setDivider(ContextCompat.getDrawable(getActivity(), android.R.color.darker_gray));
        getListView().setDividerHeight(1);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.d(TAG,"canBuy: "+com.bellevik.pete.amc.Service.BuyService.canBuy);

        if (!BuyService.canBuy) {
            Toast.makeText(getContext(), language3, Toast.LENGTH_SHORT).show();
        } else if (!sharedPreferences.getString("identification", "0").equals("1") ||
                !sharedPreferences.getString("phoneVerification", "0").equals("1")) {
            // Both flags must equal "1"; a missing key reads as "0", so a user who has never
            // logged in stops here.
            Toast.makeText(getContext(), "請重新登入", Toast.LENGTH_SHORT).show();
        } else {
            switch (position) {
                case 0:
                    // "Y" means the ad cleaner was already bought; a missing key reads as "" and
                    // opens the purchase dialog.
                    buy_adsClearn = sharedPreferences.getString("buy_adsClearn", "");
                    if ("Y".equals(buy_adsClearn)) {
                        Toast.makeText(getContext(), language6, Toast.LENGTH_SHORT).show();
                        // An owner is sent back to BuyFragment in the main content area instead of
                        // being shown the dialog again.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main, new BuyFragment()).commit();
                    } else {
                        int layout2 = R.layout.activity_buy_adcleaner_pop;
                        sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
                        String language = sharedPreferences.getString("language", "0");
                        if(language.equals("0"))
                            layout2 = R.layout.activity_buy_adcleaner_pop;
                        else
                            layout2 = R.layout.activity_buy_adcleaner_pop_en;

                        // Inflated with no parent because the AlertDialog supplies its own
                        // container through setView.
                        View layout = LayoutInflater.from(getContext()).inflate(layout2, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setView(layout);
                        builder.setCancelable(true);
                        alertDialog = builder.create();
                        alertDialog.show();
                        btnBuy = layout.findViewById(R.id.btn_adclearn_buy);
                        btnBuy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The ad cleaner is bought under the fixed name "adsClearn", while
                                // the VIP item uses a name that comes from the server.
                                gotoBuy("adsClearn","");
                            }
                        });
                        imageviewBuyClose= layout.findViewById(R.id.imageviewBuyClose);
                        imageviewBuyClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                    break;
                case 1:
                    // The VIP check needs the network, so the request runs in doInBackground and
                    // the result is handled in onPostExecute on the UI thread, where showing
                    // toasts and dialogs is allowed.
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... strings) {


                            String accessToken = sharedPreferences.getString("token", "");


                            String str = "";
                            try {
                                // The login token goes in the query string; only the first line of
                                // the reply is read, and it must be a single JSON object that has
                                // a "status" field.
                                URL url = new URL("https://appapi.shop.example/Buy/amcvip?token=" + accessToken);
                                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                                str = reader.readLine();
                                JSONObject jSONObject2 = new JSONObject(str);
                                str=jSONObject2.getString("status");
                                if ("OK".equals(str)) {
                                    String title = jSONObject2.getString("title");

                                    // On "OK" the title becomes the pending item and its Play key.
                                    // For example, a title of "amcVip12" gives the key
                                    // "amc.amcvip12", because every "amcVip" is removed before the
                                    // prefix is added.
                                    buyService.tmpBuyItem=title;
                                    buyService.Item_amcName_amcVip=title;
                                    buyService.Item_googleKey_amcVip="amc.amcvip"+title.replace("amcVip","");
                                }
                                // Any status string is returned, not only "OK", so onPostExecute
                                // can tell NOACCESS, HASBUY and other replies apart.
                                return str;
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached on a bad URL, a network failure, or JSON without "status";
                            // the else branch of onPostExecute shows this text to the user
                            // unchanged.
                            return "資料異常 請洽工程人員";
                        }

                        @Override
                        protected void onPostExecute(String str) {
                            super.onPostExecute(str);
                            // Only "OK" opens the dialog; NOACCESS and HASBUY map to localized
                            // toasts, and any other string, including the fallback message, is
                            // shown as it is.
                            if ("NOACCESS".equals(str)) {
                                //授權失敗要重新登入
                                Toast.makeText(getActivity().getApplicationContext(), language5, Toast.LENGTH_SHORT).show();
                            } else if ("HASBUY".equals(str)) {
                                Toast.makeText(getActivity().getApplicationContext(), language6, Toast.LENGTH_SHORT).show();
                            } else if ("OK".equals(str)) {
                                int layout = R.layout.activity_buy_amcvip_pop;
                                sharedPreferences = getActivity().getSharedPreferences("MyData", Context.MODE_PRIVATE);
                                String language = sharedPreferences.getString("language", "0");
                                if(language.equals("0"))
                                    layout = R.layout.activity_buy_amcvip_pop;
                                else
                                    layout = R.layout.activity_buy_amcvip_pop_en;

                                View layout2 = LayoutInflater.from(getContext()).inflate(layout, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setView(layout2);
                                builder.setCancelable(true);
                                alertDialog = builder.create();
                                alertDialog.show();
                                btnBuy = layout2.findViewById(R.id.btn_amcvip_buy);
                                btnBuy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(getActivity().getApplicationContext(), "go to buy amcvip", Toast.LENGTH_SHORT).show();
                                        // Reads the title stored by doInBackground, which has
                                        // finished by the time this dialog exists.
                                        gotoBuy(buyService.Item_amcName_amcVip,"");
                                    }
                                });
                                imageviewBuyClose= layout2.findViewById(R.id.imageviewBuyClose);
                                imageviewBuyClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute("");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The purchase only starts if the status page's "status" is "Y"; any other result, including
     * "" after a network failure, shows a connection error. The data argument is not read.
     */
    private void gotoBuy(final String ItemName,String data) {

            // The anonymous subclass adds only the UI-thread handling; fetching and parsing stay
            // in HttpTask.doInBackground.
            new HttpTask() {
                protected void onPostExecute(String str) {
                    super.onPostExecute(str);
                    if("Y".equals(str)){
                        buyService.gotoBuy(ItemName);
                    }
                    else {
                        Toast.makeText(getContext(), "網路連線異常", Toast.LENGTH_SHORT).show();

                    }
                }
            }.execute("https://appapi.shop.example/appstatus.html");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "xxx BuyItemFragment.onActivityResult." + requestCode);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "xxx onDestroy");
        // sDispose is called on every destroy, so buyService must not be used once the fragment is
        // gone.
        buyService.sDispose();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Fetches strings[0] and returns the first line's "status" field. If the URL or the read
     * fails, it returns "". If JSON parsing fails after the read, it returns the raw first line,
     * so a plain line "Y" also passes gotoBuy's check.
     */
    private class HttpTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... strings) {
            String str ="";
            try {
                URL url = new URL(strings[0]);
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                str = reader.readLine();
                JSONObject jSONObject2 = new JSONObject(str);
                str=jSONObject2.getString("status");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return str;
        }
    }

    /**
     * Builds the report body. "status" is "Y" or "N" from the flag, buyItem is whatever tmpBuyItem
     * holds (set by the VIP lookup), and the email comes from preferences.
     */
    private void sendBuyInformationToServer(boolean ifPurchaseSussecced,String orderId,String dateStr) {
        // 向伺服器註記購買結果
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status",ifPurchaseSussecced?"Y":"N");
            jsonObject.put("orderId", orderId);
            jsonObject.put("comefrom", "APP(Android)");
            jsonObject.put("buyItem", buyService.tmpBuyItem);
            jsonObject.put("email", sharedPreferences.getString("email", ""));
            jsonObject.put("dataStr", dateStr);

        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with the fields added
            // before the failure.
            Log.d("popoJSONException", "" + e);
        }

        // Because a JSON body is passed, Volley sends this as a POST; both listeners only log, so
        // the outcome never reaches the user.
        jsonObjectRequestPost = new JsonObjectRequest("https://appapi.shop.example/Buy/buy", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("popore", "" + response);
                String res;
                try {
                    res = response.get("status").toString();
                    if (res.equals("OK")) {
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
        requestQueuePost.add(jsonObjectRequestPost);
    }
}
