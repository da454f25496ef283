/*
 * Package-private class with only an empty constructor; it holds no state or behavior.
 */
package com.lorretec.live.core;

class EpgReserved {
    EpgReserved() {
    }
}
