package com.elrevex.security.function.clean.file;

/**
 * File categories of the file cleaner. Parcels carry the ordinal, so the order is fixed.
 */
public enum FileType {
    IMAGE, VIDEO, MUSIC, DOCUMENT, COMPRESSION
}
