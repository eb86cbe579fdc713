/*
 * Stand-in for the phone's SMS / premium-SMS billing, which MicroEmulator does not have (no messaging
 * package is served). It is not a messaging or billing implementation: it sends nothing, charges
 * nothing, and answers every request "unpaid" (false). Only a test's own call to answerPaidForTest
 * may make it answer otherwise; nothing in the client calls that method.
 */
package unnamed;

public final class SmsBilling {
    private static boolean paid = false;
    /** The last request, kept for tests: its purpose, phone number and text. */
    public static String lastPurpose;
    public static String lastNumber;
    public static String lastText;

    /** Records the request and answers unpaid; nothing leaves the device. */
    public static boolean send(String purpose, String number, String text) {
        lastPurpose = purpose;
        lastNumber = number;
        lastText = text;
        return paid;
    }

    /** For tests only. */
    public static void answerPaidForTest(boolean answer) {
        paid = answer;
    }
}
