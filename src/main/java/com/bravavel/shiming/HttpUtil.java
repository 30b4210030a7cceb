/*
 * Sends an ID number and a name to an identity-check server as a GET request and returns the first
 * line of the reply, or an empty string on any failure.
 */
package com.bravavel.shiming;

import com.welvino.duperCandy.AppLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {

    public static String checkIdentity(String appId, String name, String code) {
        HttpURLConnection conn = null;
        try {
            // The host comes from the identity.server system property, with a built-in default.
            // The code and name are URL-encoded, and appId is appended as given.
            String urlStr = System.getProperty("identity.server", "http://identity-check.example:8081") + "/e/CheckIdentity?idcode="
                    + URLEncoder.encode(String.valueOf(code), "UTF-8") + "&name="
                    + URLEncoder.encode(String.valueOf(name), "UTF-8") + "&appid=" + appId;
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // Blocks the caller for up to 12 seconds to connect and 12 more to read.
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String receivedString = bufferedReader.readLine();
            bufferedReader.close();
            return receivedString;
        } catch (Exception e) {
            AppLog.e("checkIdentity", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }
}
