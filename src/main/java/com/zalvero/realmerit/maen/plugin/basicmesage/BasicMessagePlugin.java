package com.zalvero.realmerit.maen.plugin.basicmesage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.config.GlobalConfiguration;
import com.zalvero.realmerit.maen.response.UrlsResponse;
import com.zalvero.realmerit.maen.tools.AESUtil;
import com.zalvero.realmerit.maen.tools.StringUtil;
import com.scottyab.rootbeer.RootBeer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Flutter plugin on a BasicMessageChannel named by pluginKey. Each message is a map whose
 * "basicMessage" entry picks the action, and the reply is always a map.
 */
public class BasicMessagePlugin implements BasicMessageChannel.MessageHandler<Object>, FlutterPlugin, ActivityAware {
    private  String pluginKey;
    private MainActivity activity;
    public BasicMessageChannel<Object> basicMessageChannel;

    public BasicMessagePlugin(MainActivity activity,String pluginKey)
    {
        this.activity = activity;
        this.pluginKey = pluginKey;
    }

    public BasicMessageChannel<Object> getBasicMessageChannel()
    {
        return basicMessageChannel;
    }



    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
        // The channel is created only here, so getBasicMessageChannel returns null until the
        // engine attaches.
        basicMessageChannel = new BasicMessageChannel<Object>(binaryMessenger, pluginKey, StandardMessageCodec.INSTANCE );
        basicMessageChannel.setMessageHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }



    @Override
    public void onMessage(@Nullable Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
        // A null message gets an empty map back rather than an error, so the Dart side always
        // receives a reply.
        if(message == null){
            reply.reply(new HashMap<>());
            return;
        }
        Map<String,String> map;
        try {
            // This cast is unchecked and does not verify the entry types. A value that is not a
            // String fails later, at map.get, outside this try.
            map = (Map<String, String>) message;
        }catch (Exception e)
        {
            reply.reply(new HashMap<>());
            return;
        }
        String type = map.get("basicMessage");
        // A missing or empty "basicMessage" key is answered with an empty map.
        if(StringUtil.isEmpty(type)){
            reply.reply(new HashMap<>());
            return;
        }
        // An unknown type falls through the switch with no reply, so the Dart caller's future
        // never completes.
        switch (type){
            case "initData":
                initData(reply);
                break;
            case "decryptGatewayData":
                decryptGatewayData(map, reply);
                break;
            case "checkDevelopMode":
                checkDevelopMode(map,reply);
                break;
            case "checkAdbMode":
                checkAdbMode(map, reply);
                break;
            case "checkRoot":
                checkRoot(map, reply);
                break;
            case "checkSign":
                checkSign(map, reply);
                break;
        }
    }

    /**
     * 初始化数据
     * @param reply
     */
    private void initData(BasicMessageChannel.Reply<Object> reply) {
        Map<String,String> map = new HashMap<>();
        // The environment code is sent as a string because the reply map is typed String to
        // String.
        map.put("env",""+ GlobalConfiguration.ENVIRONMENT_CODE);
        String version = "2.8.0";
        map.put("version",version);
        reply.reply(map);
    }

    /**
     * 解密网关传输数据
     * @param map
     * @param reply
     */
    private void decryptGatewayData(Map<String, String> map, BasicMessageChannel.Reply<Object> reply) {
        String key = "data";
        String encodeData = map.get(key);
        if(StringUtil.isEmpty(encodeData)){
            reply.reply(new HashMap<>());
            return;
        }
        // The "data" value is decrypted with the fixed configuration key. An empty result, as when
        // decryption fails, ends in an empty reply.
        String checkJson = AESUtil.decrypt(encodeData, GlobalConfiguration.QR_BASE64_DECRYPT_KEY);
        if(StringUtil.isEmpty(checkJson)){
            reply.reply(new HashMap<>());
            return;
        }
        Gson gson = new Gson();
        UrlsResponse.Urls urls = null;
        try {
            // A JSON parse failure is replied to here. Gson can also return null for JSON that is
            // the literal null, and then urls.getApi_url() throws below.
            urls = gson.fromJson(checkJson,UrlsResponse.Urls.class);
        } catch (Exception e) {
            e.printStackTrace();
            reply.reply(new HashMap<>());
            return;
        }
        String baseUrl = urls.getApi_url();
        // The return value is ignored, so this call matters only for any side effect inside
        // StringUtil.
        StringUtil.getRetrofitBaseUrl(baseUrl);
        // The reply keys mirror the UrlsResponse.Urls getters, and values may be null when a field
        // is absent from the JSON.
        Map<String,String> resultMap = new HashMap<>();
        resultMap.put("api_url",urls.getApi_url());
        resultMap.put("file_url",urls.getFile_url());
        resultMap.put("scrm_file_url",urls.getScrm_file_url());
        resultMap.put("identifier",urls.getIdentifier());
        resultMap.put("hospital_name",urls.getHospital_name());
        reply.reply(resultMap);
    }

    /**
     * 检测是否开启开发者模式
     * @param map
     * @param reply
     */
    private void checkDevelopMode(Map<String, String> map, BasicMessageChannel.Reply<Object> reply) {
        boolean isOpenDevelopMode = false;
        try {
            // The DEVELOPMENT_SETTINGS_ENABLED key is read through Settings.Secure. It defaults to
            // 0, so an unreadable setting reports false.
            isOpenDevelopMode = Settings.Secure.getInt(activity.getApplicationContext().getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        }catch (Exception e){}
        Map<String, Boolean> resultMap = new HashMap<>();
        resultMap.put("result",isOpenDevelopMode);
        reply.reply(resultMap);
    }

    /**
     * 检测ADB设置是否开启
     * @param map
     * @param reply
     */
    private void checkAdbMode(Map<String, String> map, BasicMessageChannel.Reply<Object> reply) {
        boolean isOpenAdbMode = false;
        try {
            // The adb flag is read the same way. A missing key or an exception leaves the result
            // false.
            isOpenAdbMode = Settings.Secure.getInt(
                    activity.getApplicationContext().getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0) != 0;
        }catch (Exception e){}

        Map<String, Boolean> resultMap = new HashMap<>();
        resultMap.put("result",isOpenAdbMode);
        reply.reply(resultMap);
    }

    /**
     * 检测root状態
     * @param map
     * @param reply
     */
    private void checkRoot(Map<String, String> map, BasicMessageChannel.Reply<Object> reply) {
        boolean isRoot = false;
        try {
            // Any exception during detection is swallowed, so the reply is "not rooted" in that
            // case.
            isRoot = isRoot();
        }catch (Exception e){}
        Map<String, Boolean> resultMap = new HashMap<>();
        resultMap.put("result",isRoot);
        reply.reply(resultMap);
    }

    /**
     * Checks run in order and the first decisive one wins. RootBeer comes first, then su binaries
     * on disk, then running su, then build tags, then known root packages.
     */
    private boolean isRoot() {
        RootBeer rootBeer = new RootBeer(activity.getApplicationContext());
        // RootBeer库判断
        if (rootBeer.isRooted()) {
            return true;
        }

        // 检测系统分区下是否存在su文件
        String[] pathlist = new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/",
                "/system/sbin/", "/usr/bin/", "/vendor/bin/"};
        for (String path : pathlist) {
            File file = new File(path + "su");
            if (file.exists()) {
                return true;
            }
        }

        // 执行 su 命令判断
        Process process = null;
        try {
            // On many unrooted devices exec("su") throws, because no su binary can be run. The
            // catch below then falls through to the next check.
            process = Runtime.getRuntime().exec("su");
            // su's shell gets no input: closing its stdin ends it, so the reads below reach the end.
            process.getOutputStream().close();
            BufferedReader inStream = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader errStream = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            // stdout is read before stderr, until the shell ends.
            while ((line = inStream.readLine()) != null) {
                if (line.contains("su")) {
                    return true;
                }
            }

            while ((line = errStream.readLine()) != null) {
                // A shell reply of "not found" or "Permission denied" ends this check, and the
                // remaining checks still run.
                if (line.contains("not found") ||
                        line.contains("Permission denied")) {
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            if (process != null) {
                // The process is destroyed on every path, including the early returns inside the
                // try.
                process.destroy();
            }
        }

        // 检测系统编译标签
        try {
            Process tagsProcess = Runtime.getRuntime()
                    .exec("getprop ro.build.tags");
            BufferedReader reader = new BufferedReader(new InputStreamReader(tagsProcess.getInputStream()));
            String line = reader.readLine();
            reader.close();
            tagsProcess.destroy();
            // A test-keys build is rooted; release-keys and other tags go on to the package check.
            if (line != null && line.contains("test-keys")) {
                return true;
            }
        } catch (Exception ignored) {}

        // List of known root packages
        final String[] packageNames = {
                "com.koushikdutta.superuser",
                "com.topjohnwu.magisk",
                "eu.chainfire.supersu"
        };

        // 检测APP包名是否存在
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        for (String packageName : packageNames) {
            try {
                // getPackageInfo throws NameNotFoundException for an app that is not installed.
                // Reaching the return therefore means the package exists.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return false;
    }

    /**
     * APP签名校验
     * @param map
     * @param reply
     */
    private void checkSign(Map<String, String> map, BasicMessageChannel.Reply<Object> reply) {
        String sign = "";
        try {
            PackageManager packageManager = activity.getApplicationContext().getPackageManager();
            String packageName = activity.getApplicationContext().getPackageName();
            Signature signature = null;
            // From API 28 (P), signingInfo replaces the deprecated GET_SIGNATURES flag. Only the
            // first current signer is hashed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo signatureInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                Signature[] signingCertificateHistory = signatureInfo.signingInfo.getApkContentsSigners();
                if(signingCertificateHistory.length>0){
                    signature = signingCertificateHistory[0];
                }
            } else {
                PackageInfo signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature[] signatureArrays = signatures.signatures;
                if(signatureArrays.length>0){
                    signature = signatureArrays[0];
                }
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // If no signer was found, signature is null and this throws. The catch then leaves
            // sign as "" in the reply.
            md.update(signature.toByteArray());
            byte[] digests = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digests) {
                // Each byte is written as two lowercase hex digits. A 20-byte SHA-1 therefore
                // gives 40 characters, for example byte 0x0A becomes "0a".
                sb.append(String.format("%02x", b));
            }
            sign = sb.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("result",sign);
        reply.reply(resultMap);
    }
}
