// Stand-in for the ads SDK's request configuration (not the real SDK), built with a_2: no ad service
// reads it, so it carries nothing.
package K0;

import java.util.List;

public class s_2 {
    private s_2() {
    }

    public static class a_2 {
        // Sets the test device ids.
        public a_2 b(List<String> testDeviceIds) {
            return this;
        }

        // Builds the configuration.
        public s_2 a() {
            return new s_2();
        }
    }
}
