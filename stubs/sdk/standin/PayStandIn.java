// Switch shared by the payment stand-ins (com.alipay.sdk.app.PayTask and the WeChat IWXAPI from WXAPIFactory),
// which stand in for the Alipay and WeChat apps. Payments answer unpaid (cancelled by the user) unless a test
// calls setPaid(true). Nothing in the app calls setPaid.
package standin;

public class PayStandIn {
    private static volatile boolean paid;

    /** For tests only: true makes the payment stand-ins answer "paid". */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean isPaid() {
        return paid;
    }
}
