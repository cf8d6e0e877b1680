package com.zalvero.realmerit.maen.config;

/**
 * 全局配置
 */
public class GlobalConfiguration {
    /**
     * 环境编码，initData 时回传给 Flutter：0 测试环境，1 正式环境
     */
    public static final int ENVIRONMENT_CODE = 1;

    /**
     * 网关数据（二维码）解密 key：AES/ECB/PKCS5Padding，16 字节即 AES-128
     */
    public static final String QR_BASE64_DECRYPT_KEY = "RealMeritMaen#16";
}
