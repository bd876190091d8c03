package com.telvinex.happyhappybread;

/**
 * Holds manifest permission names as constants.
 */
public final class Manifest {
    /**
     * The value is the package name followed by ".permission.C2D_MESSAGE".
     */
    public static final class permission {
        /**
               * The name of the permission that an application must have to receive messages 
               * from the GCM services.
               * <p>Protection level: signature
               */
        public static final String C2D_MESSAGE="com.telvinex.happyhappybread.permission.C2D_MESSAGE";
    }
}
