/*
 * Annotation processor that collects classes marked as services, setter methods marked as
 * references to other services, and DAO declarations, and writes them to an XML service
 * configuration file. init reads the module name and output path from the processor options.
 * process hands each annotated element once to processAnnotation, which turns its annotations into
 * service definitions and properties in a ServiceRegistry. writeXml then serializes that registry.
 * Unqualified service names are prefixed with the module name while collecting, and the prefix is
 * stripped again when writing.
 */
package kr.co.lansano.live.annotation;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;

import kr.co.lansano.live.annotation.service.DaoDef;
import kr.co.lansano.live.annotation.service.LocalRef;
import kr.co.lansano.live.annotation.service.ServiceDef;
import kr.co.lansano.live.container.support.PropertyHolder;
import kr.co.lansano.live.container.support.ServiceDefinition;
import kr.co.lansano.live.container.support.ServiceRegistry;
import kr.co.lansano.live.util.StringHelper;
import kr.co.lansano.live.util.xml.XmlDocument;

/**
 * <pre>
 * Read service annotations for services and DAOs.
 * 
 * Compile as following options.
 * 
 * -processor kr.co.lansano.live.annotation.ServiceAnnotationProcessor
 * -Amodule=[module name]
 * -Aoutfile=[output file path]
 * -sourcepath [source path]
 *  
 * </pre>
 * 
 */
@SupportedSourceVersion(SourceVersion.RELEASE_6)
@SupportedAnnotationTypes({ "kr.co.lansano.live.annotation.service.ServiceDef", "kr.co.lansano.live.annotation.service.DaoDef", "kr.co.lansano.live.annotation.service.LocalRef" })
public class ServiceAnnotationProcessor extends AbstractProcessor {

    // DOCTYPE public and system identifiers set on the generated XML document.
    protected static final String SVCDEF_PUBLIC_ID = "-//Example Software Vendor//DTD Live Services Config 0.1//EN";
    protected static final String SVCDEF_SYSTEM_ID = "http://www.vendor.example/dtds/live-service-config.dtd";

    // Implementation class written for every service created from a DaoDef.
    private static final String DAO_CLASSNAME = "kr.co.lansano.live.dao.SqlQueryDAO";

    // Option keys, given on the compiler command line as -Amodule=... and -Aoutfile=....
    private static final String APT_PARAM_MODULENAME = "module";
    private static final String APT_PARAM_OUTFILE = "outfile";

    // Module prefix used both to qualify short service names and to strip them again on output.
    private String moduleName = "";
    private File outputFile = null;

    /**
     * Constructor
     */
    public ServiceAnnotationProcessor() {
    }

    /**
     * Initialize APT environments
     * 
     * @param processingEnv
     */
    public void init(ProcessingEnvironment processingEnv) {
        writeMessage("## Annotation Processing for generating Servic Configuration file.");
        moduleName = (String) processingEnv.getOptions().get(APT_PARAM_MODULENAME);
        writeMessage("   - Module name: " + moduleName);
        outputFile = new File((String) processingEnv.getOptions().get(APT_PARAM_OUTFILE));
        writeMessage("   - Output file: " + outputFile.getPath());
    }

    /**
     * Process Annotation
     * 
     * @param annotations
     * @param roundEnv
     * @return
     */
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // A fresh registry per round, so each round builds its output only from that round's
        // elements.
        ServiceRegistry registry = new ServiceRegistry();
        Set<Element> processed = new HashSet<Element>();

        for (TypeElement te : annotations) {
            for (Element e : roundEnv.getElementsAnnotatedWith(te)) {
                // An element carrying several supported annotations is returned once per
                // annotation type; processAnnotation already checks all three annotations, so the
                // set makes it run once per element.
                if (processed.add(e)) {
                    processAnnotation(e, registry);
                }
            }
        }

        // The file is written only when at least one service was registered this round.
        if (registry.getAllServiceNames().size() > 0) {
            writeMessage("   - Write output file: " + outputFile.getPath());
            writeXml(registry);
        }

        // Returning true claims the annotations, so later processors are not asked to handle them.
        return true;
    }

    private void processAnnotation(Element annoted, ServiceRegistry registry) {
        ServiceDef def = annoted.getAnnotation(ServiceDef.class);
        // Skipped when the definition already exists, e.g. created earlier by a LocalRef setter of
        // the same class, so properties already attached to it are kept.
        if (def != null && registry.getServiceDefinition(getFullServiceName(def.name())) == null) {
            writeMessage("   * ServiceDef : " + getFullServiceName(def.name()));
            registry.registerServiceDefinition(new ServiceDefinition(getFullServiceName(def.name()), getServceInterface(annoted, def), annoted.toString(), def.signleton()));
        }

        LocalRef ref = annoted.getAnnotation(LocalRef.class);
        if (ref != null) {
            // LocalRef targets methods, so its enclosing element is the class whose ServiceDef
            // supplies the service name, interface and singleton flag.
            Element anno = annoted.getEnclosingElement();
            ServiceDef sdef = anno.getAnnotation(ServiceDef.class);
            String svcName = getFullServiceName(sdef.name());
            String infName = getServceInterface(anno, sdef);
            String implName = anno.toString();

            writeMessage("   * ServiceDef : " + svcName);
            ServiceDefinition svcDefinition = registry.getServiceDefinition(svcName);
            // Creates the definition when the setter is seen before its class; the ServiceDef
            // branch later finds it registered and leaves it alone.
            if (svcDefinition == null) {
                svcDefinition = new ServiceDefinition(svcName, infName, implName, sdef.signleton());
                registry.registerServiceDefinition(svcDefinition);
            }

            String setterName = annoted.getSimpleName().toString();
            if (setterName.startsWith("set")) {
                // derive the property name from the setter name
                StringBuilder sb = new StringBuilder();
                // Property name is the setter name without "set" and with its first letter
                // lowercased, e.g. setApplicationDAO becomes applicationDAO.
                sb.append(setterName.substring(3, 4).toLowerCase());
                sb.append(setterName.substring(4, setterName.length()));
                setterName = sb.toString();

                // The referenced name is qualified too, so a short reference resolves to a service
                // in this module.
                PropertyHolder pHolder = new PropertyHolder(setterName, getFullServiceName(ref.value()), 1);
                svcDefinition.addProperty(pHolder);
            } else {
                writeMessage("   ! Invalid Setter name: " + setterName);
            }
        }

        DaoDef ddef = annoted.getAnnotation(DaoDef.class);
        if (ddef != null) {
            String svcName = getFullServiceName(ddef.name());

            writeMessage("   * DaoDef :" + svcName);
            ServiceDefinition svcDefinition = registry.getServiceDefinition(svcName);
            if (svcDefinition == null) {
                // DAO services get no interface, the fixed DAO class and singleton true.
                svcDefinition = new ServiceDefinition(svcName, "", DAO_CLASSNAME, true);
                registry.registerServiceDefinition(svcDefinition);
            }

            // The sql text and the datasource name become two properties of the DAO service, with
            // flag 0 for sql and 1 for datasource.
            PropertyHolder pHolder = new PropertyHolder("sql", ddef.sql(), 0);
            svcDefinition.addProperty(pHolder);
            pHolder = new PropertyHolder("datasource", ddef.datasource(), 1);
            svcDefinition.addProperty(pHolder);
        }
    }

    /**
     * Get fully qualified service name
     * 
     * @param ref
     * @return
     */
    private String getFullServiceName(String ref) {
        String fullRef = null;
        // Names that StringHelper.isNull rejects are returned unchanged.
        if (StringHelper.isNull(ref)) {
            // ignore
            fullRef = ref;
        } else if (ref.indexOf(".") >= 0) {
            fullRef = ref;
        } else {
            fullRef = moduleName + "." + ref;
        }

        return fullRef;
    }

    /**
     * Get simple service name
     * 
     * @param svcName
     * @return
     */
    private String getSimpleServiceName(String svcName) {
        // Undoes getFullServiceName for this module's services; names without a dot are already
        // simple.
        if (svcName.indexOf(".") < 0) {
            return svcName;
        }

        // Split with a limit of two, so for module "sample" the name "sample.agencyDAO" yields
        // "agencyDAO", while "other.agencyDAO" is returned whole.
        List<String> strs = StringHelper.split(svcName, ".", 2, "");
        if (moduleName.equals(strs.get(0))) {
            return strs.get(1);
        } else {
            return svcName;
        }
    }

    /**
     * Finds service interface from designated inf property value and/or implemented interface.
     * 
     * @param e
     * @param sdef
     * @return
     */
    private String getServceInterface(Element e, ServiceDef sdef) {
        // An explicit inf value wins. Otherwise the interface is taken only when the class
        // implements exactly one; with none or several, the inf value is kept.
        String infName = sdef.inf();
        if (StringHelper.isNull(infName)) {
            // The cast holds for ServiceDef elements, since that annotation targets types only.
            TypeElement te = (TypeElement) e;
            List<? extends TypeMirror> tlist = te.getInterfaces();
            if (tlist.size() == 1) {
                infName = tlist.get(0).toString();
            }
        }

        return infName;
    }

    /**
     * Write XML output
     * 
     * @param registry
     */
    private void writeXml(ServiceRegistry registry) {
        XmlDocument xmldoc = new XmlDocument();
        xmldoc.setPublicId(SVCDEF_PUBLIC_ID);
        xmldoc.setSystemId(SVCDEF_SYSTEM_ID);
        // Root element carries the module name, which is why the service names below are written
        // in their short form.
        org.w3c.dom.Element e = xmldoc.insertElement("services");
        e.setAttribute("module", moduleName);
        e.setAttribute("pre-init", "false");

        Set<String> names = registry.getAllServiceNames();
        for (String name : names) {
            ServiceDefinition sdef = registry.getServiceDefinition(name);

            // Each insertElement here is paired with a getParentNode call below. The pairing keeps
            // property elements nested under their service and each service under the root, so
            // dropping either call would misplace every later element.
            e = xmldoc.insertElement("service");
            e.setAttribute("name", getSimpleServiceName(sdef.getServiceName()));
            e.setAttribute("singleton", String.valueOf(sdef.isSingleton()));
            e.setAttribute("class", sdef.getServiceClass());
            if (!StringHelper.isNull(sdef.getServiceInterface())) {
                e.setAttribute("interface", sdef.getServiceInterface());
            }

            for (int i = 0; i < sdef.getPropertyCount(); i++) {
                PropertyHolder pHolder = sdef.getProperty(i);
                e = xmldoc.insertElement("property");
                // A property with a reference is written as a ref attribute naming another
                // service; otherwise its text goes into a value attribute.
                if (pHolder.hasReference()) {
                    e.setAttribute("ref", pHolder.getValue());
                } else {
                    e.setAttribute("value", pHolder.getValue());
                }
                e.setAttribute("name", pHolder.getName());
                xmldoc.getParentNode();
            }

            xmldoc.getParentNode();
        }

        // Normalized right before writing, after all elements are inserted.
        xmldoc.normalize();
        xmldoc.write(outputFile);
    }

    /**
     * Print out messages to device
     * 
     * @param str message
     */
    private void writeMessage(String str) {
        // Messages go to standard output, not to the processing environment's Messager.
        System.out.println(str);
    }
}
