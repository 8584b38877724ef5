// Stand-in for the Google Mobile Ads SDK's InitializationStatus: it holds nothing.
package com.google.android.gms.ads.initialization;

/**
 * A class with no members here, whereas in the SDK it is an interface that reports adapter status.
 */
public class InitializationStatus {
}
