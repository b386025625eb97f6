package kr.co.lansano.live.locator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * JNDI를 통해 Naming Service를 받아오는 좀 더 편리한 방법을 위한 Class.<br>
 * ServiceLocator를 사용하여 다음 객체를 JNDI Lookup을 할 수 있습니다.
 * <li>EJBHome 객체
 * <li>Application Server에서 설정한 환경변수 데이터
 * <li>URL 객체
 * <li>Manager Connection Factory 객체
 * <li>Destination 객체(Queue / Topic)
 * <br><br>
 * ServiceLocator는 기본적으로 다음 JNDI를 Lookup합니다.
 * WebSphere : java:comp/env
 * <br><br>
 * Application Server 별 기본값이 다르므로 다음 두가지 방법으로 위치를 지정 가능합니다.
 * <li>JNDI 위치를 protected static final String LIVE_DEFAULT_JNDI에 지정하여 사용합니다.
 * <li>Applicatione Context를 사용하여 여러 Application Server에서 동작하도록 합니다.
 * <li>ServiceLocator.getServiceLocator( AplicationContext.getLocator( "JDBC" ) );
 */
public class ServiceLocator
{
    /**
     * Custom JNDI 위치
     * <li>default : WebSphere JNDI(java:comp/env )
     */
    protected static final String LIVE_DEFAULT_JNDI   = "default";
    
    /**
     * JNDI를 Lookup할 때 사용할 JNDI Initial Context
     */
    protected InitialContext ic = null;


    /**
     * JNDI Lookup 없이 사용하기 위한 Constructor.<br>
     * method 내부에서 Application Server의 기본 JNDI를 사용합니다.
     * @throws ServiceLocatorException
     *          Could not Create JNDI Connection.
     */
    protected ServiceLocator() throws ServiceLocatorException
    {
        // Each instance builds its own InitialContext and nothing is cached, so every
        // getServiceLocator call pays the context setup cost.
        try
        {
            // Initialize JNDI Context
            ic = new InitialContext();
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            // Runtime failures are wrapped the same way as NamingException, so callers only ever
            // see ServiceLocatorException from construction.
            throw new ServiceLocatorException( ex );
        }
    }


    /**
     * JNDI를 Lookup하여 사용하기 위한 Constructor.
     * @param env
     *          Naming Service에 접속하기 위한 속성 실제 JNDI의 위치, 사용 프로토콜 등을 담은 Properties.
     * @throws ServiceLocatorException
     *          Could not Create JNDI Connection.
     */
    protected ServiceLocator( Properties env ) throws ServiceLocatorException
    {
        // env goes straight to InitialContext; a null env gives the same default context as the
        // no-argument constructor.
        try
        {
            // Initialize JNDI Context
            ic = new InitialContext( env );
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }
    }


    /**
     * ServiceLocator 객체를 가져온다.<br>
     * 현재 동작하고 있는 Application Server의 JNDI를 사용하기 때문에 사용환경에 따라
     * JNDI 설정을 apllication Context의 설정을 따라야 한다.
     * @return
     *          ServiceLocator 객체
     * @throws ServiceLocatorException
     *          ServiceLocator 객체 생성 실패시 발생
     */
    public static ServiceLocator getServiceLocator() throws ServiceLocatorException
    {
        // Returns a new instance with a new context on every call.
        return new ServiceLocator();
    }


    /**
     * ServiceLocator 객체를 가져온다.<br>
     * 현재 동작하고 있는 Application Server의 JNDI를 사용하기 때문에 사용환경에 따라
     * JNDI 설정을 apllication Context의 설정을 따라야 한다.
     * @param jndi
     *          사용할 JNDI Key(사용되지 않음)
     * @param env
     *          외부 JNDI 접근을 위한 설정
     * @return
     *          ServiceLocator 객체
     * @throws ServiceLocatorException
     *          ServiceLocator 객체 생성 실패시 발생
     */
    @Deprecated
    public static ServiceLocator getServiceLocator( String jndi, Properties env ) throws ServiceLocatorException
    {
        // jndi is ignored; only env affects the result, exactly as in
        // getServiceLocator(Properties).
        return new ServiceLocator(env);
    }


    /**
     * ServiceLocator 객체를 가져온다.<br>
     * 현재 동작하고 있는 Application Server의 JNDI를 사용하기 때문에 사용환경에 따라
     * JNDI 설정을 apllication Context의 설정을 따라야 한다.
     * @param env
     *          외부 JNDI 접근을 위한 설정
     * @return
     *          ServiceLocator 객체
     * @throws ServiceLocatorException
     *          ServiceLocator 객체 생성 실패시 발생
     */
    public static ServiceLocator getServiceLocator(Properties env) throws ServiceLocatorException
    {
        return new ServiceLocator(env);
    }


    // ================================================================================================
    //                                  Environment Values
    // ================================================================================================
    /**
     * Basic Type Data를 Lookup합니다.( byte, int, short, long, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 8 일 경우<br>
     * <pre>
     *   Object value = ServiceLocator.getObject( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 Object로 반환 ( Value값은 Object 이므로 Casting을 해야 함.)
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public Object getObject(String name) throws ServiceLocatorException
    {
        Object obj = null;

        try
        {
            // Only NamingException is wrapped here, so a runtime failure from the provider
            // propagates unchanged. A name bound to null returns null.
            obj = (Object) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj;
    }


    /**
     * Basic Type Data를 Lookup합니다.( byte, int, short, long, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 8 일 경우<br>
     * <pre>
     *   int value = ServiceLocator.getEnvByte( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 byte Type으로 반환
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public byte getEnvByte(String name) throws ServiceLocatorException
    {
        Byte obj = null;

        try
        {
            // The binding must be a Byte exactly. An Integer 8 fails the cast and is wrapped; no
            // numeric conversion is done.
            obj = ( Byte ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        // Unboxing runs outside the try, so a name bound to null throws NullPointerException
        // instead of ServiceLocatorException.
        return obj.byteValue();
    }


    /**
     * Basic Type Data를 Lookup합니다.( byte, int, short, long, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 8 일 경우<br>
     * <pre>
     *   int value = ServiceLocator.getEnvInteger( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 int Type으로 반환
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public int getEnvInteger(String name) throws ServiceLocatorException
    {
        Integer obj = null;

        try
        {
            // Same exact-type rule: a Short or Long binding fails the cast rather than being
            // converted.
            obj = ( Integer ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        // A null binding surfaces here as NullPointerException, as in getEnvByte.
        return obj.intValue();
    }


    /**
     * Basic Type Data를 Lookup합니다.( byte, int, short, long, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 8 일 경우<br>
     * <pre>
     *   int value = ServiceLocator.getEnvShort( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 short Type으로 반환
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public short getEnvShort(String name) throws ServiceLocatorException
    {
        Short obj = null;

        try
        {
            obj = ( Short ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj.shortValue();
    }


    /**
     * Basic Type Data를 Lookup합니다.( byte, int, short, long, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 8 일 경우<br>
     * <pre>
     *   int value = ServiceLocator.getEnvLong( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 long Type으로 반환
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public long getEnvLong(String name) throws ServiceLocatorException
    {
        Long obj = null;

        try
        {
            // An Integer binding is not widened to long; it fails the cast and is wrapped.
            obj = ( Long ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj.longValue();
    }


    /**
     * Basic Type Data를 Lookup합니다.( Float, Double, String, Character, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 Float 일 경우<br>
     * <pre>
     *   float value = ServiceLocator.getEnvFloat( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 float Type으로 반환
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public float getEnvFloat(String name) throws ServiceLocatorException
    {
        Float obj = null;

        try
        {
            // A Double binding is not narrowed to float; only a Float passes the cast.
            obj = ( Float ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj.floatValue();
    }


    /**
     * Basic Type Data를 Lookup합니다.( Float, Double, String, Character, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 Double 일 경우<br>
     * <pre>
     *   double value = ServiceLocator.getEnvDouble( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 double Type으로 반환
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public double getEnvDouble(String name) throws ServiceLocatorException
    {
        Double obj = null;

        try
        {
            // A Float binding is not widened; only a Double passes the cast.
            obj = ( Double ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj.doubleValue();
    }


    /**
     * Basic Type Data를 Lookup합니다.( Float, Double, String, Character, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 String 일 경우<br>
     * <pre>
     *   String value = ServiceLocator.getEnvString( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 String Type으로 반환
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public String getEnvString(String name) throws ServiceLocatorException
    {
        String obj = null;

        try
        {
            // Unlike the primitive getters, a name bound to null comes back as null here.
            obj = ( String ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj;
    }


    /**
     * Basic Type Data를 Lookup합니다.( Float, Double, String, Character, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 Character 일 경우<br>
     * <pre>
     *   char value = ServiceLocator.getEnvCharacter( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 char Type으로 반환
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public char getEnvCharacter(String name) throws ServiceLocatorException
    {
        Character obj = null;

        try
        {
            // A one-character String does not pass; only a Character binding does.
            obj = ( Character ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj.charValue();
    }


    /**
     * Basic Type Data를 Lookup합니다.( Float, Double, String, Character, )
     * <p>
     * EX)<br>
     * - jdbc/tx_top_max_connection<br>
     * - 등록된 값이 true 일 경우<br>
     * <pre>
     *   boolean value = ServiceLocator.getEnvBoolean( "jdbc/tx_top_max_connection" );
     *   Console.println( value );   
     * </pre>
     * 
     * @param name
     *          조회할 값의 JNDI Key
     * @return 등록된 Value를 boolean Type으로 반환
     * @throws ServiceLocatorException
     *          Lookup 시도중 문제가 있을 시 이를 알려주기 위함.
     */
    public boolean getEnvBoolean(String name) throws ServiceLocatorException
    {
        Boolean obj = null;

        try
        {
            // A String "true" is not parsed; only a Boolean binding passes the cast.
            obj = ( Boolean ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj.booleanValue();
    }


    // ================================================================================================
    //                                          EJB Home
    // ================================================================================================
    /**
     * 등록된 EJB Home 객체들 중 LocalHome을 lookup하여 가져온다.
     * @param name
     *          가져올 EJB Home객체가 등록된 JNDI 위치
     * @return EJBLocalHome
     *          JNDI를 통해 가져온 EJB LocalHome 객체
     * @throws ServiceLocatorException
     *          EJB가 등록된 JNDI를 검색하지 못 하였을 경우 발생
     */
    public EJBLocalHome getLocalHome(String name) throws ServiceLocatorException 
    {
        EJBLocalHome obj = null;
        
        try
        {
            // No narrow is applied, so a remote home bound under this name fails the cast and is
            // wrapped.
            obj = ( EJBLocalHome ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }
        
        return obj;
    }


    /**
     * 등록된 EJB Home 객체들 중 원격으로 연결된 EJB Home객체를 가져온다.
     * @param name
     *          JNDI Key. null이면 clazz의 Class 이름을 사용한다.
     * @param clazz
     *          Class For PortableRemoteObject.narrow()<br>
     *          Narrow() 메소드를 위해서 해당 EJBHome의 Class 데이터를 넣는다.
     * @return EJBHome
     *          JNDI를 통해 가져온 EJB Home 객체
     * @throws ServiceLocatorException
     *          EJB가 등록된 JNDI를 검색하지 못 하였을 경우 발생
     */
    public EJBHome getRemoteHome(String name, Class<?> clazz) throws ServiceLocatorException
    {
        EJBHome obj = null;
        
        // Checked before the name default below, which dereferences clazz.
        if ( clazz == null ) 
        {
            throw new ServiceLocatorException( new NullPointerException( "clazz(Second Argument)" ) );
        }
        
        if( name == null ) 
        {
            // The default key is the fully qualified class name, e.g. a home interface
            // pkg.OrderHome is looked up as "pkg.OrderHome".
            name = clazz.getName();
        }
        
        try
        {
            Object tempObj = ic.lookup(name);
            // narrow handles RMI-IIOP stubs that a plain cast may reject. The result is then cast
            // to EJBHome, so clazz must be an EJBHome subtype.
            obj = ( EJBHome ) PortableRemoteObject.narrow( tempObj, clazz );
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj;
    }


    /**
     * 등록된 EJB Home 객체들 중 원격으로 연결된 EJB Home객체를 가져온다.
     * @param clazz
     *          Class For PortableRemoteObject.narrow()<br>
     *          Narrow() 메소드를 위해서 해당 EJBHome의 Class 데이터를 넣는다.
     * @return EJBHome
     *          JNDI를 통해 가져온 EJB Home 객체
     * @throws ServiceLocatorException
     *          EJB가 등록된 JNDI를 검색하지 못 하였을 경우 발생
     */
    public EJBHome getRemoteHome( Class<?> clazz) throws ServiceLocatorException
    {
        // The JNDI name defaults to clazz.getName().
        return getRemoteHome( null, clazz);
    }


    /**
     * get HomeID.
     * @param obj
     *          EJBHome
     * @return
     *          HomeHandle의 ID.
     * @throws ServiceLocatorException
     *          Failed to get a HomeID.
     */
    public String getHomeID(EJBHome obj) throws ServiceLocatorException
    {
        String id = null;

        try
        {
            // Get EJBHandle
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // ObjectOutputStream writes its stream header on construction, so the ID holds that
            // header followed by the handle.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // A null obj fails here with NullPointerException, which the generic catch wraps.
            HomeHandle handle = obj.getHomeHandle();

            // Homehandle serialize
            oos.writeObject(handle);
            // Both must run before toByteArray, otherwise buffered block data is missing from the
            // ID.
            oos.flush();
            oos.close();
            // ISO-8859-1 maps every byte to one char, so the ID converts back losslessly
            id = new String(baos.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        catch ( RemoteException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }
        return id;
    }


    /**
     * get ID.
     * @param obj
     *          EJBObject
     * @return
     *          Object의 ID.
     * @throws ServiceLocatorException
     *          Failed to get a ID.
     */
    public String getID(EJBObject obj) throws ServiceLocatorException
    {
        String id = null;

        try
        {
            // Get EJBObject Handle
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            Handle handle = obj.getHandle();

            // serialize
            oos.writeObject(handle);
            oos.flush();
            oos.close();
            // Same encoding as getHomeID; this ID decodes only through getEJBObject, which
            // reverses it with ISO-8859-1.
            id = new String(baos.toByteArray(), StandardCharsets.ISO_8859_1);
        }
        catch ( RemoteException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }
        return id;
    }


    /**
     * return a EJB Home object corresponding the specified ID.
     * @param id
     *          EJB Hom의 ID
     * @return Object
     *          serialized ID로 부터 생성된 EJBHome객체.
     * @throws ServiceLocatorException
     *          ID를 이용하여 EJBHome 객체를 받아오지 못 하였을 경우.
     */
    public EJBHome getEJBHome(String id) throws ServiceLocatorException
    {
        EJBHome obj = null;

        // null is rejected up front; a malformed string fails later inside ObjectInputStream and
        // is wrapped.
        if ( id == null ) throw new ServiceLocatorException( "Invalid ID : Cannot create a HomeHandle object" );

        try
        {
            // Must match the charset used in getHomeID byte for byte; any other charset would
            // corrupt the stream.
            byte[] bytes = id.getBytes(StandardCharsets.ISO_8859_1);
            // The stream rejects a top-level object that is not a HomeHandle before any instance
            // of it is created.
            ObjectInputStream ois = openHandleStream(bytes, HomeHandle.class);
            HomeHandle handle = (HomeHandle) ois.readObject();

            // Resolving the handle may contact the server; its RemoteException is wrapped.
            obj = handle.getEJBHome();
        }
        catch ( RemoteException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }
        return obj;
    }


    /**
     * return a EJB object corresponding the specified ID.
     * @param id
     *          EJB Hom의 ID
     * @return Object
     *          serialized ID로 부터 생성된 EJBObject객체.
     */
    public EJBObject getEJBObject(String id) throws ServiceLocatorException
    {
        EJBObject obj = null;

        if ( id == null ) throw new ServiceLocatorException( "Invalid ID : Cannot create a Handle object" );

        try
        {
            byte[] bytes = id.getBytes(StandardCharsets.ISO_8859_1);
            // Same check as getEJBHome, but the top-level object must be a Handle.
            ObjectInputStream ois = openHandleStream(bytes, Handle.class);
            Handle handle = (Handle) ois.readObject();

            obj = handle.getEJBObject();
        }
        catch ( RemoteException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }
        return obj;
    }


    /**
     * serialized ID를 읽기 위한 Stream을 생성한다. 최상위 객체는 expected Type이어야 한다.
     */
    private static ObjectInputStream openHandleStream(byte[] bytes, final Class<?> expected) throws IOException
    {
        // The anonymous subclass keeps its check state per stream, so each decode needs a fresh
        // stream.
        return new ObjectInputStream(new ByteArrayInputStream(bytes))
        {
            private boolean first = true;

            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                Class<?> resolved = super.resolveClass(desc);
                // The first descriptor resolved belongs to the top-level object, so only it is
                // checked; classes met later, such as field types, resolve normally.
                if ( first )
                {
                    first = false;
                    // Subtypes pass, e.g. an implementation class of HomeHandle. Rejection happens
                    // before the object is instantiated.
                    if ( !expected.isAssignableFrom(resolved) )
                    {
                        throw new InvalidClassException(desc.getName(), "not a " + expected.getName());
                    }
                }
                return resolved;
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
            {
                // A proxy as the top-level object is rejected outright; proxies later in the graph
                // pass through.
                if ( first )
                {
                    throw new InvalidClassException("proxy", "not a " + expected.getName());
                }
                return super.resolveProxyClass(interfaces);
            }
        };
    }


    /**
     * return the DataSource for the specified Key name.
     * @param name
     *          DataSource의 JNDI 위치
     * @return DataSource
     *          JNDI Name을 이용하여 생성된 DataSource Object
     * @throws ServiceLocatorException
     *          JNDI Name을 이용하여 DataSource 생성에 실패 하였을 경우 발생
     */
    public DataSource getDataSource(String name) throws ServiceLocatorException
    {
        DataSource obj = null;

        try
        {
            // A wrong bound type fails the cast and is wrapped as ServiceLocatorException.
            obj = ( DataSource ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj;
    }


    /**
     * return the Transaction Manager Connection Factory for Java MessageService(JMS) for the specified Key name.
     * @param name
     *          connection factory의 JNDI
     * @return TopicConnectionFactory
     *          JNDI로 부터 생성된 TopicConnectionFactory
     * @throws ServiceLocatorException
     *          JNDI Name을 이용하여 TopicConnectionFactory 생성에 실패 하였을 경우 발생
     */
    public TopicConnectionFactory getTopicConnectionFactory(String name) throws ServiceLocatorException
    {
        TopicConnectionFactory obj = null;

        try
        {
            // A QueueConnectionFactory bound here fails unless it also implements
            // TopicConnectionFactory.
            obj = ( TopicConnectionFactory ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj;
    }


    /**
     * return the Transaction Manager Connection Factory for Java MessageService(JMS) for the specified Key name.
     * @param name
     *          connection factory의 JNDI
     * @return QueueConnectionFactory
     *          JNDI로 부터 생성된 QueueConnectionFactory
     * @throws ServiceLocatorException
     *          JNDI Name을 이용하여 QueueConnectionFactory 생성에 실패 하였을 경우 발생
     */
    public QueueConnectionFactory getQueueConnectionFactory(String name) throws ServiceLocatorException
    {
        QueueConnectionFactory obj = null;

        try
        {
            obj = ( QueueConnectionFactory ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj;
    }


    /**
     * return the URL for the specified Key name.
     * 
     * @param name
     *          URL의 JNDI 위치
     * @return URL
     *          JNDI로 부터 생성된 URL 객체
     * @throws ServiceLocatorException
     *          JNDI Name을 이용하여 URL 객체 생성에 실패 하였을 경우 발생
     */
    public URL getURL(String name) throws ServiceLocatorException
    {
        URL obj = null;

        try
        {
            // The binding must already be a java.net.URL; a URL bound as a String fails the cast.
            obj = ( URL ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj;
    }


    /**
     * return the Queue object for the specified Key name.
     * 
     * @param name
     *          Queue의 JNDI 위치
     * @return Queue
     *          JNDI로 부터 생성된 Queue 객체
     * @throws ServiceLocatorException
     *          JNDI Name을 이용하여 Queue 객체 생성에 실패 하였을 경우 발생
     */
    public Queue getQueue(String name) throws ServiceLocatorException
    {
        Queue obj = null;

        try
        {
            // A Topic bound under this name fails the cast unless it also implements Queue.
            obj = ( Queue ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj;
    }


    /**
     * return the Topic object for the specified Key name.
     * 
     * @param name
     *          Topic의 JNDI 위치
     * @return Topic
     *          JNDI로 부터 생성된 Topic 객체
     * @throws ServiceLocatorException
     *          JNDI Name을 이용하여 Topic 객체 생성에 실패 하였을 경우 발생
     */
    public Topic getTopic(String name) throws ServiceLocatorException
    {
        Topic obj = null;

        try
        {
            obj = ( Topic ) ic.lookup(name);
        }
        catch ( NamingException ex )
        {
            throw new ServiceLocatorException( ex );
        }
        catch ( Exception ex )
        {
            throw new ServiceLocatorException( ex );
        }

        return obj;
    }
}
