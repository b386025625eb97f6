package kr.co.lansano.live.tools.ddinit;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.MessageDrivenBean;

import kr.co.lansano.live.util.FileUtil;
import kr.co.lansano.live.util.xml.XmlDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds J2EE deployment descriptors from the classes found under a base directory.
 * The descriptor built here follows the EJB 2.0 ejb-jar DTD.
 */
public abstract class BaseDDInit {

    /**
     * Class loader for the classes under the base directory
     */
    protected URLClassLoader classLoader = null;

    /**
     * Base directory searched for classes
     */
    protected String baseDir = null;

    /**
     * Destination directory of the descriptor files
     */
    protected String destDir = null;

    /**
     * Classes loaded from the base directory
     */
    protected ArrayList classList = null;

    /**
     * Key: bean class name
     * Value: EJBDescriptor holding the bean, home, remote, local home and local class names
     */
    protected HashMap descriptorTable = null;

    /**
     * Name written to the <display-name> element
     */
    private String displayName = null;

    /**
     * Key to retrieve a system property for EJB properties file
     */
    protected static final String EJB_JAR_PROPERTIES_FILE_KEY = "ejb_dd_properties";

    public static final String EJB_JAR_DEFAULT_PROPERTIES_FILE = "kr/co/lansano/live/tools/ddinit/ejb-jar.properties";

    /**
     * Properties file with descriptor defaults
     */
    protected String EJB_JAR_PROPERTIES_FILE = null;

    /**
     * Public and system ids of the EJB 2.0 deployment descriptor DTD
     */
    protected static final String EJB_DD_PUBLIC_ID = "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN";
    protected static final String EJB_DD_SYSTEM_ID = "http://java.sun.com/dtd/ejb-jar_2_0.dtd";


    private static final Logger logger = LoggerFactory.getLogger(BaseDDInit.class);


    ///////////////////////////////////////////////////////////////////////////
    protected BaseDDInit() {
        // The ejb_dd_properties system property is read once here and overrides the bundled
        // defaults resource for this instance.
        EJB_JAR_PROPERTIES_FILE = System.getProperty(EJB_JAR_PROPERTIES_FILE_KEY);
        if (EJB_JAR_PROPERTIES_FILE == null) {
            EJB_JAR_PROPERTIES_FILE = EJB_JAR_DEFAULT_PROPERTIES_FILE;
        }
    }

    /*-------------------------------------------------------------------------
     Tailored init methods
     ------------------------------------------------------------------------- */
    /**
     * @return the container specific descriptor document
     */
    abstract protected XmlDocument buildContainerXML();

    /**
     * xml display name
     */
    protected void setDisplayName(String name) {
        displayName = name;
    }

    /**
     * xml display name
     */
    protected String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the base directory searched for classes
     */
    protected void setBaseDir(String dir) {
        baseDir = dir;
    }

    /**
     * Base directory searched for classes, "." if not set
     */
    protected String getBaseDir() {
        // The "." default is stored, so every later call in loadClasses sees the same directory
        // until setBaseDir replaces it.
        if (baseDir == null) {
            baseDir = ".";
        }
        return baseDir;
    }

    /**
     * Prints the analysed EJB components
     */
    protected void printDescriptors() {
        // descriptorTable is null until buildDescriptorTable has run, so that must be called
        // first.
        Iterator i = descriptorTable.keySet().iterator();
        EJBDescriptor des = null;

        while (i.hasNext()) {
            des = (EJBDescriptor) descriptorTable.get(i.next());

            des.print();
        }
    }

    /**
     * Builds the ejb-jar descriptor document from descriptorTable
     */
    protected XmlDocument buildDescriptorXML() {
        XmlDocument xml = null;
        EJBDescriptor des = null;

        // load the default properties
        EJBDescriptor.loadDefaultProperties(EJB_JAR_PROPERTIES_FILE);

        String ejbType = null;
        // Defaults are loaded before any getProperty call below, since each descriptor falls back
        // to them. They merge into the table shared by all descriptors.
        xml = new XmlDocument();
        xml.setPublicId(EJB_DD_PUBLIC_ID);
        xml.setSystemId(EJB_DD_SYSTEM_ID);

        // insertElement descends into the new element and getParentNode climbs back out, so each
        // element here is paired with one getParentNode. An unbalanced pair nests every following
        // element under the wrong parent.
        xml.insertElement("ejb-jar");
        xml.insertElement("display-name", getDisplayName());
        xml.getParentNode();

        xml.insertElement("enterprise-beans");

        // HashMap order, so beans are written in no defined order, not in the order their classes
        // were found.
        Iterator i = descriptorTable.keySet().iterator();
        while (i.hasNext()) {
            des = (EJBDescriptor) descriptorTable.get(i.next());

            ejbType = des.getEJBType();
            xml.insertElement(ejbType);	// <${ejbType}> element

            // Child order follows the EJB 2.0 DTD sequence: ejb-name, home, remote, local-home,
            // local, ejb-class, then the type specific elements. Reordering makes the document
            // invalid against that DTD.
            xml.insertElement("ejb-name", des.getEJBName()); // <ejb-name> element
            xml.getParentNode();

            // Only the views that were found are written. A bean reached only through a local home
            // gets no home or remote element.
            if (des.getEJBHomeClassName() != null) {
                xml.insertElement("home", des.getEJBHomeClassName()); // <home> element
                xml.getParentNode();
            }
            if (des.getEJBObjectClassName() != null) {
                xml.insertElement("remote", des.getEJBObjectClassName()); // <remote>  element
                xml.getParentNode();
            }
            if (des.getEJBLocalHomeClassName() != null) {
                xml.insertElement("local-home", des.getEJBLocalHomeClassName()); // <local-home>
                xml.getParentNode();
            }
            if (des.getEJBLocalObjectClassName() != null) {
                xml.insertElement("local", des.getEJBLocalObjectClassName()); // <local>
                xml.getParentNode();
            }
            xml.insertElement("ejb-class", des.getEJBBeanClassName()); // <ejb-class>
            xml.getParentNode();

            // A message-driven type gets no elements beyond ejb-class here.
            if (ejbType.equals(EJBDescriptor.TAG_SESSION_BEAN)) {
                // session-type element
                String stype = des.getProperty("session-type");
                // A property holding a placeholder whose class name is unset comes back null, so
                // the default is used.
                if (stype == null) stype = EJBDescriptor.DEFAULT_SESSION_TYPE;
                xml.insertElement("session-type", stype);
                xml.getParentNode();

                String ttype = des.getProperty("transaction-type");
                if (ttype == null) ttype = EJBDescriptor.DEFAULT_TRANSACTION_TYPE;
                xml.insertElement("transaction-type", ttype);
                xml.getParentNode();
            } else if (ejbType.equals(EJBDescriptor.TAG_ENTITY_BEAN)) {
                // persistence-type, prim-key-class and reentrant elements
                String ptype = des.getProperty("persistence-type");
                // An abstract bean class gives Container, otherwise Bean.
                if (ptype == null) ptype = getPersistenceType(des);
                xml.insertElement("persistence-type", ptype);
                xml.getParentNode();

                String pkclass = des.getProperty("prim-key-class");
                // Falls back to the single parameter type of findByPrimaryKey, else
                // java.lang.Object.
                if (pkclass == null) pkclass = getPrimaryKeyClassName(des);
                xml.insertElement("prim-key-class", pkclass);
                xml.getParentNode();

                // Always written, with False when the property is unset.
                xml.insertElement("reentrant", des.getProperty("reentrant", "False"));
                xml.getParentNode();
            }

            xml.getParentNode(); // </${ejbType}>
        }
        xml.getParentNode(); // </enterprise-beans>

        xml.insertElement("assembly-descriptor");

        // Container Transactions
        Iterator transIterator = descriptorTable.keySet().iterator();
        while (transIterator.hasNext()) {
            des = (EJBDescriptor) descriptorTable.get(transIterator.next());

            // Beans with container-managed transactions get one entry; that is also the default
            // when transaction-type is unset. Entity beans never write a transaction-type element
            // but are included through that default.
            if (des.getProperty("transaction-type", EJBDescriptor.DEFAULT_TRANSACTION_TYPE).equals(EJBDescriptor.DEFAULT_TRANSACTION_TYPE)) {
                xml.insertElement("container-transaction");
                xml.insertElement("method");
                xml.insertElement("ejb-name", des.getEJBName());	// <ejb-name>
                xml.getParentNode();
                // The asterisk applies the attribute to every method of the bean.
                xml.insertElement("method-name", "*");
                xml.getParentNode();	// </method-name>
                xml.getParentNode();	// </method>

                String tattr = des.getProperty("trans-attribute");
                if (tattr == null) tattr = EJBDescriptor.DEFAULT_TRANSACTION_ATTRIBUTE;
                xml.insertElement("trans-attribute", tattr); // <trans-attribute>
                xml.getParentNode();	// </trans-attribute>
                xml.getParentNode();	// </container-transaction>
            }
        }

        xml.normalize();
        return xml;
    }

    /**
     * Loads the classes under the base directory into classList and fills descriptorTable
     * with the home, remote, local home, local and bean classes found
     */
    protected void buildDescriptorTable() {
        // loadClasses replaces classList and classLoader, and the table is recreated, so repeated
        // calls start from scratch.
        loadClasses();
        descriptorTable = new HashMap();

        for (int i = 0; i < classList.size(); i++) {
            Class   tempClass = (Class)classList.get(i);

            Class   remoteClass = null;
            Class   beanClass = null;
            EJBDescriptor des = null;

            // Message-driven beans have no home interface, so they never enter descriptorTable and
            // get no descriptor entry.
            if (MessageDrivenBean.class.isAssignableFrom(tempClass)) {
                // message-driven beans are only reported
                System.out.print("MessageDrivenBean : ");
                System.out.println(tempClass.getName());
            }
            // Home or LocalHome interface
            else if (EJBHome.class.isAssignableFrom(tempClass)) {
                // A null remoteClass gives a null beanClass, and this home is skipped.
                remoteClass = getRemoteFromHome(tempClass);
                beanClass = getBeanFromRemote(remoteClass);

                if (beanClass != null) {
                    des = (EJBDescriptor) descriptorTable.get(beanClass.getName());
                    if (des != null) {
                        des.setEJBHomeClassName(tempClass.getName());
                        des.setEJBObjectClassName(remoteClass.getName());
                    } else {
                        des = new EJBDescriptor();
                        des.setEJBType(getBeanType(beanClass));
                        des.setEJBBeanClassName(beanClass.getName());
                        des.setEJBHomeClassName(tempClass.getName());
                        des.setEJBObjectClassName(remoteClass.getName());

                        descriptorTable.put(beanClass.getName(), des);
                    }
                }
            }
            else if (EJBLocalHome.class.isAssignableFrom(tempClass)) {
                remoteClass = getRemoteFromHome(tempClass);
                beanClass = getBeanFromRemote(remoteClass);
                if (beanClass != null) {
                    des = (EJBDescriptor) descriptorTable.get(beanClass.getName());
                    if (des != null) {
                        des.setEJBLocalHomeClassName(tempClass.getName());
                        des.setEJBLocalObjectClassName(remoteClass.getName());
                    } else {
                        des = new EJBDescriptor();
                        des.setEJBType(getBeanType(beanClass));
                        des.setEJBBeanClassName(beanClass.getName());
                        des.setEJBLocalHomeClassName(tempClass.getName());
                        des.setEJBLocalObjectClassName(remoteClass.getName());

                        descriptorTable.put(beanClass.getName(), des);
                    }
                }
            }
        }
    }


    /*----------------------------------------------------------------------
     Private Convenience Methods
     ----------------------------------------------------------------------*/
    /**
     * Loads the classes under the base directory into classList
     */
    private void loadClasses() {
        String[] classnames = null;

        // class names found under the base directory
        classnames = FileUtil.getClassnamesUnder(getBaseDir(), null, true);

        classList = new ArrayList();
        try {
            // File.toURL ends the URL with a slash only when the path is an existing directory.
            // URLClassLoader needs that slash to read it as a class directory rather than a jar.
            // The parent is the system class loader, so with javax.ejb on the tool's classpath the
            // isAssignableFrom checks compare the same Class objects.
            classLoader = new URLClassLoader(new URL[]{(new File(getBaseDir())).toURL()});
            for (int i = 0; i < classnames.length; i++) {
                try {
                    // A class that cannot be found is logged and left out of classList.
                    Class tempClass = classLoader.loadClass(classnames[i]);
                    classList.add(tempClass);
                    if (logger.isInfoEnabled()) {
                        logger.info("Loading {}", classnames[i]);
                    }
                } catch (ClassNotFoundException ex) {
                    if (logger.isInfoEnabled()) {
                        logger.info("Class not found. : {}", classnames[i]);
                    }
                }
            }
        }
        // Should not have caught an exception in normal situations
        catch (MalformedURLException ex) {
            // classList then stays empty, so no descriptors are built.
            if (logger.isErrorEnabled()) logger.error("Cannot instantiate a Classloader with the " +
                    "directory. : " + getBaseDir(), ex);
        }
    }

    /**
     * Returns the EJBObject or EJBLocalObject class of a Home or LocalHome class,
     * taken from the return type of its create() or findByPrimaryKey() method.
     */
    private Class getRemoteFromHome(Class homeClass) {
        Class   remoteClass = null;
        Method homeMethods[] = null;

        if (homeClass == null) {
            return null;
        }

        try {
            // getMethods includes inherited public methods. The first create or findByPrimaryKey
            // in the returned array decides, and that order is unspecified. Both methods must
            // therefore return the same component interface.
            homeMethods = homeClass.getMethods();
            if (homeMethods != null) {
                for (int i = 0; i < homeMethods.length; i++) {
                    Method  method = homeMethods[i];
                    String methodName = method.getName();
                    if (methodName.equals("create") || methodName.equals("findByPrimaryKey")) {
                        remoteClass = method.getReturnType();
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The null result is only logged; buildDescriptorTable then skips this home.
        if (remoteClass == null) {
            if (logger.isInfoEnabled()) {
                logger.info("Class not found for Remote or Local Interface from " + homeClass.getName());
            }
        }

        return remoteClass;
    }

    /**
     * Return the corresponding bean class of a remote EJBObject or
     * a local EJBLocalObject class. This method searches a classList
     * by comparing classes' interfaces to guess the right bean class associated
     * with the remote or local objects. It searches the same package where the
     * remote interface resides and tries to find an object that implements
     * the remoteClass or localClass interface.
     */
    private Class getBeanFromRemote(Class remoteClass) {
        Class beanClass = null;
        String guessingBeanName = null;

        if (remoteClass == null) {
            return null;
        }

        // Candidate beans must share this package.
        String remotePkgStr = getPackageString(remoteClass);

        // Guess what the bean's name would be
        guessingBeanName = remoteClass.getName();

        // local interface: drop the "Local" suffix
        if (javax.ejb.EJBLocalObject.class.isAssignableFrom(remoteClass)
                && guessingBeanName.endsWith("Local")) {
            guessingBeanName = guessingBeanName.substring(0, guessingBeanName.length() - "Local".length());
        }

        // Example: local a.b.FooLocal becomes a.b.Foo, then a.b.FooBean; remote a.b.Foo becomes
        // a.b.FooBean.
        guessingBeanName = guessingBeanName.concat("Bean");

        // search the classes in classList
        ArrayList candidates = new ArrayList();
        // A bean class usually does not implement its component interface, so a match is judged by
        // method signatures rather than by type.
        for (int i = 0; i < classList.size(); i++) {
            Class   candidateClass = (Class)classList.get(i);
            String candidatePkgStr = getPackageString(candidateClass);

            if (javax.ejb.EnterpriseBean.class.isAssignableFrom(candidateClass)	// implements EnterpriseBean
                    && implementsInterface(candidateClass, remoteClass) 			// has the remote interface's methods
                    && remotePkgStr.equals(candidatePkgStr)) {						// same package as the remote interface
                // Candidate found
                candidates.add(candidateClass);
            }
        }

        // prefer the candidate named like guessingBeanName
        if (candidates.size() != 0) {
            // Among several matches the guessed name wins, else the first in classList order.
            for (int k = 0; k < candidates.size(); k++) {
                Class   almostCandidate = (Class)candidates.get(k);
                String almostCandidateName = almostCandidate.getName();

                if (almostCandidateName.equals(guessingBeanName)) {
                    beanClass = almostCandidate;
                    break;
                }
            }

            // otherwise take the first candidate
            if (beanClass == null)
                beanClass = (Class)candidates.get(0);

            return beanClass;
        }

        // no candidate: look up the guessed name, keeping it only if it is an EnterpriseBean
        beanClass = getNamedClass(guessingBeanName);
        if (beanClass != null) {
            if (!javax.ejb.EnterpriseBean.class.isAssignableFrom(beanClass)) {
                beanClass = null;
            }
        }

        return beanClass;
    }

    /**
     * Checks whether implingClass has public methods matching every method declared by impledClass.
     */
    private boolean implementsInterface(Class implingClass, Class impledClass) {
        Method[]	impledMethods = null;
        boolean		flag = true;

        try {
            // getDeclaredMethods covers only methods declared on the interface itself, not those
            // inherited from EJBObject or EJBLocalObject, which a bean class does not implement.
            // An interface declaring no methods matches any class.
            impledMethods = impledClass.getDeclaredMethods();
            for (int i = 0; i < impledMethods.length; i++) {
                Method  method = impledMethods[i];
                Method	checkMethod = null;

                // Only name and parameter types are compared; return types and exceptions are not.
                // A missing method throws NoSuchMethodException and leaves checkMethod null.
                try {
                    // getMethod() also finds inherited public methods
                    checkMethod = implingClass.getMethod(method.getName(), method.getParameterTypes());
                } catch (Exception ex) {
                }

                if (checkMethod == null) {
                    flag = false;
                    break;
                }
            }
        }
        catch (Exception ex) {
            // ignore and return the flag as it stands
        }

        return flag;
    }

    /**
     * Returns the descriptor tag for the bean type of clazz
     */
    private String getBeanType(Class clazz) {
        // Returns null for a class that is none of the three bean types.
        String beanType = null;

        if (javax.ejb.SessionBean.class.isAssignableFrom(clazz)) {
            beanType = EJBDescriptor.TAG_SESSION_BEAN;
        } else if (javax.ejb.EntityBean.class.isAssignableFrom(clazz)) {
            beanType = EJBDescriptor.TAG_ENTITY_BEAN;
        } else if (javax.ejb.MessageDrivenBean.class.isAssignableFrom(clazz)) {
            beanType = EJBDescriptor.TAG_MESSAGE_DRIVEN_BEAN;
        }

        return beanType;
    }

    /**
     * "Container" for an abstract entity bean class, otherwise "Bean"
     */
    private String getPersistenceType(EJBDescriptor des) {
        try {
            // Uses the loader set by loadClasses, so buildDescriptorTable must have run. In EJB
            // 2.0 a container-managed entity bean class is abstract. A class that cannot be loaded
            // gives Bean.
            Class bean = classLoader.loadClass(des.getEJBBeanClassName());
            if (Modifier.isAbstract(bean.getModifiers())) {
                return "Container";
            }
        } catch (ClassNotFoundException ex) {
        }
        return "Bean";
    }

    /**
     * Parameter type of findByPrimaryKey() in the home or local home, java.lang.Object if not found
     */
    private String getPrimaryKeyClassName(EJBDescriptor des) {
        String homeName = des.getEJBHomeClassName();
        // The remote home is preferred; the local home is used only when there is none.
        if (homeName == null) homeName = des.getEJBLocalHomeClassName();
        try {
            Method[] methods = classLoader.loadClass(homeName).getMethods();
            for (int i = 0; i < methods.length; i++) {
                Class[] params = methods[i].getParameterTypes();
                // Only a single-parameter findByPrimaryKey counts, and its parameter type is the
                // key class.
                if (methods[i].getName().equals("findByPrimaryKey") && params.length == 1) {
                    return params[0].getName();
                }
            }
        } catch (ClassNotFoundException ex) {
        }
        return "java.lang.Object";
    }

    /**
     * Find a class in classList given its name
     */
    private Class getNamedClass(String className) {
        for (int i = 0; i < classList.size(); i++) {
            Class   tempClass = (Class)classList.get(i);
            if (tempClass.getName().equals(className)) {
                return tempClass;
            }
        }
        return null;
    }

    /**
     * Method to get the package string from a Class.
     */
    private String getPackageString(Class clazz) {
        String pkgStr = null;

        // Example: a.b.FooBean gives a.b. A default-package class gives its own name, so two such
        // classes never compare equal. A default-package bean is then found only through the
        // guessed-name lookup.
        pkgStr = clazz.getName();
        int index = pkgStr.lastIndexOf('.');
        if (index != -1) // no dot: default package, name kept as is
            pkgStr = pkgStr.substring(0, index);

        return pkgStr;
    }


}
