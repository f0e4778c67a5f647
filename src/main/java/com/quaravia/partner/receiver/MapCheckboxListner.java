/*
 * Single-method callback that hands its implementer the clicked row's position.
 */
package com.quaravia.partner.receiver;

public interface MapCheckboxListner
{
    void onMapItemclickListner(int position);
}
