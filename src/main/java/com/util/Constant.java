/*
 * Holds static, non-final path and app id strings that any class can read or reassign.
 */
package com.util;

public class Constant {
    public static String CRASH_PATH = "";// 崩溃日志存储地址
    public static String ROOT_PATH = ""; // 根目录
    public static String APP_ID = "YOUR_APP_ID";
}
