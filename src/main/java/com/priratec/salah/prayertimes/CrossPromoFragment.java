/*
 * Downloads a list of promoted apps from a URL and shows the active ones, sorted, in a ListView.
 * onCreateView takes the address from the URL argument or from AppState.getAppsUrl() and runs
 * LoadAppsTask. That task shows a progress dialog, posts to the address and parses the JSON reply
 * with Gson into an AppResponse. The entries are flattened into separator-joined strings in the
 * static appLines; onPostExecute then splits them back into AppInfo objects, drops inactive ones,
 * sorts the rest with AppComparator and sets the adapter. The lists, the adapter, the ListView and
 * the last built AppInfo all live in static fields, so every instance of this fragment shares
 * them.
 */
package com.priratec.salah.prayertimes;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priratec.analytics.AnalyticsTracker;
import com.priratec.promo.AppEntry;
import com.priratec.promo.AppInfo;
import com.priratec.promo.AppListAdapter;
import com.priratec.promo.AppResponse;
import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.util.AppState;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class CrossPromoFragment extends Fragment {

    /**
     * Replaced with a fresh list each time results are shown; it then holds only active entries,
     * in sort order.
     */
    static List<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Joins the fields of one app line; the unit separator never occurs in a title or description.
     */
    static final String FIELD_SEPARATOR = "\u001f";
    public static ArrayList<String> appLines = new ArrayList<String>();
    public static AppListAdapter appAdapter;
    public static ListView appList;
    public static AppInfo selectedApp;
    Handler handler;
    /**
     * Each run starts a PollTask and posts itself again 5000 ms later through handler, so once
     * started it repeats every five seconds.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            new PollTask().execute();
            CrossPromoFragment.this.handler.postDelayed(CrossPromoFragment.this.refreshTask, 5000L);

        }
    };

    public final class AppComparator
            implements Comparator<AppInfo> {

        @Override
        public final int compare(AppInfo first, AppInfo second) {
            // Sort orders are parsed as integers on every comparison; a non-numeric value throws
            // NumberFormatException out of Collections.sort.
            int firstOrder = Integer.parseInt(first.getSortOrder());
            int secondOrder = Integer.parseInt(second.getSortOrder());
            // Sorts in ascending order: orders 2 and 5 give -3, so the entry with order 2 comes
            // first.
            return firstOrder - secondOrder;
        }
    }

    final class LoadAppsTask extends AsyncTask {

        AppResponse result;
        private ProgressDialog progressDialog;

        /**
         * Always returns null; the data reaches onPostExecute through the static appLines, not
         * through the return value.
         */
        private Void fetchApps(String... urls) {
            try {

                HttpPost httpPost = new HttpPost(urls[0]);
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpPost);

                // Only a 200 reply is parsed; any other status, and any exception, goes to
                // startEmptyThread and leaves appLines unchanged, which means an empty list until
                // a load succeeds.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream json = entity.getContent();
                    try {

                        InputStreamReader reader = new InputStreamReader(json);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // The pattern applies to any date fields Gson maps while reading
                        // AppResponse.
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        AppResponse response = gson.fromJson(reader, AppResponse.class);
                        json.close();
                        result = response;
                        // Converts each entry into one joined line on a separate thread. The
                        // fields are title, package, description, rank, active, price, language
                        // and rank again.
                        Thread linesThread = new Thread() {
                            @Override
                            public void run() {
                                // appLines is replaced with a new list before it is filled; the
                                // join below makes fetchApps wait until it is complete.
                                appLines = new ArrayList<String>();
                                for (AppEntry appEntry : result.entries) {
                                    appLines.add(appEntry.title.toString() + FIELD_SEPARATOR + appEntry.packageName.toString() + FIELD_SEPARATOR + appEntry.description.toString() + FIELD_SEPARATOR + appEntry.rank + FIELD_SEPARATOR + appEntry.active +
                                            FIELD_SEPARATOR + appEntry.price.toString() + FIELD_SEPARATOR + appEntry.language.toString() + FIELD_SEPARATOR + appEntry.rank.toString());
                                }

                            }
                        };
                        linesThread.start();
                        linesThread.join();
                    } catch (Exception ex) {
                        startEmptyThread();
                    }
                }
                else
                {
                    startEmptyThread();
                }
                httpClient.getConnectionManager().shutdown();
            } catch (Exception ex) {
                    startEmptyThread();
            }
            return null;
        }

        /**
         * Starts a thread whose run body is empty, so a call changes no state.
         */
        private void startEmptyThread() {
            Thread thread = new Thread() {
                @Override
                public void run() {

                }
            };
            thread.start();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The cast holds because onCreateView passes a String[] as the varargs array itself;
            // only its first element is used, as the address.
            return fetchApps((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The list is rebuilt on the thread that created this handler; appLines is complete by
            // now, as fetchApps waits for the parse thread.
            super.onPostExecute(result);

            // The Handler binds to the looper of the thread running onPostExecute, which is the
            // main thread, so showApps runs there after this method returns.
            Handler mainHandler = new Handler();
            Runnable showApps = new Runnable() {
                @Override
                public final void run() {
                    if (appLines != null) {
                        apps = new ArrayList<AppInfo>();
                        for (int i = 0; i < appLines.size(); i++) {
                            // split takes a regular expression, and the single control character
                            // matches itself. For "Qibla␟com.x␟text␟3␟true␟free␟en␟3" the fields
                            // give imgId "3", active true, fee true and language "en"; the eighth
                            // field is never read.
                            String[] fields = appLines.get(i).split(FIELD_SEPARATOR);
                            String title = fields[0];
                            String pkg = fields[1];
                            String desc = fields[2];
                            String imgId = fields[3];
                            String activeStr = fields[4];
                            String feeStr = fields[5];
                            String language = fields[6];
                            boolean fee;
                            boolean active;

                            // fee is true exactly when the price field reads "free", and false for
                            // any other price text.
                            if (feeStr.equals("free"))
                            {
                                fee = true;
                            }
                            else
                            {
                                fee = false;
                            }
                            if (activeStr.equals("true"))
                            {
                                active = true;
                            }
                            else
                            {
                                active = false;
                            }
                            // Ids follow the position in appLines and count inactive entries too:
                            // if the third line is inactive, the next active one still gets id 4.
                            int id = i + 1;

                            if(active)
                            {
                                // fails on a non-numeric value before the entry is added
                                Integer.valueOf(imgId).intValue();
                                // After the loop, selectedApp holds the last active entry built in
                                // this pass.
                                selectedApp = new AppInfo(id, title, pkg, desc, language, imgId, fee, active);
                                apps.add(selectedApp);
                            }
                        }

                        Collections.sort(apps, new AppComparator());
                        // Uses the static appList set by the most recent onCreateView.
                        appAdapter = new AppListAdapter(apps, getActivity());
                        appList.setAdapter(appAdapter);
                    }
                }
            };
            mainHandler.post(showApps);
            try {
                // The dialog is dismissed right after showApps is posted, so it can close before
                // the list is filled; any exception from dismissing is ignored.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading Apps...");

            // The dialog is shown only while the host activity is not finishing; if setting the
            // window animation fails, the dialog is still shown.
            if (!getActivity().isFinishing()) {
                try {
                    progressDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                } catch (Exception ex) {

                }
                progressDialog.show();
            }
        }

        LoadAppsTask() {
            // The dialog is built with the fragment's activity, so the task has to be created
            // while the fragment is attached, which holds when it is created in onCreateView.
            progressDialog = new ProgressDialog(getActivity());
        }
    }

    private final class PollTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            return null;
        }

        /**
         * Both callbacks are empty, so each PollTask started by refreshTask completes with no
         * effect.
         */
        @Override
        protected final void onPostExecute(Object result) {
        }

        private PollTask() {
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crosspromote, container, false);
        AnalyticsTracker.sendScreenView(R.string.screen_cross);
        appList = view.findViewById(R.id.list1);
        String appsAddress;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A "URL" argument overrides the default address; when arguments exist but lack that
            // key, getString returns null and that null is passed on.
            appsAddress = arguments.getString("URL");
        } else {
            appsAddress = AppState.getAppsUrl();
        }
        new LoadAppsTask().execute(new String[]{appsAddress});
        return view;
    }


}
