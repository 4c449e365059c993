// Stand-in for the third-party providers' sign-in screens (see SignIn): started for a result, it
// signs in to the provider named by the extra "openType" and answers with the account, a cancel or
// an error, in the form SignIn describes. It shows nothing.
package signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignIn.signIn(this, getIntent().getStringExtra("openType"), new SignIn.Listener() {
            @Override
            public void onSignedIn(SignIn.Account account) {
                Intent data = new Intent().putExtra("openType", account.openType)
                        .putExtra("uid", Long.parseLong(account.openId))
                        .putExtra("name", account.name).putExtra("token", account.accessToken);
                if ("27".equals(account.openType)) {
                    data.putExtra("Access_Token", account.accessToken)
                            .putExtra("Code_Verifier", UUID.randomUUID().toString());
                }
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onCanceled() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onFailed(String message) {
                setResult(SignIn.RESULT_ERROR, new Intent().putExtra("error", message));
                finish();
            }
        });
    }
}
