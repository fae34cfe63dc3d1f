/*
 * Exposes one permission name string as a constant inside a nested permission class.
 */
package com.meltavel.jiaoshi;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String jiaoshi=
"baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.lian.jiaoshi";
    }
}
