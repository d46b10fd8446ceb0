/*
 * Declares an empty class with no fields or methods.
 */
package org.fensafen.xucker.rcp.mediainfo;

public class MediaInfoData {
}
