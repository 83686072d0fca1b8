// Stand-in for the Unity SCAR SDK's rewarded load listener.
package com.unity3d.scar.adapter.common;

public interface IScarRewardedAdListenerWrapper {
}
