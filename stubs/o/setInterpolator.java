// Stand-in for the Dropbox SDK's request config (client identifier); the SDK is not rebuilt here.
package o;

public final class setInterpolator {
    public setInterpolator(String clientIdentifier) {
    }
}
