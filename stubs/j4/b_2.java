// Stand-in for the Unity SCAR SDK's initialize/consent listener type.
package j4;

public interface b_2 {
}
