// Stand-in for the Unity SCAR SDK's metadata of an ad, handed to the ad load calls of IScarAdapter.
package com.unity3d.scar.adapter.common.scarads;

public interface ScarAdMetadata {
}
