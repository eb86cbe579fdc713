/*
 * Stand-in for the phone's SMS / premium-SMS billing, which MicroEmulator does not have (no messaging
 * package is served). It is not a messaging or billing implementation: it sends nothing, charges
 * nothing, and answers every request "unpaid" (false). Only a test's own call to answerPaidForTest
 * may make it answer otherwise; nothing in the client calls that method.
 */
package unnamed;

public final class SmsBilling {
    private static boolean paid = false;
    /** Answers unpaid; nothing leaves the device. */
    public static boolean send(String purpose, String number, String text) {
        return paid;
    }

    /** For tests only. */
    public static void answerPaidForTest(boolean answer) {
        paid = answer;
    }
}
