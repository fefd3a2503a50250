/*
 * Declares an empty final class that has no members and no behavior.
 */
package com.pelbeto.utils;

public final class EncodingHandler 
{
}
