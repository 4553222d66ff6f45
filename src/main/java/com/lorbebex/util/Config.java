/*
 * Declares an empty class with no fields or methods.
 */
package com.lorbebex.util;

public class Config
{
	
}
