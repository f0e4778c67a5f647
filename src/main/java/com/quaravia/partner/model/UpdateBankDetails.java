package com.quaravia.partner.model;

import com.quaravia.partner.net.TResponse;

/**
 * Answer of edit_payment_info. It carries only the envelope: flag 811 means the bank details
 * were saved, and the message is shown either way.
 */
public class UpdateBankDetails extends TResponse {
}
