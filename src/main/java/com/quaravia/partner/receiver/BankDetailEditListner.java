package com.quaravia.partner.receiver;

/**
 * Callback for a bank item click, passing the row position and the entered value.
 */
public interface BankDetailEditListner
{
    void OnBankItemClickListener(int position, String value);
}
