/*
 * States of LineEndingDetector's parser: scanning, just after a carriage return, and done.
 */
package com.miratra.io;

enum DetectorState
{

	MAIN, RECEIVED_CR, FINISHED,
}
