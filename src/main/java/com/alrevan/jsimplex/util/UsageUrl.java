package com.alrevan.jsimplex.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.jconfig.ConfigurationManager;

/**
 * Sends the answer of the usage survey to the address in the usageUrl setting.
 */
public class UsageUrl {

    private UsageUrl() {
    }

    /**
     * Sends usage as the query parameter "usage" of an HTTP GET. Nothing is sent for null (the
     * survey was cancelled); a failure is printed and the program goes on.
     */
    public static void sendUsage(String usage) {
        if (usage == null) {
            return;
        }
        try {
            String url = ConfigurationManager.getConfiguration("jsimplex").getProperty("usageUrl");
            HttpURLConnection connection = (HttpURLConnection) new URL(url + (url.indexOf('?') == -1 ? "?" : "&")
                    + "usage=" + URLEncoder.encode(usage, "UTF-8")).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
