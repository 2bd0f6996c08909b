package com.aliyun.identity.platform.config;

/**
 * The object store and the temporary credentials that the identity service gives a session.
 */
public class OSSConfig {
    public String OssEndPoint;
    public String BucketName;
    public String FileNamePrefix;
    /**
     * Keep these three out of RecordService events, which go to the log on flush.
     */
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SecurityToken;
}
