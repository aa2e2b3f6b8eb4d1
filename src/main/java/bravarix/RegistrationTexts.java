/*
 * Supplies registration strings; only the title goes through Messages.localize, while the other
 * two are fixed English.
 */
package bravarix;

public class RegistrationTexts {
    public static String getRegisterTitle() {
        return Messages.localize("Register");
    }

    public static String getRegisterText() {
        return "Register";
    }

    public static String getLicenseFileLabel() {
        return "License File";
    }
}
