/*
 * Returns the agreement sentence and link label, each chosen by LocalizedText between an English
 * and a Chinese text, plus a fixed English Exit label.
 */
package bravarix;

import com.miratra.sc.application.util.LocalizedText;

public final class AgreementTexts {



    public static String getAgreementPrefix() {
        return LocalizedText.of("I understand and agree to all terms and conditions of the", "我理解并同意许可协议的所有条款和条件：");
    }

    public static String getLicenseAgreementLink() {
        return "<a href=\"dummy\">" + LocalizedText.of("license agreement", "许可协议") + "</a>";
    }


    public static String getExitLabel() {
        return "Exit";
    }
}
