// Stand-in for the third-party providers' sign-in SDKs (Facebook, Google, Naver, X, Line, VK, Apple,
// Play Games, TapTap, Qoo, TikTok, Kakao, Telegram, Epic): one plain sign-in service for all of them,
// not any provider's library. A sign-in gives back this device's account at the chosen provider
// (open-type code): openId is a number made from the provider and the device id, the name is
// "user-<openId>", accessToken = "<openType>.<openId>." + md5hex("signin:<openType>:<openId>"),
// which the account server checks. Two ways in, as the providers' SDKs differ:
//  - signIn(context, openType, listener): answers through the listener on the main looper;
//  - intent(context, openType): SignInActivity, started for a result: RESULT_OK with the extras
//    openType, uid (long), name, token (for TikTok, "27", also Access_Token and Code_Verifier),
//    RESULT_CANCELED, or RESULT_ERROR with "error"; handleResult(resultCode, data, listener) reads it.
// TEST-ONLY switch: outcomeForTests = CANCEL or FAIL ends every sign-in that way; null signs in.
package signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignIn {
    private static final String TAG = "SignIn";
    public static final String CANCEL = "cancel", FAIL = "fail";
    public static final String FAILED_MESSAGE = "sign-in failed";
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;
    public static volatile String outcomeForTests;

    public interface Listener {
        void onSignedIn(Account account);

        void onCanceled();

        void onFailed(String message);
    }

    public static final class Account {
        public final String openType, openId, name, accessToken;

        Account(String openType, String openId, String name) {
            this.openType = openType;
            this.openId = openId;
            this.name = name;
            this.accessToken = openType + "." + openId + "." + md5Hex("signin:" + openType + ":" + openId);
        }
    }

    private SignIn() {
    }

    public static void signIn(Context context, String openType, Listener listener) {
        String outcome = outcomeForTests;
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = new BigInteger(md5Hex("account:" + openType + ":" + device).substring(0, 12), 16).toString();
        Account account = new Account(openType, openId, "user-" + openId);
        Log.d(TAG, "sign in " + openType + " -> " + (outcome == null ? account.name : outcome));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (CANCEL.equals(outcome)) {
                listener.onCanceled();
            } else if (FAIL.equals(outcome)) {
                listener.onFailed(FAILED_MESSAGE);
            } else {
                listener.onSignedIn(account);
            }
        });
    }

    public static Intent intent(Context context, String openType) {
        return new Intent(context, SignInActivity.class).putExtra("openType", openType);
    }

    public static void handleResult(int resultCode, Intent data, Listener listener) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onSignedIn(new Account(data.getStringExtra("openType"),
                    Long.toString(data.getLongExtra("uid", 0)), data.getStringExtra("name")));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCanceled();
        } else {
            String error = data == null ? null : data.getStringExtra("error");
            listener.onFailed(error == null ? FAILED_MESSAGE : error);
        }
    }

    static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
