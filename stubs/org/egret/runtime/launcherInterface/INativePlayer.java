// Stand-in for the Egret runtime's launcher interface (not served by any registry): only what
// the game app calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** A named interface the game's JS side calls with one string. */
    interface INativeInterface {
        void callback(String value);
    }
}
