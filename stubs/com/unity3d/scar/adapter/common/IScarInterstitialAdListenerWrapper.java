// Stand-in for the Unity SCAR SDK's interstitial load listener.
package com.unity3d.scar.adapter.common;

public interface IScarInterstitialAdListenerWrapper {
}
