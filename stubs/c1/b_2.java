// Stand-in for the ads SDK's reward item (not the real SDK): an amount and a type.
package c1;

public class b_2 {
    private final int amount;
    private final String type;

    b_2(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
