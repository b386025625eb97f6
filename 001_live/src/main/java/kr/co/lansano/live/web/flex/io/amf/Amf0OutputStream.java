/*
 * Encodes Java values as AMF0. Null, strings, characters, numbers, booleans, dates and calendars
 * get their own AMF0 markers. Any other object is written as an AVM+ marker followed by an AMF3
 * encoding, produced by an Amf3OutputStream that wraps the same OutputStream. No AMF0 reference
 * table is kept here, so reset only clears the AMF3 writer.
 */
package kr.co.lansano.live.web.flex.io.amf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class Amf0OutputStream extends AmfOutputStream
{
    protected Amf3OutputStream amf3Out = null;
    
    
    public Amf0OutputStream(OutputStream out) 
    {
        super(out);
        
        amf3Out = new Amf3OutputStream(out);
    }
    

    public void reset()
    {
        amf3Out.reset();
    }

    
    public void writeObject(Object obj) throws IOException
    {
        if (obj == null)
            write(Amf0Types.NULL_MARKER);
        else if (obj instanceof String)
            writeString((String) obj);
        else if (obj instanceof Number)
            writeNumber((Number) obj);
        else if (obj instanceof Boolean)
        {
            write(Amf0Types.BOOLEAN_MARKER);
            writeBoolean(((Boolean) obj).booleanValue());
        }
        else if (obj instanceof Character)
            writeString(obj.toString());
        else if (obj instanceof Date)
            writeDate((Date) obj);
        else if (obj instanceof Calendar)
            writeDate(((Calendar) obj).getTime());
        else
        {
            writeByte(Amf0Types.AVMPLUS_OBJECT_MARKER);
            amf3Out.writeObject(obj);
        }
    }
    
    
    protected void writeNumber(Number num) throws IOException
    {
        write(Amf0Types.NUMBER_MARKER);
        // Every Number, longs included, is widened to a double, so a long above 2^53 can lose
        // precision.
        writeDouble(num.doubleValue());
    }
    

    protected void writeDate(Date d) throws IOException
    {
        write(Amf0Types.DATE_MARKER);
        // The time is written as milliseconds since the epoch, the form Amf0InputStream.readDate
        // expects.
        writeDouble(d.getTime());
        writeS16(0);            // time zone
    }
    
    
    protected void writeString(String s) throws IOException
    {       
        int strlen = s.length();
        // The buffer is sized at three bytes per char.
        byte[] buf = getBuffer(strlen * 3);
        int utflen = encodeUTF(s, buf);
        // An encoded length up to 65535 fits the 16-bit length field of a plain string. For
        // example, 70000 bytes switches to the long-string marker with a 32-bit length.
        if (utflen <= 0xFFFF)
        {
            write(Amf0Types.STRING_MARKER);
            writeU16(utflen);
        }
        else
        {
            write(Amf0Types.LONG_STRING_MARKER);
            writeU32(utflen);
        }
        write(buf, 0, utflen);
    }
}
