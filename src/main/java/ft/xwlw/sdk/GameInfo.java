/*
 * Loads SDK settings from a JSON asset named by a string resource, fills a shared DeviceInfo from
 * MyDevice, and builds an AppVersionInfo from the loaded settings. onInit must run before anything
 * else, in its fixed order, because updateVersionInfo parses the appId that loadConfigInfo sets.
 * getDeviceInfo and getVersionInfo refresh the single DeviceInfo and AppVersionInfo objects and
 * return those same objects each time. The JSON builders take their values from those refreshed
 * objects, but write several fields as empty strings.
 */
package ft.xwlw.sdk;

import com.theageofmagic.enand.R;

import ft.xwlw.net.message.AppVersionInfo;
import ft.xwlw.net.message.DeviceInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo {
    public String appId;
    public String appKey;
    public String channel;
    public String mainUrl;
    public String enterUrl;
    public String host;
    public int port;

    public short majorVersion;
    public short minorVersion;
    public short revisionVersion;

    /**
     * Default user id until another value is assigned.
     */
    public String userId = "10001";
    private String appLang = "zh-cn";


    private final DeviceInfo mDeviceInfo = new DeviceInfo();
    private final AppVersionInfo mVersionInfo = new AppVersionInfo();

    public void onInit() {
        // Config must load before updateVersionInfo, which calls Long.parseLong on appId.
        loadConfigInfo();
        initDeviceInfo();
        updateVersionInfo();
    }

    private void loadConfigInfo(){
        JSONObject json = getSdkJson();
        // All fields are read in one try block. A failing parse, such as a non-numeric port, skips
        // every later field, so those keep their earlier values.
        try {
            this.appId = Utils.GetJsonValue(json, "appId");
            this.appKey = Utils.GetJsonValue(json, "appKey");
            this.channel = Utils.GetJsonValue(json, "channel");
            this.mainUrl = Utils.GetJsonValue(json, "mainUrl");
            this.enterUrl = Utils.GetJsonValue(json, "enterUrl");
            this.host = Utils.GetJsonValue(json, "host");
            this.port = Integer.parseInt(Utils.GetJsonValue(json, "port"));
            this.majorVersion = Short.parseShort(Utils.GetJsonValue(json, "majorVersion"));
            this.minorVersion = Short.parseShort(Utils.GetJsonValue(json, "minorVersion"));
            this.revisionVersion = Short.parseShort(Utils.GetJsonValue(json, "revisionVersion"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns 0 when json is null, when the key is absent, or when getInt throws because the value
     * cannot be read as an int.
     */
    public int getJsonValueInt(JSONObject json, String name){
        try {
            if (json != null && json.has(name)) {
                return json.getInt(name);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    private void initDeviceInfo()
    {
        MyDevice.init();
        updateDeviceInfo();
    }

    /**
     * Copies MyDevice's cached country, language, IMEI, IP and MAC, which only MyDevice.init
     * refreshes. Model and OS are read from Build on every call.
     */
    private void updateDeviceInfo(){
        mDeviceInfo.device_id = MyDevice.getDeviceId();
        mDeviceInfo.locale  = MyDevice.getCountry();
        mDeviceInfo.language = MyDevice.getLanguage();
        mDeviceInfo.model = MyDevice.getModel();
        mDeviceInfo.os = MyDevice.getOS();
        mDeviceInfo.imei = MyDevice.getIMEI();
        mDeviceInfo.ip = MyDevice.getIp();
        mDeviceInfo.mac = MyDevice.getMac();
        mDeviceInfo.idfa = MyDevice.getIdfa();
    }

    /**
     * Refreshes and then returns the one shared DeviceInfo, so every caller holds the same object.
     */
    public DeviceInfo getDeviceInfo() {
        updateDeviceInfo();
        return mDeviceInfo;
    }

    /**
     * locale, language, imei, ip and mac are always written as empty strings, whatever was
     * collected. On a JSONException the partly filled object is still returned.
     */
    public JSONObject getDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            DeviceInfo info = getDeviceInfo();
            json.put("device_id", info.device_id);
            json.put("locale", "");
            json.put("language", "");
            json.put("model", info.model);
            json.put("os", info.os);
            json.put("imei", "");
            json.put("ip", "");
            json.put("mac", "");
            json.put("idfa", info.idfa);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void updateVersionInfo(){
        // Long.parseLong throws NumberFormatException for a null or non-numeric appId. Nothing
        // here catches it, so it propagates out of onInit and getVersionInfo.
        mVersionInfo.app_id = Long.parseLong(appId);
        // "zh-cn" until setAppLang stores the language.
        mVersionInfo.app_lang= appLang;
        mVersionInfo.major_version = majorVersion;
        mVersionInfo.minor_version = minorVersion;
        mVersionInfo.revision_version = revisionVersion;
        mVersionInfo.channel = channel;
        // Both placeholders get empty strings, giving "ad_channel=&ad_active=".
        mVersionInfo.ext =  String.format("ad_channel=%s&ad_active=%s", "", "");
    }
    /**
     * Sets the field as well as the object, so a later updateVersionInfo keeps this language
     * instead of restoring the old one.
     */
    public void setAppLang(String appLang){
        this.appLang = appLang;
        mVersionInfo.app_lang= appLang;
    }

    public AppVersionInfo getVersionInfo(){
        updateVersionInfo();
        return mVersionInfo;
    }
    /**
     * app_lang and ext are sent as empty strings. The three version numbers go out as shorts taken
     * from the refreshed AppVersionInfo.
     */
    public JSONObject getVersionJson() {
        JSONObject json = new JSONObject();
        try {
            AppVersionInfo info = getVersionInfo();
            json.put("app_id", info.app_id);
            json.put("app_lang", "");
            json.put("channel", info.channel);
            json.put("major_version", info.major_version);
            json.put("minor_version", info.minor_version);
            json.put("revision_version", info.revision_version);
            json.put("ext", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The asset file name comes from the R.string.config resource. The buffer is sized by
     * available() and decoded as UTF-8. Any failure leaves the empty JSONObject to be returned,
     * and loadConfigInfo then reads from it.
     */
    public JSONObject getSdkJson() {
        JSONObject sdk = new JSONObject();
        String path = Utils.Str(R.string.config);
        try {
            InputStream is = Utils.context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String json = new String(buffer, StandardCharsets.UTF_8);
            is.close();
            sdk = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdk;
    }
}
