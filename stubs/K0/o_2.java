// Stand-in for the ads SDK's reward listener (not the real SDK): a(item) is told the reward earned.
package K0;

import c1.b_2;

public interface o_2 {
    void a(b_2 rewardItem);
}
