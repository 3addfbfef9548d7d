// Stand-in for the ads SDK's display error (not the real SDK): the stand-in's ads never fail to
// show, so it carries nothing.
package com.google.android.gms.ads;

public class AdError {
}
