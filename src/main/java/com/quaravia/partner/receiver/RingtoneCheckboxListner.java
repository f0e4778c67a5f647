/*
 * Single-method callback that hands its implementer the position of a clicked item.
 */
package com.quaravia.partner.receiver;

public interface RingtoneCheckboxListner
{
    void onItemclickListner(int position);
}
