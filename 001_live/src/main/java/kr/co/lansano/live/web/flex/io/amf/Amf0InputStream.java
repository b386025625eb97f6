/*
 * Decodes AMF0-encoded values from a byte stream into Java objects, one value per readObject call,
 * each starting with a marker byte. Numbers, booleans, strings, nulls, dates and strict arrays are
 * decoded here. A value marked as AVM+ goes to an Amf3InputStream built over the same InputStream,
 * and the remaining markers raise AmfMessageException. Strict arrays are recorded in a reference
 * table, so a later reference marker returns the same list instance. That table and the AMF3
 * reader's tables persist across readObject calls until reset clears them.
 */
package kr.co.lansano.live.web.flex.io.amf;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Amf0InputStream extends AmfInputStream
{
    /**
     * Holds each strict array in the order it began decoding; an AMF0 reference value is an index
     * into this list.
     */
    protected List<Object>          objectRefTable = null;
    /**
     * A single instance serves every AVM+ value, so its own string, object and traits tables
     * accumulate across those values.
     */
    protected Amf3InputStream       amf3In = null;
    
    public Amf0InputStream(InputStream in) 
    {
        super(in);
        
        objectRefTable = new ArrayList<Object>();
        amf3In = new Amf3InputStream(in);
    }

    
    /**
     * Both readers are cleared, so no reference index from an earlier message resolves in the next
     * one.
     */
    public void reset()
    {
        objectRefTable.clear();
        
        if (amf3In != null)
            amf3In.reset();
    }
    
    
    public Object readObject() throws IOException, ClassNotFoundException 
    {
        Object obj = null;
        
        int type = readU8();
        switch (type)
        {
            case Amf0Types.NUMBER_MARKER:
                obj = readDouble();
                break;
                
            case Amf0Types.BOOLEAN_MARKER:
                obj = readBoolean();
                break;
                
            case Amf0Types.STRING_MARKER:
                obj = readString();
                break;
                
            case Amf0Types.NULL_MARKER:
                obj = readNull();
                break;
            
            case Amf0Types.UNDEFINED_MARKER:
                // Undefined carries no payload and is returned as null.
                break;
                
            case Amf0Types.REFERENCE_MARKER:
                // An index past the table's end makes ArrayList.get throw
                // IndexOutOfBoundsException rather than AmfMessageException.
                int refNum = readU16();
                obj = objectRefTable.get(refNum);
                break;
                
            case Amf0Types.OBJECT_MARKER:
                throw new AmfMessageException("AMF0 object is not implemented");
                
            case Amf0Types.ECMA_ARRAY_MARKER:
                throw new AmfMessageException("AMF0 ECMA Array is not implemented");
                
            case Amf0Types.OBJECT_END_MARKER:
                throw new AmfMessageException("Unexpected AMF0 object-end marker.");
                
            case Amf0Types.STRICT_ARRAY_MARKER:
                obj = readArray();
                break;
                
            case Amf0Types.DATE_MARKER:
                obj = readDate();
                break;
                
            case Amf0Types.LONG_STRING_MARKER:
                throw new AmfMessageException("AMF0 long string is not implemented.");
                
            case Amf0Types.UNSUPPORTED_MARKER:
                throw new AmfMessageException("Not supported AMF0 type marker.");
                
            case Amf0Types.RECORDSET_MARKER:
                throw new AmfMessageException("Unexpected AMF0 recordset marker.");   
                
            case Amf0Types.XML_DOCUMENT_MARKER:
                throw new AmfMessageException("AMF0 XML is not implemented.");
                
            case Amf0Types.TYPED_OBJECT_MARKER:
                throw new AmfMessageException("AMF0 typed object is not implemented");
                
            case Amf0Types.AVMPLUS_OBJECT_MARKER:
                obj = amf3In.readObject();
                break;
                
            default:
                throw new AmfMessageException("Unknown AMF0 type marker:" + type);
        }
        
        return obj;
    }
    
    
    protected Date readDate() throws IOException
    {
        // The date is a double holding milliseconds since the epoch; the cast drops any fractional
        // part.
        long time = (long) readDouble();
        readS16();      // skip time zone
        return new Date(time);
    }
    
    
    protected String readString() throws IOException
    {
        return readUTF();
    }
    

    protected Object readArray() throws IOException, ClassNotFoundException
    {
        int size = readU32();
        // A negative count is rejected before anything is registered in the reference table.
        if (size < 0)
            throw new IOException("Invalid AMF0 strict array length: " + size);
        List<Object> olist = new ArrayList<Object>();
        // The list is registered before its elements are read, so an element that refers back to
        // this array gets the list being filled.
        objectRefTable.add(olist);
        
        for (int i=0; i<size; i++)
            olist.add(readObject());
        return olist;
    }
}
