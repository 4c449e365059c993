/*
 * Sends one request message per call on a fresh background thread and reports the result back on
 * the caller's thread. request starts a RequestThread, which opens a MySocket, does a single
 * exchange, closes the socket and posts onResponse or onError through a Handler bound to the
 * thread that built it. queryChannelConfig fills the channel-config query from device and game
 * info plus a freshly randomised auth key. On success it stores the response in SDKInstance before
 * handing the result code on.
 */
package ft.game.net;

import android.os.Handler;

import ft.xwlw.net.message.MyMessage;
import ft.xwlw.net.message.QueryChannelConfigRequest;
import ft.xwlw.net.message.QueryChannelConfigResponse;
import ft.xwlw.sdk.MyDevice;
import ft.xwlw.sdk.SDKInstance;

public class MyRequest {
    private boolean isShare = false;
    private boolean isLogin = false;
    private static final String TAG = "MyRequest";


    public MyRequest() {

    }

    public static MyRequest create() {
        return new MyRequest();
    }

    /**
     * Builds the key by replacing the first and last characters of the digest with two random hex
     * digits c and c2, both before and after the second MD5 pass, so each call gives a different
     * key. With c='3' and c2='E', a digest "9...b" becomes "3...E". When MyMD5.md5 returns 32
     * characters, the result with the leading "A" is 33 characters long.
     */
    public String getAuthKey(){
        /*
    	AUTH KEY:(DEVICE ID+appKey) 经MD5->首位换为随机位c、末位换为随机位c2->再经MD5->首位换为c、末位换为c2->前面拼接A
    	*/
    	String deviceId = MyDevice.getDeviceId() + SDKInstance.gameInfo.appKey;
    	String key = "";
    	MyMD5 md5 = new MyMD5();
    	String deviceIdMd5 = md5.md5(deviceId);
		String key_base = "0123456789ABCDEF";
		// Math.random() is below 1, so the index stays within 0..15.
		char c = key_base.charAt( (int)(Math.random()*key_base.length()) );
		char c2 = key_base.charAt( (int)(Math.random()*key_base.length()) );
		key = c+ deviceIdMd5.substring(1);
		key = key.substring(0,31)+c2;
		key = md5.md5(key);
		key = c+ key.substring(1);
		key = key.substring(0,31)+c2;
        return "A"+key;
    }

    /**
     * Returns at once and the callback fires later. It must be called on a thread with a Looper,
     * because RequestThread creates its Handler in its constructor.
     */
    public void request(MyMessage request, MyMessage response, MyCB.RequestCallback callback) {
        RequestThread thread = new RequestThread(request, response, callback);
        thread.start();
    }
    
    public void queryChannelConfig(MyCB.RequestCallback2 callback){
        QueryChannelConfigRequest request = new QueryChannelConfigRequest();
        request.body().auth_key=this.getAuthKey();
        request.body().device_info = SDKInstance.gameInfo.getDeviceInfo();
        request.body().version_info = SDKInstance.gameInfo.getVersionInfo();
        
        request.body().code = MyDevice.getOpertorCode();
        
        // Only the exact string "wifi" sets is_wifi; any other network type counts as not Wi-Fi.
        String networkState = MyDevice.getNetworkType();
        if( networkState.equals("wifi") ){
            request.body().is_wifi = true;
        }else{
            request.body().is_wifi = false;
        }
        
        this.request(request, new QueryChannelConfigResponse(), new MyCB.RequestCallback() {
            @Override
            public void onResponse(MyMessage message) {
                QueryChannelConfigResponse response = (QueryChannelConfigResponse)message;
                int code = response.header().cmdResult;
            	// Only cmdResult 0 stores the response in SDKInstance, but the callback still
            	// receives non-zero codes.
            	if( code==0 ){
                    SDKInstance.getInstance().SetQueryChannelConfigResult(response);
            	}
                if( callback!=null ){
                	callback.onResponse(code);
                }
            }
            @Override
            public void onError(MyRequest.RequestError error) {
                // Connection and send/receive failures reach the caller as code -1.
                callback.onResponse(-1);
            }
        });
    }

    /**
     * Runs one request/response exchange off the calling thread; each instance owns its own socket
     * for exactly one exchange.
     */
    private class RequestThread extends Thread {
        private Handler mHandler;
        private MyMessage mRequest;
        private MyMessage mResponse;
        private MyCB.RequestCallback mCallback;

        public RequestThread(MyMessage request, MyMessage response, MyCB.RequestCallback callback) {
            mRequest = request;
            mResponse = response;
            // The Handler binds to the thread that constructs RequestThread, so every result
            // posted below runs back on the requester's thread.
            mHandler = new Handler();
            mCallback =  callback;
        }

        @Override
        public void run() {
            MySocket socket = new MySocket();
            if(socket.connected==false) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onError(new RequestError(RequestError.ERROR_NOT_CONNECTED, "connect failed!"));
                    }
                });
                return;
            }

            boolean called = socket.call(mRequest, mResponse);
            // The socket is closed right after the exchange and before the result is examined, so
            // no connection outlives a request.
            socket.close();
            if(called==false) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onError(new RequestError(RequestError.ERROR_NETWORK, "send or response message failed!"));
                    }
                });
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onResponse(mResponse);
                }
            });
        }
    }

    /**
     * Carries one of the two error codes below plus a text message to RequestCallback.onError.
     */
    public class RequestError {
        public static final int ERROR_NOT_CONNECTED = 1;
        public static final int ERROR_NETWORK = 2;
        public int code;
        public String message;

        public RequestError(int errorCode, String message) {
            this.code = errorCode;
            this.message = message;
        }
    }
}
