// Stand-in for the ads SDK's load error (not the real SDK): a code and a message.
package adcore;

public class AdLoadFailure extends AdFailure {
    public AdLoadFailure(int code, String message) {
        super(code, message);
    }
}
