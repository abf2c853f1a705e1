/*
 * Keeps a random 25-character user mask in shared preferences and sends it, with the stored
 * nickname and a score, to a leaderboard in a background GET request. The constructor sets
 * mUsermask, which each request then reuses.
 */
package com.obberio.miningman;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class SendGet {
    private HttpURLConnection conn;
    private URL url;
    SharedPreferences mMemory;
    String mUsermask;

    public SendGet(Context context) {
        mMemory = context.getSharedPreferences("mem", Context.MODE_PRIVATE);
        // create and store a random user mask on first use
        if (mMemory.getString("mask", "null").equals("null")) {
            String alphabet = "qwertyuiopasdfghjklzxcvbnm1234567890";
            StringBuilder mask = new StringBuilder();
            final int N = alphabet.length();
            SecureRandom random = new SecureRandom();
            // Each character is drawn uniformly from 36 letters and digits.
            for (int i = 0; i < 25; i++) {
                mask.append(alphabet.charAt(random.nextInt(N)));
            }
            SharedPreferences.Editor maskEditor = mMemory.edit();
            maskEditor.putString("mask", mask.toString());
            maskEditor.apply();

            // apply() updates the in-memory preferences at once, so this reads the new mask rather
            // than "null".
            mUsermask = mMemory.getString("mask", "null");
        } else {
            mUsermask = mMemory.getString("mask", "null");
        }
    }
    public void SendGetStat(final int score) {
        final String mNickname = mMemory.getString("Name", "");
        // With no stored "Name", nothing is sent.
        if (!mNickname.equals("")) {
        // Each call starts its own thread, so it returns at once and failures are only printed.
        Thread stat = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the nickname needs URL-encoding, since the mask is alphanumeric and the
                    // score an integer.
                    url = new URL("http://leaderboard.example/api/puncher_leaderboard.php" +
                            "?user_mask=" + mUsermask +
                            "&nickname=" + URLEncoder.encode(mNickname, "UTF-8") +
                            "&score=" + score);


                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");


                    // getInputStream sends the request and throws on an HTTP error status, caught
                    // below.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                    rd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }); stat.start();}
    }
}
