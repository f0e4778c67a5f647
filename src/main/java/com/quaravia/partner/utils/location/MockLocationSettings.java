/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.quaravia.partner.utils.location;

public class MockLocationSettings  {
}
