package com.quaravia.partner.model;

/**
 * One row of the ring choice list in Settings: a titled choice like MapNavigationModel.
 */
public class RingtoneModel extends MapNavigationModel {
}
