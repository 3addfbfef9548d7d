// Stand-in for the ads SDK's reward item (not the real SDK): the callers read nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
