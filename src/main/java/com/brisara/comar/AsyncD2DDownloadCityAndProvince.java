/*
 * Downloads the city and province lists from the server in the background and stores each entry in
 * the local database through DBManager. Before the download a progress bar is started; while
 * cities are inserted it is advanced. doInBackground keeps the parsed reply in jsonResponse and
 * its outcome in result, and onPostExecute reads both on the UI thread. On success onPostExecute
 * stops the progress and calls ActivityD2D.instanceActivityD2D.resultDownloadCityProvince; any
 * failure shows a toast and stops the progress.
 */
package com.brisara.comar;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncD2DDownloadCityAndProvince extends AsyncTask<Void, Void, Void> {

    Context context;
    Response response;
    JSONObject jsonResponse;
    /**
     * 1 when the reply had no error and every insert succeeded, otherwise 0. As an int field it
     * starts at 0, so paths that never set it also count as failure.
     */
    int result;
    String bodyRequest;

    public AsyncD2DDownloadCityAndProvince(Context context) {
        this.context = context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Utility.startProgressBar(context.getString(R.string.DOWNLOAD_INFO), context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(1000L, TimeUnit.SECONDS)
                    .writeTimeout(50L, TimeUnit.SECONDS)
                    .readTimeout(50L, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url("http://" + GlobalVariable.HOST + ":8880/acmeGamma/getCityProv.php")
                    .method("GET", null)
                    .build();
            response = client.newCall(request).execute();
            jsonResponse = new JSONObject(response.body().string());

            // The reply's "error" value must be 0 before any rows are inserted; any other value
            // marks the task as failed.
            if (Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                // insert cities
                int i = 0;
                int count = 1;
                int totElement = jsonResponse.getJSONArray("cities").length();
                int progress;
                boolean failed = false;

                while (i <= jsonResponse.getJSONArray("cities").length() - 1) {
                    // Integer percent of cities processed, e.g. with 4 cities the bar moves to 25,
                    // 50, 75, 100. With no cities the loop body never runs, so there is no
                    // division by zero.
                    progress = count * 100 / totElement;
                    Utility.incrementProgress(progress);
                    count++;

                    JSONObject jsonObject = jsonResponse.getJSONArray("cities").getJSONObject(i);

                    Map<String, String> bodyRequest = new HashMap<>();
                    bodyRequest.put("id_city", jsonObject.get("id").toString());
                    bodyRequest.put("name", jsonObject.get("name").toString());
                    bodyRequest.put("province_id", jsonObject.get("province_id").toString());


                    // Each city gets its own DBManager, opened and closed around its single
                    // insert.
                    DBManager dbManager = new DBManager(context);
                    dbManager.openDB();
                    // result is overwritten by every insert, so a later success would hide an
                    // earlier failure; failed keeps track of any failure.
                    if (dbManager.d2dInsertCities(bodyRequest) == true) {
                        dbManager.closeDB();
                        result = 1;
                    } else {
                        dbManager.closeDB();
                        result = 0;
                        failed = true;
                    }

                    i++;
                }

                // insert provinces
                int ii = 0;

                // Provinces are inserted the same way but do not advance the progress bar.
                while (ii <= jsonResponse.getJSONArray("provinces").length() - 1) {

                    JSONObject jsonObject = jsonResponse.getJSONArray("provinces").getJSONObject(ii);

                    Map<String, String> bodyRequest1 = new HashMap<>();
                    bodyRequest1.put("id_province", jsonObject.get("id").toString());
                    bodyRequest1.put("name", jsonObject.get("name").toString());
                    bodyRequest1.put("code", jsonObject.get("code").toString());


                    DBManager dbManager1 = new DBManager(context);
                    dbManager1.openDB();
                    if (dbManager1.d2dInsertProvinces(bodyRequest1) == true) {
                        dbManager1.closeDB();
                        result = 1;
                    } else {
                        dbManager1.closeDB();
                        result = 0;
                        failed = true;
                    }

                    ii++;
                }

                // Any failed insert forces result to 0, even when the last insert succeeded.
                if (failed) {
                    result = 0;
                }

            } else {
                result = 0;
            }
        } catch (IOException e) {
            // A network or read error leaves result at its current value and may leave
            // jsonResponse null, which onPostExecute treats as failure.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            result = 0;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {

        try {
            // The null check covers a download that never produced a reply; the "error" value is
            // then read again to choose between insert failure and server failure.
            if (jsonResponse != null && Integer.parseInt(jsonResponse.get("error").toString()) == 0) {

                if (result != 1) {
                    String smallTdanger = context.getString(R.string.DOWNLOAD_CITY_PROV_FAILED);
                    Utility.smallToastDanger(context, smallTdanger);
                    Utility.stopProgress();
                } else {
                    Utility.stopProgress();
                    // The success callback goes through the static ActivityD2D instance, which
                    // must still exist when the task finishes.
                    ActivityD2D.instanceActivityD2D.resultDownloadCityProvince();
                }

            } else {
                String smallTdanger = context.getString(R.string.DOWNLOAD_CITY_PROV_FAILED);
                Utility.smallToastDanger(context, smallTdanger);
                Utility.stopProgress();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
