// Stand-in for the Play Licensing library (LVL) Policy: only the response code the stand-in checker answers.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
