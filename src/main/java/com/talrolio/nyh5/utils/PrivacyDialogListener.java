/*
 * A pair of callbacks: the implementer gets clickConfirm or clickCancle for the user's choice.
 */
package com.talrolio.nyh5.utils;

/**
 * Answers of UserPrivacyDialog.
 */
public interface PrivacyDialogListener {

    void clickConfirm();

    void clickCancle();

}
