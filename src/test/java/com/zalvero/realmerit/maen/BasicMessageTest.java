package com.zalvero.realmerit.maen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Settings;
import android.util.Base64;

import com.zalvero.realmerit.maen.config.GlobalConfiguration;
import com.zalvero.realmerit.maen.test.Test;

import io.flutter.embedding.engine.DartSide;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class BasicMessageTest {
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartSide();
    }

    private Object send(Object message) {
        // The reply is read right after send returns, so the handler must answer synchronously;
        // otherwise the sentinel "no reply" makes the assertion fail.
        Object[] reply = {"no reply"};
        dart.send("basicMessage", message, r -> reply[0] = r);
        return reply[0];
    }

    private static HashMap<String, Object> message(String type, String data) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("basicMessage", type);
        if (data != null) m.put("data", data);
        return m;
    }

    /**
     * Mirrors AESUtil.decrypt in reverse, with NO_WRAP so the Base64 has no line breaks.
     */
    private static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @org.junit.Test
    public void initDataRepliesEnvAndVersion() {
        assertEquals(Map.of("env", "1", "version", "2.8.0"), send(message("initData", null)));
    }

    @org.junit.Test
    public void decryptGatewayDataRepliesUrls() throws Exception {
        String json = "{\"api_url\":\"http://127.0.0.1:8080/\",\"file_url\":\"http://127.0.0.1:8081/f/\","
                + "\"scrm_file_url\":\"http://127.0.0.1:8081/s/\",\"identifier\":\"H001\",\"hospital_name\":\"华山医院\",\"cdn_url\":\"x\"}";
        Object reply = send(message("decryptGatewayData", encrypt(json, GlobalConfiguration.QR_BASE64_DECRYPT_KEY)));
        // Only the five listed keys come back; cdn_url from the decrypted JSON is left out.
        assertEquals(Map.of("api_url", "http://127.0.0.1:8080/", "file_url", "http://127.0.0.1:8081/f/",
                "scrm_file_url", "http://127.0.0.1:8081/s/", "identifier", "H001", "hospital_name", "华山医院"), reply);
    }

    @org.junit.Test
    public void badGatewayDataOrMessageRepliesEmptyMap() throws Exception {
        // Empty text, text that is not Base64, JSON encrypted with another key, and correctly
        // encrypted text that is not JSON.
        String[] bad = {"", "not base64 !!", encrypt("{\"api_url\":\"x\"}", "AnotherKey123456"),
                encrypt("hello", GlobalConfiguration.QR_BASE64_DECRYPT_KEY)};
        for (String data : bad) {
            assertEquals(data, Map.of(), send(message("decryptGatewayData", data)));
        }
        // A missing data key, a null message and an empty map also reply an empty map rather than
        // an error.
        assertEquals(Map.of(), send(message("decryptGatewayData", null)));
        assertEquals(Map.of(), send(null));
        assertEquals(Map.of(), send(new HashMap<>()));
    }

    @org.junit.Test
    public void deviceChecksReplyTheSettings() {
        // Developer settings on and adb off, so the two checks must return opposite values.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        assertEquals(Map.of("result", true), send(message("checkDevelopMode", null)));
        assertEquals(Map.of("result", false), send(message("checkAdbMode", null)));
        // Root status depends on the host, so only the result type is checked.
        assertTrue(((Map<?, ?>) send(message("checkRoot", null))).get("result") instanceof Boolean);
    }

    @org.junit.Test
    public void checkSignRepliesSha1OfSigningCertificate() {
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        // Gives the package one signing certificate so the reply can be checked against a fixed
        // hex SHA-1.
        shadowOf(signingInfo).setSignatures(new Signature[]{new Signature("3082010a0102030405")});
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signingInfo = signingInfo;
        assertEquals(Map.of("result", "ba53e06da20fadf3827221c5217592286c1c27c9"), send(message("checkSign", null)));
    }

    @org.junit.Test
    public void versionTestPrintsTheFourComparisons() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, even if Test.main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The expected results match StringUtil.compareVersion's rules: equal 0, lower -1, higher
        // 1, and 1.2.0 is higher than 1.1.3 at the second segment.
        assertEquals("1.1.3 compare 1.1.3 result:0\n1.1.2 compare 1.1.3 result:-1\n"
                + "1.1.4 compare 1.1.3 result:1\n1.2.0 compare 1.1.3 result:1\n", printed.toString());
    }
}
