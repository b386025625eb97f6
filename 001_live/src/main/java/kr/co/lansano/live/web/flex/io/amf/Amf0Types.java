/*
 * Lists the one-byte markers that begin every AMF0 value. Amf0InputStream switches on them when
 * decoding, and Amf0OutputStream writes them before each payload.
 */
package kr.co.lansano.live.web.flex.io.amf;

public class Amf0Types
{
    public static final int NUMBER_MARKER = 0x00;
    public static final int BOOLEAN_MARKER = 0x01;
    public static final int STRING_MARKER = 0x02;
    public static final int OBJECT_MARKER = 0x03;
    public static final int MOVIE_CLIP_MARKER = 0x04;
    public static final int NULL_MARKER = 0x05;
    public static final int UNDEFINED_MARKER = 0x06;
    public static final int REFERENCE_MARKER = 0x07;
    public static final int ECMA_ARRAY_MARKER = 0x08;
    public static final int OBJECT_END_MARKER = 0x09;
    public static final int STRICT_ARRAY_MARKER = 0x0A;
    public static final int DATE_MARKER = 0x0B;
    public static final int LONG_STRING_MARKER = 0x0C;
    public static final int UNSUPPORTED_MARKER = 0x0D;
    public static final int RECORDSET_MARKER = 0x0E;
    public static final int XML_DOCUMENT_MARKER = 0x0F;
    public static final int TYPED_OBJECT_MARKER = 0x10;
    /**
     * Announces that the single value after it is encoded as AMF3.
     */
    public static final int AVMPLUS_OBJECT_MARKER = 0x11;
}
