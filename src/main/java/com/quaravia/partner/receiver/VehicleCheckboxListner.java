/*
 * Single-method callback that hands its implementer an int position for a clicked item.
 */
package com.quaravia.partner.receiver;

public interface VehicleCheckboxListner
{
    void onItemclickListner(int posisationItem);
}
