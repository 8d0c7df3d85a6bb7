// Stand-in for the Play Licensing library (LVL) obfuscator: the stand-in checker stores nothing, so it keeps nothing.
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
