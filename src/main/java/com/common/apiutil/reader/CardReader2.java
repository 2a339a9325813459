package com.common.apiutil.reader;

/**
 * Base of the *2 readers; it is the same as CardReader.
 */
public class CardReader2 extends CardReader {
}
