/*
 * Generates two deployment descriptors for an EJB module from the command line: a standard
 * ejb-jar.xml and a container-specific file named after the module. main needs parseArgs to
 * succeed, and buildDescriptorTable must fill the inherited descriptorTable before either XML
 * builder reads it. The constructor picks the properties resource and DTD location from system
 * properties. buildContainerXML loads that resource as EJBDescriptor defaults and writes one bean
 * entry per table key, with fallback thread pool values.
 */
package kr.co.lansano.live.tools.ddinit.impl;

import java.io.File;
import java.util.Iterator;

import kr.co.lansano.live.tools.ddinit.BaseDDInit;
import kr.co.lansano.live.tools.ddinit.EJBDescriptor;
import kr.co.lansano.live.util.xml.XmlDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JeusDDInit extends BaseDDInit {
	private static final Logger logger = LoggerFactory.getLogger(JeusDDInit.class);

	public static final String JEUS_EJB_JAR_PROPERTIES_FILE_KEY = "jeus_dd_properties";
	public static final String JEUS_EJB_JAR_DEFAULT_PROPERTIES_FILE = "kr/co/lansano/live/tools/ddinit/impl/jeus_ejb-jar.properties";
	/**
	 * Resource path passed to EJBDescriptor.loadDefaultProperties; the constructor takes it from
	 * the jeus_dd_properties system property, else the bundled default.
	 */
	public String JEUS_EJB_JAR_PROPERTIES_FILE = null;

	public static final String JEUS_DD_PUBLIC_ID = "-//Tmax Soft, Inc.//DTD Jeus EJB Deployment Info.//EN";
	/**
	 * Static and not final, so constructing any instance while jeus.home is set rewrites the DTD
	 * location for every document built afterwards in this JVM.
	 */
	public static String JEUS_DD_SYSTEM_ID = "http://www.tmaxsoft.com/jeus/dtd/4.0/jeus-ejb-dd.dtd";
	private String destDir = null;

	public static void main(String[] args) {
		try {
			JeusDDInit ddinit = new JeusDDInit();
			// Nothing is built or written when fewer than three arguments are given; any exception
			// from the build or write steps is only printed, and main returns without rethrowing.
			if (ddinit.parseArgs(args)) {	
				// The descriptor table must be filled first, because both XML builders below read
				// from it.
				ddinit.buildDescriptorTable();
				XmlDocument ddxml = ddinit.buildDescriptorXML();
				ddxml.write(new File(ddinit.getDDFileName()));
				
				XmlDocument jeusxml = ddinit.buildContainerXML();
				jeusxml.write(new File(ddinit.getJeusDDFileName()));
			} // end of if
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public JeusDDInit() {
		String jeusHome = System.getProperty("jeus.home");
		JEUS_EJB_JAR_PROPERTIES_FILE = System.getProperty(JEUS_EJB_JAR_PROPERTIES_FILE_KEY);
		if (JEUS_EJB_JAR_PROPERTIES_FILE == null) {
			JEUS_EJB_JAR_PROPERTIES_FILE = JEUS_EJB_JAR_DEFAULT_PROPERTIES_FILE;
		}
		if (jeusHome != null) {
			JEUS_DD_SYSTEM_ID = "file:///" + jeusHome + "/config/dtds/jeus-ejb-dd.dtd";
		}
	}

	public void setDestDir(String dir) {
		this.destDir = dir;
	}
	public String getDestDir() {
		return this.destDir;
	}

	public String getDDFileName() {
		return getDestDir()+File.separator+"ejb-jar.xml";
	}

	public String getJeusDDFileName() {
		// With dest dir out, display name orders and a '/' separator, this yields
		// out/jeus-ejb-dd_orders.xml.
		return getDestDir()+File.separator+"jeus-ejb-dd_"+getDisplayName()+".xml";
	}

	/**
	 * Expects the module name, source dir and destination dir in that order; arguments past the
	 * third are ignored.
	 */
	protected boolean parseArgs(String[] args) {
		if (args.length < 3) {
			System.out.println("Usage : module-name src-dir dest-dir");
			return false;
		} // end of if
		setDisplayName(args[0]);
		setBaseDir(args[1]);
		setDestDir(args[2]);
		return true;
	}

	@Override
	public XmlDocument buildContainerXML() {
		XmlDocument xml = null;
		EJBDescriptor des = null;
		// Runs on every call, before any descriptor property is read below.
		EJBDescriptor.loadDefaultProperties(JEUS_EJB_JAR_PROPERTIES_FILE);
		String ejbType = null;
		
		// -------XML Builder--------
		xml = new XmlDocument();
		xml.setPublicId(JEUS_DD_PUBLIC_ID);
		xml.setSystemId(JEUS_DD_SYSTEM_ID);
		
		// Each insertElement below is matched by a getParentNode, as the brace blocks mirror, so
		// siblings such as export-name and clustering end up under the same bean element.
		xml.insertElement("jeus-ejb-dd");{
			xml.insertElement("module-info");{
				xml.insertElement("module-name", getDisplayName());
				xml.getParentNode();
			}
			xml.getParentNode();
			xml.insertElement("beanlist");
			// Beans are emitted in the key-set iteration order of descriptorTable, and every entry
			// is written as a stateless element.
			Iterator i = descriptorTable.keySet().iterator();
			while (i.hasNext()) {
				des = (EJBDescriptor) descriptorTable.get((String)i.next());
				ejbType = des.getEJBType();
				
				xml.insertElement("stateless");{
					xml.insertElement("ejb-name", des.getEJBName());
					xml.getParentNode();
			
					if (des.getProperty("export-name") != null) {
						xml.insertElement("export-name", des.getProperty("export-name"));		
						xml.getParentNode();
					} // end of if
					if (des.getProperty("local-export-name") != null) {
						xml.insertElement("local-export-name", des.getProperty("local-export-name"));
						xml.getParentNode();
					}
					
					// The clustering element appears only when the clustering property exists; its
					// three children are each optional, so it can be written empty.
					if (des.getProperty("clustering")!=null){
						xml.insertElement("clustering");
						if (des.getProperty("home-clustered") != null) {
							xml.insertElement("home-clustered", des.getProperty("home-clustered"));
							xml.getParentNode();				
						}
						
						if (des.getProperty("ejb-home-failover") != null) {
							xml.insertElement("ejb-home-failover", des.getProperty("ejb-home-failover"));
							xml.getParentNode();				
						}
						if (des.getProperty("ejb-remote-failover")!= null) {
							xml.insertElement("ejb-remote-failover", des.getProperty("ejb-remote-failover"));
							xml.getParentNode();				
						}			
						xml.getParentNode();
					}
					// Pool values fall back to min 0, max 100 and step 2 when the bean has no such
					// property.
					xml.insertElement("thread-pool");{
						xml.insertElement("pool-min", des.getProperty("pool-min", "0"));
						xml.getParentNode();
						
						xml.insertElement("pool-max", des.getProperty("pool-max", "100"));
						xml.getParentNode();
						
						xml.insertElement("pool-step", des.getProperty("pool-step", "2"));
						xml.getParentNode();
					}
					xml.getParentNode();
				}
				xml.getParentNode();							
			}		
		}
		
		xml.normalize();
		return xml;
	}
}
