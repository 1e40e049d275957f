package com.telraria.magicbox.reader.smil;

/**
 * Reads a page's SMIL media overlay (the spoken audio clips and the text they highlight) for read aloud.
 */
public class SMILXMLParser {
}
