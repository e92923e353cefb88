// Stand-in for the load error handed to AdListener.onAdFailedToLoad (no ad server: always "no fill").
package com.google.android.gms.ads;

public class LoadAdError {
}
