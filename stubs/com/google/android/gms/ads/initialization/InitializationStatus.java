// Stand-in for Google Mobile Ads (not served by any registry here): the status handed to the
// listener, which the game does not read.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
