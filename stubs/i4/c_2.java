// Stand-in for the Unity SCAR SDK's DSP registry handed to the ad load calls of f_2.
package i4;

public interface c_2 {
}
