// Stand-in for the status passed to OnInitializationCompleteListener (no adapters to report).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
