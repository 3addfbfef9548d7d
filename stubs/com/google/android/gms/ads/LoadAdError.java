// Stand-in for the ads SDK's load error (not the real SDK): the stand-in's ads always load, so it
// carries nothing.
package com.google.android.gms.ads;

public class LoadAdError {
}
