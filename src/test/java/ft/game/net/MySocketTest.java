package ft.game.net;

import android.os.Build;

import ft.xwlw.Shell;
import ft.xwlw.net.message.KVPair;
import ft.xwlw.net.message.PayProductExtInfo;
import ft.xwlw.net.message.PayProductInfo;
import ft.xwlw.net.message.QueryChannelConfigRequest;
import ft.xwlw.net.message.QueryChannelConfigResponse;
import ft.xwlw.sdk.SDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.EntryServer;
import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The channel-config messages and their RC4 framing, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MySocketTest {

    @Test
    public void channelConfigAsTheServerDecodesItAndTheClientDecodesTheAnswer() throws Exception {
        Shell.start();
        // what the app sent at start-up, as the server read it
        GameServer.Query query = GameServer.lastQuery();
        // The start-up query carried a valid key, and the server decoded device, model, app id,
        // channel and version from it.
        assertEquals(GameServer.RESULT_OK, query.result);
        assertEquals(Shell.DEVICE_ID, query.deviceId);
        assertEquals(Build.MODEL, query.model);
        assertEquals(1001, query.appId);
        assertEquals("android", query.channel);
        assertEquals("1.0.0", query.majorVersion + "." + query.minorVersion + "." + query.revisionVersion);
        // The SDK stored the channel and currency from the start-up answer in cpInfo.
        assertEquals("android", SDKInstance.getInstance().cpInfo.get("channel"));
        assertEquals("USD", SDKInstance.getInstance().cpInfo.get("pay_currency"));

        // A fresh auth key from MyRequest, so the server accepts this request as well.
        QueryChannelConfigRequest request = request(MyRequest.create().getAuthKey());
        request.body().code = "46001";
        request.body().is_wifi = true;
        QueryChannelConfigResponse response = new QueryChannelConfigResponse();
        // call returns true once a response has been read into the given object; the fields below
        // come from the client's decoding.
        assertTrue(new MySocket().call(request, response));
        assertEquals("46001", GameServer.lastQuery().code);
        assertTrue(GameServer.lastQuery().isWifi);
        assertEquals(0, response.header().cmdResult);
        QueryChannelConfigResponse.QueryChannelConfigRespBody body = response.body();
        assertEquals("wifi", value(body.channel_params, "network"));
        assertEquals(3, body.channel_products.size());
        // Index 1 is the second of the three products the server sends.
        PayProductInfo gems = body.channel_products.get(1);
        assertEquals("gem_330|330 Gems|A chest of 330 gems|USD|gem|10%",
                gems.id + "|" + gems.name + "|" + gems.describe + "|" + gems.currency + "|" + gems.type + "|" + gems.discount);
        // A delta of 0 demands exact double equality, so the amount must survive encoding
        // unchanged.
        assertEquals(4.99, gems.amount, 0);
        assertEquals(4.99, gems.amount_usd, 0);
        assertEquals(330, gems.coin);
        assertEquals("127.0.0.1:" + EntryServer.PORT, body.entryserver_ip + ":" + body.entryserver_port);
        assertEquals("English", value(body.app_langs, "en"));
        assertEquals(EntryServer.BASE_URL + "/bbs", body.bbs_url);
        assertTrue(body.is_enable);
        PayProductExtInfo ext = body.channel_products_ext.get(2);
        assertEquals("month_card cp_month_card", ext.id + " " + ext.cp_product_id);
    }

    @Test
    public void oneConnectionCarriesSeveralMessagesAndLargeOnes() throws Exception {
        Shell.start();
        MySocket socket = new MySocket();
        QueryChannelConfigResponse ok = new QueryChannelConfigResponse();
        // All calls below go over this one socket, so each message must leave the stream in step
        // for the next.
        assertTrue(socket.call(request(MyRequest.create().getAuthKey()), ok));
        assertEquals(GameServer.RESULT_OK, ok.header().cmdResult);

        // the RC4 streams go on across messages; a refused key answers with a header only
        QueryChannelConfigResponse refused = new QueryChannelConfigResponse();
        // A 33-character key the server refuses; the call still succeeds and only the result code
        // in the header shows the refusal.
        assertTrue(socket.call(request("A" + "0".repeat(32)), refused));
        assertEquals(GameServer.RESULT_BAD_AUTH_KEY, refused.header().cmdResult);

        // a request far beyond the 10240-byte start of the buffer (packets reach 65535 bytes)
        char[] big = new char[60000];
        Arrays.fill(big, 'k');
        QueryChannelConfigResponse large = new QueryChannelConfigResponse();
        assertTrue(socket.call(request(new String(big)), large));
        assertEquals(GameServer.RESULT_BAD_AUTH_KEY, large.header().cmdResult);
        // The server received all 60000 characters, so the client grew its buffer instead of
        // cutting the message short.
        assertEquals(60000, GameServer.lastQuery().authKey.length());

        // a numbered request still carries its body, and the channel code may be left unset
        QueryChannelConfigRequest numbered = request(MyRequest.create().getAuthKey());
        // The server reads back the sequence number set here, so a non-zero cmdSeq is kept and the
        // body still follows it.
        numbered.header().cmdSeq = 7;
        numbered.body().code = null;
        QueryChannelConfigResponse answer = new QueryChannelConfigResponse();
        assertTrue(socket.call(numbered, answer));
        assertEquals(GameServer.RESULT_OK, answer.header().cmdResult);
        assertEquals(7, GameServer.lastQuery().cmdSeq);
        // A null code is sent and read back as an empty string.
        assertEquals("", GameServer.lastQuery().code);

        // the auth key: MD5 hex with random first and last characters, accepted every time
        for (int i = 0; i < 50; i++) {
            // Each call makes a new key, so 50 keys test the random first and last characters
            // against the server's own check.
            String key = MyRequest.create().getAuthKey();
            assertTrue(key, EntryServer.authKeyValid(Shell.DEVICE_ID, EntryServer.APP_KEY, key));
        }
    }

    @Test
    public void theChannelConfigAnswerKeepsAPortAbove127() {
        QueryChannelConfigResponse.QueryChannelConfigRespBody body = new QueryChannelConfigResponse().body();
        body.entryserver_ip = "127.0.0.1";
        body.entryserver_port = 8080;
        body.bbs_url = "";
        // A 1024-byte little-endian buffer, more than enough for the 40 bytes this body writes.
        ByteBuffer buffer = new ByteBuffer(1024, "LITTLE_ENDIAN");
        // writeBytes returns the number of bytes written; readBytes must return the same 40, or
        // the fields after the body would be read from the wrong offset.
        assertEquals(31 + 9, body.writeBytes(buffer));
        // Rewinds so the same bytes are read back from the start.
        buffer.resetPosition();
        QueryChannelConfigResponse.QueryChannelConfigRespBody read = new QueryChannelConfigResponse().body();
        assertEquals(31 + 9, read.readBytes(buffer));
        // 8080 is far beyond what one signed byte can hold, so a port write that kept only one
        // byte would not read back as 8080.
        assertEquals(8080, read.entryserver_port);
    }

    /**
     * The body code defaults to "" here; tests set it afterwards when they need another value.
     */
    private static QueryChannelConfigRequest request(String authKey) {
        QueryChannelConfigRequest request = new QueryChannelConfigRequest();
        request.body().auth_key = authKey;
        request.body().device_info = SDKInstance.gameInfo.getDeviceInfo();
        request.body().version_info = SDKInstance.gameInfo.getVersionInfo();
        request.body().code = "";
        return request;
    }

    /**
     * Returns the value of the first pair whose key matches, or null when none does.
     */
    private static String value(java.util.List<KVPair> pairs, String key) {
        for (KVPair pair : pairs) {
            if (pair.key.equals(key)) {
                return pair.value;
            }
        }
        return null;
    }
}
