package com.quaravia.partner.receiver;

/**
 * Callback for a bank item click, passing an int and the billing type.
 */
public interface BankDetailEditListner
{
    void OnBankItemClickListener(int ringtneModel, String billingType);
}
