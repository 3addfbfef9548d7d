// Stand-in for the ads SDK's full-screen ad request (not the real SDK): carries nothing.
package adcore;

public class AdRequestParams {
    private AdRequestParams() {
    }

    public static class Builder {
        public AdRequestParams build() {
            return new AdRequestParams();
        }
    }
}
