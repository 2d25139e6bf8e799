// Stand-in for the Dropbox SDK's base exception.
package o;

public class cancel extends Exception {
    public cancel(String message) {
        super(message);
    }
}
