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

/**
 * Fragment that fetches a list of other apps as JSON and shows the active ones in a list, ordered
 * by sort order.
 */
public final class CrossPromoFragment extends Fragment {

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
     * Runs a PollTask and then posts itself again, so once started it repeats every 5000 ms until
     * removed from the handler.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            PollTask pollTask = new PollTask();
            pollTask.execute(new Void[0]);
            CrossPromoFragment.this.handler.postDelayed(CrossPromoFragment.this.refreshTask, 5000L);

        }
    };

    /**
     * Orders apps by their sortOrder string parsed as an int; a non-numeric value throws
     * NumberFormatException.
     */
    public final class AppComparator
            implements Comparator {

        @Override
        public final int compare(Object obj, Object obj1) {
            AppInfo appinfo = (AppInfo) obj;
            AppInfo appinfo1 = (AppInfo) obj1;
            int i = Integer.parseInt(appinfo.getSortOrder());
            int j = Integer.parseInt(appinfo1.getSortOrder());
            // Subtraction works for small sort orders; for example 3 and 7 give -4, so 3 comes
            // first.
            return i - j;
        }
    }

    final class LoadAppsTask extends AsyncTask {

        AppResponse result;
        private ProgressDialog progressDialog;

        /**
         * Posts to the given address and, on HTTP 200, parses the body into an AppResponse with
         * Gson.
         */
        private Void fetchApps(String... arrayOfString) {
            try {

                HttpPost httpPost = new HttpPost(arrayOfString[0]);
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse tempRealResponse = httpClient.execute(httpPost);

                if (tempRealResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = tempRealResponse.getEntity();
                    InputStream json = entity.getContent();
                    try {

                        InputStreamReader reader = new InputStreamReader(json);
                        GsonBuilder gsonb = new GsonBuilder();
                        // Dates in the JSON must follow this pattern, for example 3/5/21 04:30 PM.
                        gsonb.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonb.create();
                        AppResponse response = gson.fromJson(reader, AppResponse.class);
                        json.close();
                        result = response;
                        // Converts each entry into one joined line on a separate thread. The
                        // fields are title, package, description, rank, active, price, language
                        // and rank again.
                        Thread linesThread = new Thread() {
                            @Override
                            public void run() {
                                AppResponse r = result;
                                // appLines is replaced with a new list before it is filled; the
                                // join below makes fetchApps wait until it is complete.
                                appLines = new ArrayList<String>();
                                for (AppEntry appEntry : r.entries) {
                                    appLines.add(appEntry.title.toString() + FIELD_SEPARATOR + appEntry.packageName.toString() + FIELD_SEPARATOR + appEntry.description.toString() + FIELD_SEPARATOR + appEntry.rank + FIELD_SEPARATOR + appEntry.active +
                                            FIELD_SEPARATOR + appEntry.price.toString() + FIELD_SEPARATOR + appEntry.language.toString() + FIELD_SEPARATOR + appEntry.rank.toString());
                                }

                            }
                        };
                        linesThread.start();
                        linesThread.join();
                    } catch (Exception ex) {
                        // Every failure path ends the same way, leaving appLines as it was.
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

        private void startEmptyThread() {
            Thread thread = new Thread() {
                @Override
                public void run() {

                }
            };
            thread.start();
        }

        @Override
        protected final Object doInBackground(Object[] paramArrayOfParams) {
            return fetchApps((String[]) paramArrayOfParams);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The list is rebuilt on the thread that created this handler; appLines is complete by
            // now, as fetchApps waits for the parse thread.
            super.onPostExecute((Void) result);

            Handler mainHandler = new Handler();
            Runnable myRunnable;
            myRunnable = new Runnable() {
                @Override
                public final void run() {
                    if (appLines != null) {
                        apps = new ArrayList<AppInfo>();
                        for (int i = 0; i < appLines.size(); i++) {
                            String str = appLines.get(i).toString();
                            String[] aString = str.split(FIELD_SEPARATOR);
                            String title = aString[0].toString();
                            String pkg = aString[1].toString();
                            String desc = aString[2].toString();
                            // Field 3 is the rank value; it is passed on as the image id.
                            String imgId = aString[3].toString();
                            String pos = aString[4].toString();
                            String feeStr = aString[5].toString();
                            String language = aString[6].toString();
                            boolean fee;
                            boolean active;

                            // A price of exactly "free" sets fee to true; any other price sets it
                            // to false.
                            if (feeStr.equals("free"))
                            {
                                fee = true;
                            }
                            else
                            {
                                fee = false;
                            }
                            // Field 4 is the active flag; only the exact text "true" makes the
                            // entry active.
                            if (pos.equals("true"))
                            {
                                active = true;
                            }
                            else
                            {
                                active = false;
                            }
                            // Ids count from 1 in line order and include inactive lines, so the
                            // ids of active apps can skip numbers.
                            int j = i + 1;

                            if(active)
                            {
                                // fails on a non-numeric value before the entry is added
                                Integer.valueOf(imgId).intValue();
                                selectedApp = new AppInfo(j, title, pkg, desc, language, imgId, fee, active);
                                apps.add(selectedApp);
                            }
                        }

                        // Sorting uses each app's sortOrder, not the id given above.
                        Collections.sort(apps, new AppComparator());
                        appAdapter = new AppListAdapter(apps, getActivity());
                        appList.setAdapter(appAdapter);
                    }
                }
            };
            mainHandler.post(myRunnable);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The dialog exists from the constructor, so it is configured here before any network
            // work starts.
            progressDialog.setMessage("Loading Apps...");

            // A dialog is not shown over a finishing activity.
            if (!getActivity().isFinishing()) {
                try {
                    progressDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                } catch (Exception ex) {

                }
                progressDialog.show();
            }
        }

        LoadAppsTask() {
            progressDialog = new ProgressDialog(getActivity());
        }
    }

    /**
     * Does no work; it only gives refreshTask something to run.
     */
    private final class PollTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] paramArrayOfVoid) {
            return null;
        }

        @Override
        protected final void onPostExecute(Object obj) {
        }

        private PollTask() {
        }

    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_crosspromote, viewGroup, false);
        AnalyticsTracker.sendScreenView(R.string.screen_cross);
        appList = (ListView) view.findViewById(R.id.list1);
        String appsAddress = null;
        // A "URL" argument overrides the default address from AppState.
        Bundle bundle2 = getArguments();
        if (bundle2 != null) {
            appsAddress = bundle2.getString("URL");
        } else {
            appsAddress = AppState.getAppsUrl();
        }
        LoadAppsTask localLoadAppsTask = new LoadAppsTask();
        String[] arrayOfString = new String[1];
        arrayOfString[0] = appsAddress;
        localLoadAppsTask.execute(arrayOfString);
        return view;
    }


}
