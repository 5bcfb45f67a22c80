/*
 * Holds the string under the tos_agreement_prompt key, which is null if the key is absent.
 */
package co.normelia.android.models;

import com.google.gson.annotations.SerializedName;

public class Translations {

    @SerializedName("tos_agreement_prompt")
    private String tosAgreementPrompt;

    public String getTosAgreementPrompt() {
        return tosAgreementPrompt;
    }
}
