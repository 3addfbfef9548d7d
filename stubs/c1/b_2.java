// Stand-in for the ads SDK's reward item (not the real SDK): the callers read nothing from it.
package c1;

public class b_2 {
}
