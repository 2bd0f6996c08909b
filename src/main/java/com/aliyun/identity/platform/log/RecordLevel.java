/*
 * The severity name written at the start of each RecordService event line.
 */
package com.aliyun.identity.platform.log;

public enum RecordLevel {
    LOG_INFO,
    LOG_ERROR
}
