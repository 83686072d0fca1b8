// Stand-in for the Unity SCAR SDK's listener of the signal calls.
package com.unity3d.scar.adapter.common.signals;

public interface ISignalCollectionListener {
}
