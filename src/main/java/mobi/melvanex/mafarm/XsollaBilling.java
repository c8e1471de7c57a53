/*
 * Fetches an Xsolla merchant token for a user by posting a JSON request with basic auth and
 * parsing the token out of the JSON reply. requestToken builds a TokenRequest, whose nested
 * TokenUser, TokenValue and TokenSettings serialize to user.id.value and settings.project_id. The
 * synchronous client runs the handler on the calling thread, so the token buffer is filled before
 * it is read. One static Json instance handles both writing the request and reading the reply.
 */
package mobi.melvanex.mafarm;

import android.content.Context;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

public class XsollaBilling {
    private SyncHttpClient syncHttpClient;
    private Context context;
    private final static int PROJECT_ID = 0;
    private final static int MERCHANT_ID = 0;
    private final static String API_KEY = "YOUR_XSOLLA_API_KEY";
    private final static String TOKEN_URL = "https://api.xsolla.com/merchant/v2/merchants/"+MERCHANT_ID+"/token";

    private static Json json = new Json(JsonWriter.OutputType.json);

    public XsollaBilling(Context context) {
        this.context = context;
        syncHttpClient = new SyncHttpClient();
        syncHttpClient.setTimeout(RemoteCallConfig.NETWORK_TIMEOUT);
        syncHttpClient.setMaxRetriesAndTimeout(-1, RemoteCallConfig.NETWORK_TIMEOUT);
    }

    /**
     * Returns the parsed token on success. Returns an empty string when the server reports
     * failure, because the handler then appends nothing. Returns null only if something throws,
     * such as building the entity or parsing the reply.
     */
    public String requestToken(String userId) {
        try {
            // Credentials are set on the shared client on every call, with the merchant id as
            // username and the API key as password.
            syncHttpClient.setBasicAuth(String.valueOf(MERCHANT_ID), API_KEY);
            final String s = json.toJson( new TokenRequest(userId));
            StringEntity entity = new StringEntity(s);
            // Declared final so the anonymous handler can append to it; it is the only path by
            // which the result leaves the callback.
            final StringBuffer token = new StringBuffer();
            // The synchronous client runs the handler before post() returns
            syncHttpClient.post(context, TOKEN_URL, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    System.err.println("Failure " + responseString);
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // If the reply has no token key, the field stays null and append adds the
                    // literal text "null".
                    TokenResponse tokenResponse = json.fromJson(TokenResponse.class,s);
                    token.append(tokenResponse.token);
                }

            });
            return token.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    private static class TokenUser {
        public TokenValue id;

        public TokenUser(String id) {
            this.id = new TokenValue(id);
        }
    }

    private static class TokenRequest {
        public TokenUser user;
        public TokenSettings settings;

        public TokenRequest(String id) {
            this.user = new TokenUser(id);
            this.settings = new TokenSettings(PROJECT_ID);
        }
    }

    private static class TokenValue {
        public String value;

        public TokenValue(String value) {
            this.value = value;
        }
    }

    private static class TokenSettings {
        /**
         * The field name is the JSON key, since Json writes field names as they are.
         */
        public int project_id;

        public TokenSettings(int projectId) {
            this.project_id = projectId;
        }
    }

    /**
     * Json fills this by field name, so the field must match the reply's key.
     */
    private static class TokenResponse {
        String token;
    }
}
