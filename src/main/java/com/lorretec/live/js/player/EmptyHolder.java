/*
 * Declares a package-private class with no fields or methods.
 */
package com.lorretec.live.js.player;

class EmptyHolder {

}
