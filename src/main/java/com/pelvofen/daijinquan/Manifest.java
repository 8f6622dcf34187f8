/*
 * Exposes this package's custom permission name as a string constant for code to reference.
 */
package com.pelvofen.daijinquan;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pelvofen.daijinquan.permission.JPUSH_MESSAGE";
    }
}
