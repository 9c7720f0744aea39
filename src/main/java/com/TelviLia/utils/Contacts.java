/*
 * Declares an empty public class with no fields or methods.
 */
package com.TelviLia.utils;

public class Contacts
{
}
