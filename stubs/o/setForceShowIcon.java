// Stand-in for the Dropbox SDK's write modes: asBinder overwrites an existing file.
package o;

public enum setForceShowIcon {
    asBinder
}
