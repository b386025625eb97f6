/*
 * Runs at compile time to turn uses of @Service, @JdbcDao and @SqlDao into service definitions and
 * write each one to its own XML resource. Each call to process builds a fresh ServiceRegistry,
 * sends every annotated element to the matching process method, and registers the first definition
 * for each service name. writeServiceRegistryToXmlFile then builds one DOM document per name, with
 * a services root holding a service element, its properties, and either a factory or a constructor
 * section. Files go under the class output in the package given by the svc.conf.pkg option, read
 * in init, or svcdefs by default.
 */
package kr.co.lansano.live.annotation.service.processor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Name;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic.Kind;
import javax.tools.FileObject;
import javax.tools.StandardLocation;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kr.co.lansano.live.annotation.service.Arg;
import kr.co.lansano.live.annotation.service.Constructor;
import kr.co.lansano.live.annotation.service.Factory;
import kr.co.lansano.live.annotation.service.JdbcDao;
import kr.co.lansano.live.annotation.service.Property;
import kr.co.lansano.live.annotation.service.Service;
import kr.co.lansano.live.annotation.service.SqlDao;
import kr.co.lansano.live.container.support.ArgumentHolder;
import kr.co.lansano.live.container.support.PropertyHolder;
import kr.co.lansano.live.container.support.ServiceDefinition;
import kr.co.lansano.live.container.support.ServiceRegistry;

import org.w3c.dom.Document;

/**
 * Only these three kinds are dispatched in process; Constructor, Factory, Property and Arg are
 * read only through the class or annotation they belong to.
 */
@SupportedAnnotationTypes({"kr.co.lansano.live.annotation.service.Service", "kr.co.lansano.live.annotation.service.JdbcDao", "kr.co.lansano.live.annotation.service.SqlDao"})
@SupportedSourceVersion(SourceVersion.RELEASE_6)
@SupportedOptions("svc.conf.pkg")
public class ServiceAnnotationProcessor extends AbstractProcessor {

	// Written as the DOCTYPE public and system identifiers of each generated file.
	protected static final String SVCDEF_PUBLIC_ID = "-//Example Vendor//DTD Live Services Config 0.1//EN";
	protected static final String SVCDEF_SYSTEM_ID = "http://www.vendor.example/dtds/live-service-config.dtd";
	
	// Implementation class given to each @SqlDao definition, since that annotation names no class
	// of its own.
	private static final String SQLDAO_CLASSNAME = "kr.co.lansano.live.dao.SqlQueryDAO";
	// The names of the two properties that every JdbcDao and SqlDao definition receives;
	// datasource is added with flag 1 and sql with flag 0.
	private static final String DSN_PROPERTY = "datasource";
	private static final String SQL_PROPERTY = "sql";
	
	// Option name passed as -Asvc.conf.pkg=... to javac; it must match the @SupportedOptions entry
	// so javac does not warn that it is unused.
	private static final String SVC_CONF_PKG_KEY = "svc.conf.pkg";
	private static final String DEFAULT_SVC_CONF_PKG_VALUE = "svcdefs";
	// Package of the generated resources; stays svcdefs unless init finds the option.
	private String svcConfPkgVal = DEFAULT_SVC_CONF_PKG_VALUE;
	
	// Stores the environment and reads the output package option; the processing framework calls
	// this once before any call to process.
	@Override
	public synchronized void init(ProcessingEnvironment processingEnv) {
		super.init(processingEnv);
		// Arg 타입을 미리 읽어 두어야 javac 가 @Factory 기본값의 args {} 를 풀어 준다
		processingEnv.getElementUtils().getTypeElement(Arg.class.getName());
		// Without the option the default package is kept, e.g. -Asvc.conf.pkg=conf.svc writes
		// conf/svc/Name.xml instead of svcdefs/Name.xml.
		Map<String, String> options = processingEnv.getOptions();
		if(options.containsKey(SVC_CONF_PKG_KEY))
			svcConfPkgVal = options.get(SVC_CONF_PKG_KEY);
		// Sets this class's own field, which hides the protected field of the same name in
		// AbstractProcessor; every later method here reads this one.
		this.processingEnv = processingEnv;
	}

	// Declared after init, but its initialiser runs at construction, before init assigns it, so
	// the assignment stands.
	private ProcessingEnvironment processingEnv = null;
	
	// Returns null when the element lacks @Service or is not a plain class, so interfaces, enums
	// and annotation types are dropped.
	private ServiceDefinition processServiceAnnotation(Element annotatedElement) {
		Service serviceAnnotation = annotatedElement.getAnnotation(Service.class);
		
		// Check Annotation
		if(serviceAnnotation == null)
			return null;
		
		// Check if Element is not a Class
		if(annotatedElement.getKind() != ElementKind.CLASS)
			return null;
		
		TypeElement annotatedTypeElement = (TypeElement)annotatedElement;

		// Get Service Name
		String svcName = serviceAnnotation.name();
		// An empty name is derived from the enclosing element: Impl nested in Outer gives
		// Outer.Impl, a top-level Impl in package a.b gives b.Impl because a package's simple name
		// is its last part, and in the unnamed package it stays Impl.
		if(svcName.length() == 0) {
			Name esn = annotatedTypeElement.getEnclosingElement().getSimpleName();
			Name sn = annotatedTypeElement.getSimpleName();			
			svcName = esn.length() == 0 ? sn.toString() : esn.toString() + "." + sn.toString();  
		}
		
		// Get Interface Name when empty
		String svcInf = null;
		List<? extends TypeMirror> infs = null;
		// An explicit inf wins; otherwise the interface is taken only when the class directly
		// implements exactly one, erased so FooService<String> becomes FooService. With none, or
		// with two or more, svcInf keeps the empty string.
		if ((svcInf=serviceAnnotation.inf()).length() == 0 && (infs=annotatedTypeElement.getInterfaces()).size() == 1)
				svcInf = processingEnv.getTypeUtils().erasure(infs.get(0)).toString();
		
		// Get Qualified Name( Fully Qualified Name ) for implementation class 
		String svcImpl = annotatedTypeElement.getQualifiedName().toString();
		
		processingEnv.getMessager().printMessage(Kind.NOTE, "service name : " + svcName);
		processingEnv.getMessager().printMessage(Kind.NOTE, "interface name : " + svcInf);
		processingEnv.getMessager().printMessage(Kind.NOTE, "implementation name : " + svcImpl);
		
		// Creating Service Definition Object
		ServiceDefinition sdef = new ServiceDefinition(svcName, svcInf, svcImpl, serviceAnnotation.singleton());
		
		// The factory is read first because hasFactory decides whether setter properties are
		// gathered; the default empty @Factory sets nothing.
		processServiceNestedFactoryAnnotation(serviceAnnotation.factory(), sdef);

		if(!sdef.hasFactory())
			processClassEnclosedPropertyAnnotations(annotatedTypeElement, sdef);
	
		// Constructor arguments are collected even when a factory was set, and they go into the
		// same argument list as the factory's args.
		processClassEnclosedConstructorAnnotations(annotatedTypeElement, sdef);
		
		return sdef;
	}
	
	/*
	
	 JdbcDao --> Property   --> dsn : 1  			<property name="datasource" ref="${dsn}" />
	         --> Property   --> sql : 0 			<property name="sql" value="${sql}" />
	 
	 */
	private ServiceDefinition processJdbcDaoAnnotation(Element annotatedElement) {
		// Follows the same name and interface rules as processServiceAnnotation, then adds two
		// fixed properties in place of factory, setter or constructor handling.
		JdbcDao jdbcDaoAnnotation = annotatedElement.getAnnotation(JdbcDao.class);
		
		// Check Annotation
		if(jdbcDaoAnnotation == null)
			return null;
		
		// Check if Element is a Class 
		if(annotatedElement.getKind() != ElementKind.CLASS)
			return null;
		
		TypeElement annotatedTypeElement = (TypeElement)annotatedElement;

		// Get Service Name
		String svcName = jdbcDaoAnnotation.name();
		if(svcName.length() == 0) {
			Name esn = annotatedTypeElement.getEnclosingElement().getSimpleName();
			Name sn = annotatedTypeElement.getSimpleName();			
			svcName = esn.length() == 0 ? sn.toString() : esn.toString() + "." + sn.toString();  
		}
		
		// Get Interface Name when empty
		String svcInf = null;
		List<? extends TypeMirror> infs = null;
		if ((svcInf=jdbcDaoAnnotation.inf()).length() == 0 && (infs=annotatedTypeElement.getInterfaces()).size() == 1)
				svcInf = processingEnv.getTypeUtils().erasure(infs.get(0)).toString();
		
		// Get Qualified Name( Fully Qualified Name ) for implementation class 
		String svcImpl = annotatedTypeElement.getQualifiedName().toString();
		
		processingEnv.getMessager().printMessage(Kind.NOTE, "service name : " + svcName);
		processingEnv.getMessager().printMessage(Kind.NOTE, "interface name : " + svcInf);
		processingEnv.getMessager().printMessage(Kind.NOTE, "implementation name : " + svcImpl);
		
		// Creating Service Definition Object
		ServiceDefinition sdef = new ServiceDefinition(svcName, svcInf, svcImpl, jdbcDaoAnnotation.singleton());
		
		// Adding Datasource Property
		// @Property(name="datasource", ref="dsn")
		sdef.addProperty(new PropertyHolder(DSN_PROPERTY, jdbcDaoAnnotation.dsn(), 1));
		
		// Adding SQL Property
		// @Property(name="sql", value="sql")
		sdef.addProperty(new PropertyHolder(SQL_PROPERTY, jdbcDaoAnnotation.sql(), 0));
		
		return sdef;
	}
	
	/*
	
	 SqlDao --> Property --> datasource : 1  <property name="datasource" ref="${datasource}" />
	        --> Property --> sql        : 0  <property name="sql" value="${sql}" />
	 
	 */
	private ServiceDefinition processSqlDaoAnnotation(Element annotatedElement) {
		// Builds a definition from a parameter's @SqlDao; returns null unless it sits on a
		// parameter and name, sql and dsn are all non-empty.
		SqlDao sqlDaoAnnotation = annotatedElement.getAnnotation(SqlDao.class);

		// Check Annotation
		if(sqlDaoAnnotation == null)
			return null;

		// Check if Element is a Parameter
		if(annotatedElement.getKind() != ElementKind.PARAMETER)
			return null;
		
		// Get Service Name
		String svcName = sqlDaoAnnotation.name();
		// A parameter has no class to derive a name from, so an empty name drops the definition
		// instead of falling back.
		if(svcName == null || svcName.length() == 0)
			return null;

		// Get SqlQueryDAO SQL XML Template File according to the dao
		String sqlFileName = sqlDaoAnnotation.sql();
		if(sqlFileName == null || sqlFileName.length() == 0)
			return null;

		// Get data source's name
		String datasourceName = sqlDaoAnnotation.dsn();
		if(datasourceName == null || datasourceName.length() == 0 )
			return null;
		
		// Creating Service Definition Object
		ServiceDefinition sdef = new ServiceDefinition(svcName, "", SQLDAO_CLASSNAME, true);
		
		// Adding Datasource Property
		// @Property(name="datasource", ref="dsn")
		sdef.addProperty(new PropertyHolder(DSN_PROPERTY, datasourceName, 1));
		
		// Adding SQL Property
		sdef.addProperty(new PropertyHolder(SQL_PROPERTY, sqlFileName, 0));		
		return sdef;
	}
	
	// Records a factory only when method is set and at least one of clazz or ref is; e.g. method
	// create with clazz and ref both empty records nothing, and the default @Factory stops at the
	// method check.
	private void processServiceNestedFactoryAnnotation(Factory factoryAnnotation, ServiceDefinition svcDefinition) {
		
		processingEnv.getMessager().printMessage(Kind.NOTE, "Begin Process Factory");
		if(factoryAnnotation == null ) return;
		if(factoryAnnotation.method().length() == 0) return;
		if(factoryAnnotation.clazz().length() == 0 &&  factoryAnnotation.ref().length() == 0) return;
		
		// The factory args are appended before processClassEnclosedConstructorAnnotations adds any
		// constructor args to the same list.
		svcDefinition.setFactory(factoryAnnotation.clazz(), factoryAnnotation.ref(), factoryAnnotation.method());
		processAnyNestedArgAnnotation(factoryAnnotation.args(), svcDefinition);		
		processingEnv.getMessager().printMessage(Kind.NOTE, "End Process Factory");
	}
	
	// Only the first constructor in declaration order that carries @Constructor is used; the
	// return after it ignores any later ones.
	private void processClassEnclosedConstructorAnnotations(TypeElement annotatedTypeElement, ServiceDefinition sdef) {
		List<? extends Element> enclosedElement = annotatedTypeElement.getEnclosedElements();
				
		
		for (Element ele : enclosedElement) {
			if(ele.getKind() != ElementKind.CONSTRUCTOR)
				continue;

			Constructor constructorAnnotation = ele.getAnnotation(Constructor.class);			
			if(constructorAnnotation == null)
				continue;

			// Marks the definition as constructor-built before adding args, so an annotated
			// constructor with an empty Arg list still counts.
			sdef.setConstructor();
			processAnyNestedArgAnnotation(constructorAnnotation.value(), sdef);
			return;
		}
					
	}
	
	// Adds each Arg in declared order; an empty ref stores the value with flag 0, otherwise the
	// ref with flag 1, and the type passes through, java.lang.String by default.
	private void processAnyNestedArgAnnotation(Arg[] argAnnotations, ServiceDefinition svcDefinition) {
		if(argAnnotations == null)
			return;

		for (Arg argAnnotation : argAnnotations) {
			
			if(argAnnotation.ref().length() == 0)
				svcDefinition.addArgument(new ArgumentHolder(argAnnotation.type(), argAnnotation.value(), 0));
			else
				svcDefinition.addArgument(new ArgumentHolder(argAnnotation.type(), argAnnotation.ref(), 1));
		}
	}
	
	// Adds one property per method carrying @Property, in declaration order; fields, constructors
	// and unannotated methods are skipped.
	private void processClassEnclosedPropertyAnnotations(TypeElement annotatedTypeElement, ServiceDefinition svcDefinition) {
		List<? extends Element> enclosedElement = annotatedTypeElement.getEnclosedElements();
		
		for (Element element : enclosedElement) {
			if(element.getKind() != ElementKind.METHOD)
				continue;
			
			Property propertyAnnotation = element.getAnnotation(Property.class);
			if(propertyAnnotation == null)
				continue;
			
			String propertyName = element.getSimpleName().toString();
			// Only a leading set is removed; a method named url keeps its whole name.
			if(propertyName.startsWith("set")) {
				propertyName = propertyName.substring(3);
			}
			
			// A method named exactly set leaves an empty name and is skipped.
			if(propertyName.length() == 0)
				continue;
			
			// Only the first character is lowercased: setDataSource gives dataSource, setURL gives
			// uRL.
			propertyName = propertyName.substring(0, 1).toLowerCase() + propertyName.substring(1);
			// A non-empty ref takes precedence, and value is then ignored.
			if(propertyAnnotation.ref().length() == 0) 
				svcDefinition.addProperty(new PropertyHolder(propertyName, propertyAnnotation.value(), 0));
			else 
				svcDefinition.addProperty(new PropertyHolder(propertyName, propertyAnnotation.ref(), 1));
		}
	}
	
	
	// Writes one XML file per registered name. If the parser or transformer cannot be created, no
	// file is written; a failure on one file only skips that service.
	private void writeServiceRegistryToXmlFile(ServiceRegistry registry) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
				
		Transformer transformer = null;
		TransformerFactory transFactory = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			transFactory = TransformerFactory.newInstance();
			transformer = transFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return;
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
			return;
		}
		
		// One transformer serves every file, so these output settings apply to each; the two
		// DOCTYPE keys make it write a doctype declaration with the identifiers above.
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, SVCDEF_PUBLIC_ID);
		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, SVCDEF_SYSTEM_ID);
		
		Set<String> names = registry.getAllServiceNames();
		
		for (String name : names) {
			ServiceDefinition sdef = registry.getServiceDefinition(name);
						
			// Build the service definition document
			Document domDoc = builder.newDocument();
			// appendChild returns the node it added, hence the cast; the root always gets an empty
			// module attribute and pre-init set to false.
			org.w3c.dom.Element docDomElement = (org.w3c.dom.Element)domDoc.appendChild(domDoc.createElement("services"));
			docDomElement.setAttribute("module", "");
			docDomElement.setAttribute("pre-init", "false");
			
			org.w3c.dom.Element serviceDomElement = domDoc.createElement("service");
			docDomElement.appendChild(serviceDomElement);
			
			serviceDomElement.setAttribute("name", name);
			serviceDomElement.setAttribute("class", sdef.getServiceClass());
			// The interface attribute is left out when empty, as for @SqlDao or a class without
			// exactly one interface.
			if(sdef.getServiceInterface() != null && sdef.getServiceInterface().length() > 0)
				serviceDomElement.setAttribute("interface", sdef.getServiceInterface());
			serviceDomElement.setAttribute("singleton", String.valueOf(sdef.isSingleton()));
			
			processingEnv.getMessager().printMessage(Kind.NOTE, "Property Count :" + sdef.getPropertyCount());
			for (PropertyHolder pHolder : sdef.getProperties()) {
				org.w3c.dom.Element propertyDomElement = domDoc.createElement("property");
				propertyDomElement.setAttribute("name", pHolder.getName());
				
				// hasReference chooses between a ref attribute naming another service and a
				// literal value attribute.
				if (pHolder.hasReference()) {
					propertyDomElement.setAttribute("ref", pHolder.getValue());
				}else {
					propertyDomElement.setAttribute("value", pHolder.getValue());
				}
				serviceDomElement.appendChild(propertyDomElement);
			}
			
			// Factory Section
			processingEnv.getMessager().printMessage(Kind.NOTE, "Before Factory");
			// Factory and constructor sections exclude each other: with a factory, the whole
			// argument list, including any @Constructor args, goes inside factory and no
			// constructor element is written.
			if(sdef.hasFactory()) {
				processingEnv.getMessager().printMessage(Kind.NOTE, "Factory Method :" + sdef.getFactoryMethod());
				org.w3c.dom.Element factoryDomElement = domDoc.createElement("factory");
				// class is preferred; ref is written only when the factory class is null.
				if(sdef.getFactoryClass() != null)
					factoryDomElement.setAttribute("class", sdef.getFactoryClass());
				else if(sdef.getFactoryRef() != null)
					factoryDomElement.setAttribute("ref", sdef.getFactoryRef());
				factoryDomElement.setAttribute("method", sdef.getFactoryMethod());
				
				for (ArgumentHolder aHolder : sdef.getArguments()) {
					org.w3c.dom.Element argumentDomElement=domDoc.createElement("arg");
					// Each arg keeps its type when non-null; when it has neither a reference nor a
					// value, only the type is written.
					if(aHolder.getType() != null)
						argumentDomElement.setAttribute("type", aHolder.getType());
					
					if(aHolder.hasReference())
						argumentDomElement.setAttribute("ref", aHolder.getValue());
					else if (aHolder.hasValue())
						argumentDomElement.setAttribute("value", aHolder.getValue()); // default is ""
					
					factoryDomElement.appendChild(argumentDomElement);
				}
				serviceDomElement.appendChild(factoryDomElement);
			}
			// Constructor Section
			else if(sdef.hasConstructor()) {
				org.w3c.dom.Element constructorDomElement = domDoc.createElement("constructor");
				for (ArgumentHolder aHolder : sdef.getArguments()) {
					org.w3c.dom.Element argumentDomElement=domDoc.createElement("arg");
					if(aHolder.getType() != null)
						argumentDomElement.setAttribute("type", aHolder.getType());
					
					if(aHolder.hasReference())
						argumentDomElement.setAttribute("ref", aHolder.getValue());
					else if (aHolder.hasValue())
						argumentDomElement.setAttribute("value", aHolder.getValue()); // default is ""
					
					constructorDomElement.appendChild(argumentDomElement);
				}
				serviceDomElement.appendChild(constructorDomElement);
			}

			processingEnv.getMessager().printMessage(Kind.NOTE, "End Factory");

			
			// Creating a File Resource
			FileObject fileObject = null;
			try {
				// Creates svcConfPkgVal/name.xml under the class output, e.g.
				// svcdefs/Outer.Impl.xml by default; an IOException from the Filer skips only this
				// service.
				fileObject = processingEnv.getFiler().createResource(StandardLocation.CLASS_OUTPUT, svcConfPkgVal, name+".xml");
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			
			// Emitting Document Object to Stream
			OutputStream out = null;
			try {
				out = fileObject.openOutputStream();
				// Serialises the DOM with the shared settings; on success the stream is closed
				// here, on failure it is closed quietly and the partly written file deleted.
				transformer.transform(new DOMSource(domDoc), new StreamResult(out));
				out.close();
			} catch (TransformerException e) {
				e.printStackTrace();
				closeQuietly(out);
				fileObject.delete();
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(out);
				fileObject.delete();
			}
		}
	}

	// Closes a stream that may be null, logging rather than rethrowing a close failure so the
	// delete that follows still runs.
	private static void closeQuietly(OutputStream out) {
		if (out == null)
			return;
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
		Messager messager = processingEnv.getMessager();
		
		messager.printMessage(Kind.NOTE, "====== Annotation Processor Processing Begin ======");
		
		ServiceRegistry registry = new ServiceRegistry();
		ServiceDefinition sdef = null;
		
		// Holds only the supported annotation types that occur in this round, so a kind with no
		// uses is never visited.
		for (TypeElement annotationTypeElement : annotations) {
			Name qn = annotationTypeElement.getQualifiedName();
			messager.printMessage(Kind.NOTE, "qn = " + qn);
			
			if (qn.contentEquals(Service.class.getName())) {
				Set<? extends Element> annotatedElements = roundEnv.getElementsAnnotatedWith(annotationTypeElement);
				for (Element annotatedElement : annotatedElements) {
					sdef = processServiceAnnotation(annotatedElement);
					
					// The first definition for a name wins; a later one with the same name, from
					// any of the three annotation kinds, is dropped without a message.
					if(sdef != null && !registry.containsServiceDefinition(sdef.getServiceName())) {
						registry.registerServiceDefinition(sdef);
						messager.printMessage(Kind.NOTE, sdef.toString());
					}
				}
			}
			else if (qn.contentEquals(SqlDao.class.getName())) {
				Set<? extends Element> annotatedElements = roundEnv.getElementsAnnotatedWith(annotationTypeElement);
				for (Element annotatedElement : annotatedElements) {
					sdef = processSqlDaoAnnotation(annotatedElement);
					if(sdef != null && !registry.containsServiceDefinition(sdef.getServiceName())) {
						registry.registerServiceDefinition(sdef);
						messager.printMessage(Kind.NOTE, sdef.toString());
					}
				}
			}else if (qn.contentEquals(JdbcDao.class.getName())) {
				Set<? extends Element> annotatedElements = roundEnv.getElementsAnnotatedWith(annotationTypeElement);
				for (Element annotatedElement : annotatedElements) {
					sdef = processJdbcDaoAnnotation(annotatedElement);
					if(sdef != null && !registry.containsServiceDefinition(sdef.getServiceName())) {
						registry.registerServiceDefinition(sdef);
						messager.printMessage(Kind.NOTE, sdef.toString());
					}
				}
				
			}
		}
		
		// All definitions of the round are written together after every annotation kind has been
		// gathered.
		writeServiceRegistryToXmlFile(registry);
		
		messager.printMessage(Kind.NOTE, "====== Annotation Processor Processing End ======");
		
		// Returning false leaves these annotations unclaimed, so other processors may still handle
		// them.
		return false;
	}
}
