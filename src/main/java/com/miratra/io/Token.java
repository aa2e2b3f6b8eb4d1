/*
 * Input symbols for LineEndingDetector: ordinary character, carriage return, line feed and end of
 * input.
 */
package com.miratra.io;

enum Token
{

	SYMBOL, CR, LF, EOF,
}
