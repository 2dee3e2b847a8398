// Stand-in for the danmaku (scrolling comments) library: bad data given to a loader.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
