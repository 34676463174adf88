/*
 * Asks a remote status endpoint, through a Volley queue created on each call, whether the server
 * is available. A "Y" answer is stored in a static field that the whole app shares. Any other
 * answer, a body that cannot be parsed, or a network error shows a short toast instead. The answer
 * arrives later, so reading networkStatus right after checkNetwork still gives the earlier value.
 */
package com.bellevik.pete.amc.Service;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

//CheckingHttp & Internet
public class NetworkService {
    //checking internet
    public static String networkStatus = "";
    public static String networkMSG = "";

    JsonObjectRequest jsonObjectRequest;
    RequestQueue requestQueue;


    /**
     * Returns at once; the listeners run later on the main thread, which lets them show toasts.
     */
    public void checkNetwork(final Context context) {
        requestQueue = Volley.newRequestQueue(context);
        jsonObjectRequest = new JsonObjectRequest(
                "https://appapi.example/appstatus.html",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        // One request a queue: its threads stop once the answer is in.
                        requestQueue.stop();
                        try {
                            // A missing status key throws JSONException, which the catch below
                            // handles.
                            if ("Y".equals(object.getString("status"))) {
                                // Nothing here ever clears this, so one success stays visible
                                // while the process lives.
                                networkStatus = "Y";
                            } else {
                                Toast.makeText(context, "伺服器維護中，請稍後再試" + object.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, "伺服器維護中，請稍後再試", Toast.LENGTH_SHORT).show();

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The queue is stopped on failure too, so its threads do not keep running.
                        requestQueue.stop();
                        Log.d("popoVolleyError", "" + error);
                        Toast.makeText(context, "您的網路無法連線", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        requestQueue.add(jsonObjectRequest);
    }
}
