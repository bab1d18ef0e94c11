package com.ralmezo.PS90HD;

public final class Manifest {
    public static final class permission {
        public static final String READ_PROVIDER="com.ralmezo.devidprovider.permission.READ_PROVIDER";
    }
}
