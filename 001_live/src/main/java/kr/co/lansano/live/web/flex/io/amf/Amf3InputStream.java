/*
 * Decodes AMF3-encoded values into Java objects. Primitives become boxed values; strings and XML
 * become String; dates become Date; byte arrays become byte[]. Arrays become Object[], or a Map
 * when they carry named keys. Objects become a Map, a FlexObject, or an instance from
 * FlexObject.instantiate. Most headers begin with a U29 whose low bit chooses between inline data
 * and an index into one of three reference tables, for strings, objects and class traits. Complex
 * values are added to their table before their contents are read, so nested back-references
 * resolve. The tables live across readObject calls until reset.
 */
package kr.co.lansano.live.web.flex.io.amf;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.web.flex.io.type.ArrayCollection;
import kr.co.lansano.live.web.flex.io.type.FlexObject;
import kr.co.lansano.live.web.flex.io.type.ObjectProxy;

public class Amf3InputStream extends AmfInputStream
{
    private static final String EMPTY_STRING = ""; 
    
    
    /**
     * Non-empty strings in the order they were first read inline; string references index this
     * list.
     */
    protected List<String>           stringRefTable = null;
    /**
     * Objects, arrays, dates, byte arrays and XML values in first-read order, one index space
     * shared by all of these.
     */
    protected List<Object>           objectRefTable = null;
    /**
     * Class traits defined inline, indexed by traits references in later object headers.
     */
    protected List<ObjectTraits>     traitsRefTable = null;
     
    
    public Amf3InputStream(InputStream in) 
    {
        super(in);

        stringRefTable = new ArrayList<String>();
        objectRefTable = new ArrayList<Object>();
        traitsRefTable = new ArrayList<ObjectTraits>();
    }

    
    public void reset()
    {
        stringRefTable.clear();
        objectRefTable.clear();
        traitsRefTable.clear();
    }
    
    
    public Object readObject() throws IOException, ClassNotFoundException 
    {
        Object obj = null;
        
        int type = readU8();
        switch (type)
        {
            case 0:     // undefined
                break;
            case 1:     // null
                obj = readNull();
                break;
            case 2:     // false
                obj = Boolean.FALSE;
                break;
            case 3:     // true
                obj = Boolean.TRUE;
                break;
            // Example: the U29 0x1FFFFFFF shifted left 3 is 0xFFFFFFF8, and the arithmetic right
            // shift gives 0xFFFFFFFF, i.e. -1; values with bit 28 clear come back unchanged.
            case 4:     // integer
                // 29bit signed integer 를 32bit signed & sign extend
                obj = (readU29() << 3) >> 3;    // extend the sign bit
                break;
            case 5:     // double
                obj = readDouble();
                break;
            case 6:     // string
                obj = readString();
                break;
            case 9:     // array
                obj = readArray();
                break;
            case 10:    // object
                obj = readASObject();
                break;
            case 8:     // date
                obj = readDate();
                break;
            case 12:    // byte array
                obj = readByteArray();
                break;
            case 11:    // xml
            case 7:     // xml document
                // Both XML kinds are returned as their UTF-8 text in a String.
                obj = readXml();
                break;
            default:
                throw new AmfMessageException("Unknown AMF3 type marker:" + type);
        }
        
        return obj;
    }
    
    
    protected Object readASObject() throws IOException, ClassNotFoundException 
    {
        int ref = readU29();
        // A low bit of 0 yields a previously read object, and its traits and properties are not
        // read again.
        Object object = getStoredObject(ref);
        if (object == null)
        {
            // 처음
            ObjectTraits traits = readObjectTraits(ref);
            // The class name is never null here, since readString returns a stored, empty or
            // freshly decoded string.
            String className = traits.getClassName();
            if (className.startsWith("flex."))
            {
                object = FlexObject.instantiate(className);
            }
            else if (StringHelper.isNull(className))
            {
                // 여기서 Map 이 아닌 일반 객체를 생성할 수 있게 할 수 있으면 
                // 성능을 올릴 수 있을 텐데...
                object = new HashMap<String, Object>();
            }
            else
            {
                System.out.println("ScriptObject: no matched class. " + className);
                // An unmatched class name yields a FlexObject carrying that name.
                object = new FlexObject(className);
            }
            // The object is registered before any property is read, so a property referring back
            // to it resolves to this instance.
            objectRefTable.add(object);

            if (traits.getType() != ObjectTraits.EXTERNAL_TRAITS)
            {
                // sealed properties
                for (int i=0; i<traits.length(); i++)
                {
                    String propName = traits.getPropertyName(i);
                    Object value = readObject();
                    // Only Map instances keep the value, but the value is always read, which keeps
                    // the stream aligned for the next property.
                    setProperty(object, propName, value);
                }
                
                // dynamic properties, terminated by an empty name
                if (traits.getType() == ObjectTraits.DYNAMIC_TRAITS)
                {
                    while (true) 
                    {
                        String name = readString();
                        if (name == null || name.length() == 0)
                            break;
                        
                        Object value = readObject();
                        setProperty(object, name, value);
                    }
                }
            }
            else
                readExternalizable(className, object);
        }
         
        // Conversion runs on every return, reference hits included, while the table keeps the
        // unconverted wrapper.
        return convertScriptObject(object);
    }
    
    
    protected ObjectTraits readObjectTraits(int ref) throws IOException
    {
        ObjectTraits traits = null;
        
        // Low two bits 01 mean a traits reference, indexed by ref >> 2; any other pattern defines
        // traits inline.
        if ((ref & 0x03) != 0x01)   // check a reference bit
        {
            String className = readString();
            int traitsType = ObjectTraits.STATIC_TRAITS;
            
            // 7  : "0111"
            // 11 : "1011"
            // 15 : "1111"
            if ((ref & 0x07) == 0x07)                   // check a EXTERNAL traits FLAG
                traitsType = ObjectTraits.EXTERNAL_TRAITS;
            else if ((ref & 0x0f) == 0x0b)              // check a DYNAMIC traits FLAG
                traitsType = ObjectTraits.DYNAMIC_TRAITS;
            else
                traitsType = ObjectTraits.STATIC_TRAITS;
                
            traits = new ObjectTraits(className, traitsType); 
            // The traits are added before their property names are read; the names are appended to
            // this same instance.
            traitsRefTable.add(traits);
            
            // number of sealed property names
            int count = ref >> 4;
            // The sealed-name count sits above the four flag bits. For example, ref 0x23 is static
            // with two names, and 0x0B is dynamic with none.
            for (int i=0; i<count; i++)
                traits.addPropertyName(readString());
        }
        else
        {
            traits = (ObjectTraits) traitsRefTable.get(ref >> 2);
        }
        
        return traits;
    }
    
    
    /**
     * ArrayCollection and ObjectProxy wrappers are unwrapped to their array and map; anything else
     * is returned as is.
     */
    protected Object convertScriptObject(Object flexObj)
    {
        if (flexObj instanceof ArrayCollection)
            return ((ArrayCollection) flexObj).getArray();
        else if (flexObj instanceof ObjectProxy)
            return ((ObjectProxy) flexObj).getMap();
                    
        return flexObj;
    }

    
    protected void readExternalizable(String className, Object object) throws ClassNotFoundException, IOException 
    {
        // Externalizable.readExternal takes an ObjectInput, so the object reads its own body from
        // this stream in its own format.
        if (object instanceof Externalizable)
            ((Externalizable) object).readExternal(this);
        else
            throw new AmfMessageException("Not externalizable class:" + className);
    }
    
    
    // this method is included Associative Array concept.
    protected Object readArray() throws IOException, ClassNotFoundException
    {
        int ref = readU29();
        Object obj = getStoredObject(ref);
        if (obj == null)
        {
            // Example: ref 0x05 has low bit 1 (inline) and a dense length of 2.
            int len = ref >> 1;
            String name = readString();   
            // A non-empty first key makes the array associative, and every entry then goes into
            // one Map.
            if (!StringHelper.isNull(name))
            {
                Map<String, Object> map = new HashMap<String, Object>();
                objectRefTable.add(map);

                do 
                {
                    Object value = readObject();
                    map.put(name, value);
                    name = readString();
                } while (!StringHelper.isNull(name));
                
                // Dense elements follow the empty key that ends the named part and are stored
                // under the keys "0" to len-1.
                for (int i=0; i<len; i++)
                    map.put(String.valueOf(i), readObject());
                return map;
            }
            else
            {
                // With no named keys the result is a plain Object[], registered before its
                // elements so they can refer back to it.
                Object[] oa = new Object[len];
                objectRefTable.add(oa);

                for (int i=0; i<len; i++)
                    oa[i] = readObject();
                
                return oa;
            }
        }
        else
        {
            return obj;        
        }
    }
    
    
    protected String readString() throws IOException  
    {
        int ref = readU29();
        String str = getStoredString(ref);
        if (str == null)
        {
            // Example: ref 0x07 is an inline string of 3 bytes; ref 0x01 is the empty string.
            int len = ref >> 1;
            
            // The empty string is not added to the table, so string reference indexes count only
            // non-empty strings.
            if (len == 0)
                str = EMPTY_STRING;
            else
            {
                byte[] buf = getBuffer(len); 
                readFully(buf, 0, len);
                // new String copies the bytes, so the buffer from getBuffer can be reused
                // afterwards.
                str = new String(buf, 0, len, "utf-8");
                stringRefTable.add(str);
            }
        }

        return str;
    }
    

    protected byte[] readByteArray() throws IOException
    {
        int ref = readU29();
        // A reference to a stored value that is not a byte[] makes this cast throw
        // ClassCastException.
        byte[] ba = (byte[]) getStoredObject(ref);
        if (ba == null)
        {
            int len = ref >> 1;
            ba = new byte[len];
            objectRefTable.add(ba);
            
            readFully(ba, 0, len);
        }
        return ba;
    }
    
    
    protected Date readDate() throws IOException
    {
        int ref = readU29();
        Date d = (Date) getStoredObject(ref);
        if (d == null)
        {
            // Only the flag bit of the header is used; an inline date carries a double of
            // milliseconds since the epoch.
            long msec = (long) readDouble();
            d = new Date(msec);
            objectRefTable.add(d);
        }
        
        return d;
    }
    
    
    protected String getStoredString(int ref)
    {
        // Low bit 0 marks a reference whose index is ref >> 1 (ref 4 gives index 2); low bit 1
        // returns null to signal that inline data follows.
        if ((ref & 0x01) == 0)
            return (String) stringRefTable.get(ref >> 1);
        
        return null;
    }
    
    
    /**
     * Applies the same flag rule as getStoredString, against the object table.
     */
    protected Object getStoredObject(int ref)
    {
        if ((ref & 0x01) == 0)
            return (Object) objectRefTable.get(ref >> 1);
        
        return null;
    }

    
    private Object readXml() throws IOException
    {
        int ref = readU29();
        Object xml = getStoredObject(ref);
        if (xml == null)
        {
            int len = ref >> 1;
            byte[] buf = new byte[len];
            readFully(buf, 0, len);
            xml = new String(buf, 0, len, "utf-8");
            objectRefTable.add(xml);
        }
        return xml;
    }

    
    private void setProperty(Object object, String name, Object value)
    {
        // only map-backed objects receive properties
        if (object instanceof Map)
            ((Map) object).put(name, value);
    }
}
