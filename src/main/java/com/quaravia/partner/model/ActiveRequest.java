/*
 * Empty model type that declares no fields, constructors or methods.
 */
package com.quaravia.partner.model;

public class ActiveRequest {

}
