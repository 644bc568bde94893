package jp.co.jalmevik.android.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import unnamed.AppConfig;

public class TwitterAuthActivity extends Activity {
    private OAuthAuthorization mOauth;
    private String mAccessToken;
    private String mAccessTokenSecret;

    /**
     * OAuth認証
     */
    private void askOAuth() {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(AppConfig.TWITTER_CONSUMERKEY);
        cb.setOAuthConsumerSecret(AppConfig.TWITTER_CONSUMERSECRET);
        Configuration conf = cb.build();
        mOauth = new OAuthAuthorization(conf);
        // Clears any access token so the request-token step starts without one.
        mOauth.setOAuthAccessToken(null);

        String authUrl = null;
        try {
            //strict mode
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // Permits every operation on this thread so the blocking request-token call below can
            // run on the main thread without a StrictMode violation.
            StrictMode.setThreadPolicy(policy);

            RequestToken token = mOauth.getOAuthRequestToken("myapp://oauth");
            authUrl = token.getAuthorizationURL();

        } catch (Exception e) {
            Log.e("Premo", e.toString());
            finish();
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
    }

    /**
     * 取得したTokenをMainActivityに渡す
     *
     * @param token
     * @param secret
     */
    private void resultAccessToken(String token, String secret) {
        MainActivity.mAccessToken = token;
        MainActivity.mAccessTokenSecret = secret;

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        askOAuth();
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Uri uri = intent.getData();
        // Intents without data, or with another URI, are ignored and the activity stays open.
        if (uri != null && uri.toString().startsWith("myapp://oauth")) {
            //PIN取得
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            try {
                // Relies on the request token that mOauth kept from askOAuth; a missing or
                // rejected verifier throws, and the activity finishes without setting
                // MainActivity's fields.
                AccessToken accessToken = mOauth.getOAuthAccessToken(oauthVerifier);
                mAccessToken = accessToken.getToken();
                mAccessTokenSecret = accessToken.getTokenSecret();
                //アクセストークンをMainActivityに渡す
                resultAccessToken(mAccessToken, mAccessTokenSecret);
            } catch (Exception e) {
                Log.d("TwitterAuthActivity", e.toString());
                finish();
            }
        }
    }
}
