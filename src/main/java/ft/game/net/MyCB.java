/*
 * Groups the callback interfaces that the networking and startup code report through; it holds no
 * state or logic of its own. In the shown code, MyRequest delivers socket results through
 * RequestCallback and RequestCallback2. MainActivity drives SDK init, the version check and the
 * resource update through InitSdkCallback, CheckVersionListener and RESProgressListener.
 */
package ft.game.net;

import ft.xwlw.net.message.MyMessage;

import org.json.JSONObject;

public class MyCB {

    /**
     * onResponse receives the same response object the caller handed to MyRequest.request, already
     * filled in, and onError receives a RequestError. Both run on the Handler of the thread that
     * created the request.
     */
    public interface RequestCallback {
        void onResponse(MyMessage message);
        void onError(MyRequest.RequestError error);
    }
    
    /**
     * queryChannelConfig passes the server's cmdResult here, or -1 when the connection or exchange
     * failed.
     */
    public interface RequestCallback2{
        void onResponse(int code);
    }

    public interface RESProgressListener {
        void onProgress(int type,int downloadSize,int totalSize);
        void onResult(int code);
    }

    /**
     * MainActivity calls initSDK again from failed, so failure means "retry" rather than "give
     * up".
     */
    public interface InitSdkCallback{
        void success();
        void failed();
    }

    public interface NextListener{
        void next();
    }

    public interface AlertConfirmCallback {
        void confirm();
    }

    public interface AlertConfirmCancelCallback {
        void confirm();
        void cancel();
    }

    public interface LoginListener {
        void onLoginSucceed(String openID, String token);
        void onLoginFailed(String reason);
        void onLoginCanceled();
    }
    
    public interface LogoutListener {
        void success();
    }
    
    public interface PayListener {
        void onPaySucceed();
        void onPayFailed(String reason);
        void onPayCanceled();
    }

    public interface ScreenStateListener {
        void onUserPresent();
        void onScreenOn();
        void onScreenOff();
    }

    public interface OnNetListener {
        void onSuccess();
    }

    public interface CheckVersionListener {
        void onResult(JSONObject body);
    }

    public interface CheckFileListener {
        void onResult(int code, String message);
    }

}
