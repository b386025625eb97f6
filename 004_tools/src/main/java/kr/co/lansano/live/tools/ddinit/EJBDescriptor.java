/*
 * Holds the class names and properties of one enterprise bean and resolves the text written into
 * its descriptor entry. BaseDDInit fills the type and class names while scanning classes, loads
 * the shared default properties once per build, then reads names and properties back out. Property
 * lookups check this descriptor's own properties, then the defaults shared by every instance, then
 * the caller's fallback. Values may contain placeholders that are replaced by this descriptor's
 * class names at lookup time, so the class names should be set before names or properties are
 * read.
 */
package kr.co.lansano.live.tools.ddinit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kr.co.lansano.live.util.SystemHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class names and properties of one EJB component, used to build its deployment descriptor entry.
 */
public class EJBDescriptor {

    private static final Logger logger = LoggerFactory.getLogger(EJBDescriptor.class);

    /**
     * Descriptor tags of the bean types
     */
    public static final String TAG_SESSION_BEAN = "session";
    public static final String TAG_ENTITY_BEAN = "entity";
    public static final String TAG_MESSAGE_DRIVEN_BEAN = "message-driven";

    /**
     * Default properties shared by all descriptors
     */
    private static Properties defaultProperties = new Properties();

    /**
     * Properties of this descriptor; looked up before the defaults
     */
    private Properties properties = null;

    /*-------------------------------------------------------------------------
     Placeholders in property values, replaced by the matching class names
     -------------------------------------------------------------------------*/
    private static final String SIMPLE_REMOTE = "<<simple-remote>>";
    /**
     * Full placeholders become the fully qualified class name and simple ones the part after the
     * last dot, so with a remote class a.b.Foo, "<<full-remote>>" gives "a.b.Foo" and
     * "<<simple-remote>>" gives "Foo".
     */
    private static final String FULL_REMOTE = "<<full-remote>>";
    private static final String SIMPLE_LOCAL = "<<simple-local>>";
    private static final String FULL_LOCAL = "<<full-local>>";
    private static final String SIMPLE_HOME = "<<simple-home>>";
    private static final String FULL_HOME = "<<full-home>>";
    private static final String SIMPLE_LOCAL_HOME = "<<simple-local-home>>";
    private static final String FULL_LOCAL_HOME = "<<full-local-home>>";
    private static final String SIMPLE_BEAN = "<<simple-bean>>";
    private static final String FULL_BEAN = "<<full-bean>>";

    /**
     * Because this is a placeholder, the default ejb-name resolves to the simple bean class name,
     * e.g. a.b.FooBean gives "FooBean".
     */
    public static final String DEFAULT_EJB_NAME = SIMPLE_BEAN;
    /**
     * BaseDDInit writes these three when the matching property is absent; a bean whose
     * transaction-type resolves to "Container" also gets a container-transaction entry covering
     * all its methods.
     */
    public static final String DEFAULT_TRANSACTION_TYPE = "Container";
    public static final String DEFAULT_SESSION_TYPE = "Stateless";
    public static final String DEFAULT_TRANSACTION_ATTRIBUTE = "Required";

    /*-------------------------------------------------------------------------
    Class Members
    -------------------------------------------------------------------------*/
    private String ejbType = null;

    /**
     * Used to get a value for <ejb-name> tag
     */
    private String ejbName = null;
    /**
     * A null name means that interface was not found, and BaseDDInit then leaves out the matching
     * element.
     */
    private String ejbLocalObjectClassName = null;
    private String ejbRemoteObjectClassName = null;
    private String ejbLocalHomeClassName = null;
    private String ejbRemoteHomeClassName = null;
    private String ejbBeanClassName = null;

    /**
     * Takes one of the TAG_ constants, or null when the bean class is none of the three bean
     * kinds.
     */
    public void setEJBType(String type) {
        ejbType = type;
    }

    /**
     * getter
     */
    public String getEJBType() {
        return ejbType;
    }

    /**
     * Sets the <ejb-name> of the bean
     */
    public void setEJBName(String name) {
        ejbName = name;
    }

    /**
     * Returns the set name, else the "ejb-name" property, else the simple bean class name.
     */
    public String getEJBName() {
        String name = null;
        // A name set explicitly wins over the "ejb-name" property, which is itself
        // placeholder-resolved by getProperty.
        if (ejbName != null) {
            name = ejbName;
        } else {
            name = getProperty("ejb-name");
        }

        // A property whose placeholder has no class name resolves to null, so it also falls
        // through to the default here.
        if (name == null) {
            // requires parsing
            name = parsePropertyValue(DEFAULT_EJB_NAME);
        }

        // The resolved name is cached, so later changes to the bean class name or properties do
        // not change it.
        ejbName = name;
        return name;
    }

    /**
     * Sets the <local> interface class name
     */
    public void setEJBLocalObjectClassName(String className) {
        ejbLocalObjectClassName = className;
    }

    /**
     * Getter
     */
    public String getEJBLocalObjectClassName() {
        return ejbLocalObjectClassName;
    }

    /**
     * Sets the <remote> interface class name
     */
    public void setEJBObjectClassName(String className) {
        ejbRemoteObjectClassName = className;
    }

    /**
     * getter
     */
    public String getEJBObjectClassName() {
        return ejbRemoteObjectClassName;
    }

    /**
     * Sets the <local-home> interface class name
     */
    public void setEJBLocalHomeClassName(String className) {
        ejbLocalHomeClassName = className;
    }

    /**
     * getter
     */
    public String getEJBLocalHomeClassName() {
        return ejbLocalHomeClassName;
    }

    /**
     * Sets the <home> interface class name
     */
    public void setEJBHomeClassName(String className) {
        ejbRemoteHomeClassName = className;
    }

    /**
     * getter
     */
    public String getEJBHomeClassName() {
        return ejbRemoteHomeClassName;
    }

    /**
     * Sets the <ejb-class> bean class name
     */
    public void setEJBBeanClassName(String className) {
        ejbBeanClassName = className;
    }

    /**
     * getter
     */
    public String getEJBBeanClassName() {
        return ejbBeanClassName;
    }

    /**
     * Returns the property value, or null if it is not set.
     */
    public String getProperty(String name) {
        return getProperty(name, null);
    }

    /**
     * Own properties shadow the defaults key by key, and defaultValue is used only when neither
     * has the key.
     */
    public String getProperty(String name, String defaultValue) {
        String value = null;

        // own properties first, then the defaults
        if (properties != null) {
            value = properties.getProperty(name);
            if (value == null) {
                value = defaultProperties.getProperty(name);
            }
        } else {
            value = defaultProperties.getProperty(name);
        }

        if (value == null) {
            value = defaultValue;
        }

        // replace placeholders
        if (value != null) {
            // The fallback is parsed too, so a placeholder passed as defaultValue is resolved;
            // parsing can still yield null when the named class is unset.
            value = parsePropertyValue(value);
        }

        return value;
    }

    /**
     * Sets a property of this descriptor.
     */
    public void setProperty(String name, String value) {
        // Properties are created lazily, so a descriptor with none set reads only the defaults.
        if (properties == null)
            properties = new Properties();

        properties.setProperty(name, value);
    }

    /**
     * Sets a default property shared by all descriptors.
     */
    public void setDefaultProperty(String name, String value) {
        // This writes to the static map, so the value is visible to every descriptor, not just
        // this one.
        if (defaultProperties == null)
            defaultProperties = new Properties();

        defaultProperties.setProperty(name, value);
    }

    /**
     * Loads the default properties from the given resource.
     */
    public static void loadDefaultProperties(String fname) {
        InputStream is = null;

        try {
            is = SystemHelper.getResourceAsStream(fname);
            if (defaultProperties == null)
                defaultProperties = new Properties();

            // Loading adds to the existing defaults and overwrites keys already present, so
            // repeated loads accumulate.
            defaultProperties.load(is);
        } catch (IOException ex) {
            // A read error is only logged; the defaults keep whatever was loaded before the
            // failure.
            if (logger.isErrorEnabled()) logger.error("Error occured while opening or reading the properties file. : " + fname, ex);
        }
    }

    /**
     * Replaces only the first placeholder kind found, checking in the fixed order remote, local,
     * home, local home, bean; other placeholders in the same value stay as text.
     */
    private String parsePropertyValue(String value) {
        String parsed = value;
        String repl = null;

        try {
            // Remote
            if (parsed.indexOf(SIMPLE_REMOTE) != -1) {
                repl = getSimpleName(getEJBObjectClassName());
                if (repl == null) {
                    // When the class named by the placeholder is unset the whole value becomes
                    // null rather than keeping the placeholder, which lets getEJBName fall back to
                    // its default.
                    parsed = null;
                } else {
                    // replaceAll treats the placeholder as a pattern and the class name as a
                    // replacement string, replacing every occurrence of that one placeholder.
                    parsed = parsed.replaceAll(SIMPLE_REMOTE, repl);
                }
            }
            else if (parsed.indexOf(FULL_REMOTE) != -1) {
                repl = getEJBObjectClassName();
                if (repl == null) {
                    parsed = null;
                } else {
                    parsed = parsed.replaceAll(FULL_REMOTE, repl);
                }
            }
            // Local
            else if (parsed.indexOf(SIMPLE_LOCAL) != -1) {
                repl = getSimpleName(getEJBLocalObjectClassName());
                if (repl == null) {
                    parsed = null;
                } else {
                    parsed = parsed.replaceAll(SIMPLE_LOCAL, repl);
                }
            }
            else if (parsed.indexOf(FULL_LOCAL) != -1) {
                repl = getEJBLocalObjectClassName();
                if (repl == null) {
                    parsed = null;
                } else {
                    parsed = parsed.replaceAll(FULL_LOCAL, repl);
                }
            }

            // Home
            else if (parsed.indexOf(SIMPLE_HOME) != -1) {
                repl = getSimpleName(getEJBHomeClassName());
                if (repl == null) {
                    parsed = null;
                } else {
                    parsed = parsed.replaceAll(SIMPLE_HOME, repl);
                }
            }
            else if (parsed.indexOf(FULL_HOME) != -1) {
                repl = getEJBHomeClassName();
                if (repl == null) {
                    parsed = null;
                } else {
                    parsed = parsed.replaceAll(FULL_HOME, repl);
                }
            }
            // Local Home
            else if (parsed.indexOf(SIMPLE_LOCAL_HOME) != -1) {
                repl = getSimpleName(getEJBLocalHomeClassName());
                if (repl == null) {
                    parsed = null;
                } else {
                    parsed = parsed.replaceAll(SIMPLE_LOCAL_HOME, repl);
                }
            }
            else if (parsed.indexOf(FULL_LOCAL_HOME) != -1) {
                repl = getEJBLocalHomeClassName();
                if (repl == null) {
                    parsed = null;
                } else {
                    parsed = parsed.replaceAll(FULL_LOCAL_HOME, repl);
                }
            }

            // Bean
            else if (parsed.indexOf(SIMPLE_BEAN) != -1) {
                repl = getSimpleName(getEJBBeanClassName());
                if (repl == null) {
                    parsed = null;
                } else {
                    parsed = parsed.replaceAll(SIMPLE_BEAN, repl);
                }
            }
            else if (parsed.indexOf(FULL_BEAN) != -1) {
                repl = getEJBBeanClassName();
                if (repl == null) {
                    parsed = null;
                } else {
                    parsed = parsed.replaceAll(FULL_BEAN, repl);
                }
            }
        } catch (Exception ex) {
            // Any exception during replacement is logged and the original unparsed value is
            // returned.
            if (logger.isErrorEnabled()) logger.error("Error occured when parsing a property value. : " + value, ex);
            parsed = value;
        }

        return parsed;
    }

    /**
     * Returns the class name without its package.
     */
    private String getSimpleName(String cname) {
        String simple = null;

        if (cname == null)
            return null;

        // part after the last dot
        int index = cname.lastIndexOf('.');
        // "a.b.Foo" gives "Foo"; a name with no dot is returned as it is.
        if (index != -1) {
            simple = cname.substring(index + 1, cname.length());
        } else {
            simple = cname;
        }

        return simple;
    }


    /**
     * Prints the class names of this descriptor.
     */
    public void print() {
        // Unset names print as "null", which shows which interfaces were not found for the bean.
        System.out.println("-------------------------------------------------");
        System.out.println(getEJBType());
        System.out.print("EJBHome :");
        System.out.println(getEJBHomeClassName());
        System.out.print("EJBObject :");
        System.out.println(getEJBObjectClassName());
        System.out.print("EJBLocalHome :");
        System.out.println(getEJBLocalHomeClassName());
        System.out.print("EJBLocalObject :");
        System.out.println(getEJBLocalObjectClassName());
        System.out.print("Bean :");
        System.out.println(getEJBBeanClassName());
    }

}
