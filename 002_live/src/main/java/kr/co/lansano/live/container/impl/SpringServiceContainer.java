/*
 * Adapts a Spring FileSystemXmlApplicationContext to the ServiceContainer interface, so each bean
 * definition is a named service. The constructors only find the XML config files and build the
 * context with refresh turned off, so no bean exists until populateServices or reload calls
 * refresh. A post-processor added before that refresh is queued and attached to the bean factory
 * that refresh builds. Lookups by name, by type or by pattern all read the bean definitions of
 * this one context, and the methods that call getBeanFactory need the context to have been
 * refreshed first.
 */
package kr.co.lansano.live.container.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kr.co.lansano.live.container.ContainerConfig;
import kr.co.lansano.live.container.ServiceContainer;
import kr.co.lansano.live.container.ServiceContainerException;
import kr.co.lansano.live.container.ServiceInfo;
import kr.co.lansano.live.container.ServicePostProcessor;
import kr.co.lansano.live.util.FileUtil;
import kr.co.lansano.live.util.SystemHelper;
import kr.co.lansano.live.util.UrlPatternMatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SpringServiceContainer implements ServiceContainer {

	private static final Logger logger = LoggerFactory.getLogger(SpringServiceContainer.class);

	/**
	 * Set in every constructor and never replaced, so reload refreshes this same instance.
	 */
	private AbstractXmlApplicationContext container = null;

	public SpringServiceContainer() {
		this("");
	}

	public SpringServiceContainer(String containerName) {
		String svcDir = ContainerConfig.getServiceConfigPath(containerName);
		String[] patterns = ContainerConfig.getServiceFilePatterns(containerName);

		String[] fileNames = getConfigFileNames(svcDir, patterns);

		// The false argument defers refresh, so building the container parses no XML and creates
		// no beans. The null argument gives the context no parent.
		container = new FileSystemXmlApplicationContext(fileNames, false, null);
	}

	public SpringServiceContainer(String svcDir, String[] patterns) {
		String[] fileNames = getConfigFileNames(svcDir, patterns);
		container = new FileSystemXmlApplicationContext(fileNames, false, null);
	}

	public SpringServiceContainer(File file) {
		// Passes a plain file path, while getConfigFileNames passes file URIs. The context
		// resolves both forms.
		container = new FileSystemXmlApplicationContext(new String[] { file.getPath() }, false, null);
	}

	public SpringServiceContainer(File[] files) {
		String[] fileNames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			fileNames[i] = files[i].getPath();
		}
		container = new FileSystemXmlApplicationContext(fileNames, false, null);
	}

	@Override
	public ClassLoader getClassLoader() {
		return container.getClassLoader();
	}

	@Override
	public String[] getAllServiceNames() {
		return container.getBeanDefinitionNames();
	}

	@Override
	public boolean containsService(String svcName) {
		return container.containsBean(svcName);
	}

	@Override
	public void reload() {
		// Refresh destroys the current singletons and reads the XML again, so service objects
		// fetched earlier are no longer managed by the container.
		container.refresh();
	}

	@Override
	public String[] getPatternServiceNames() {
		ArrayList<String> svcNames = new ArrayList<String>();

		String[] allNames = getAllServiceNames();
		int count = allNames.length;
		for (int i = 0; i < count; i++) {
			String name = allNames[i];
			// Keeps only the names UrlPatternMatcher treats as patterns. If none match, the result
			// is an empty array.
			if (UrlPatternMatcher.isPattern(name)) {
				svcNames.add(name);
			}
		}
		return svcNames.toArray(new String[svcNames.size()]);
	}

	@Override
	public Object getService(String svcName) throws ServiceContainerException {
		Object svcBean = null;
		try {
			svcBean = container.getBean(svcName);
		} catch (Exception ex) {
			// Any failure from getBean, such as an unknown name or a bean that fails to build,
			// reaches the caller as a ServiceContainerException.
			throw new ServiceContainerException("exception in spring container.", ex);
		}
		return svcBean;
	}

	@Override
	public Map<String, Object> getServicesOfType(String typeName) throws ServiceContainerException {
		long stime = System.currentTimeMillis();

		HashMap<String, Object> svcMap = new HashMap<String, Object>();

		if (logger.isDebugEnabled()) {
			logger.debug("## find services of type {}", typeName);
		}

		Class<?> type = null;
		try {
			// The false argument loads the class without running its static initializers. The
			// context's class loader is used so the classes the XML beans refer to can be found.
			type = Class.forName(typeName, false, getClassLoader());
		} catch (ClassNotFoundException ex) {
			// 클래스로 읽을 수 없는 이름은 클래스 이름으로만 비교한다
		}

		String[] svcNames = getAllServiceNames();
		for (int i = 0; i < svcNames.length; i++) {
			// A bean matches when its declared class name equals typeName exactly or, if the class
			// loaded, when isTypeMatch finds the bean assignable to it. For example, a typeName of
			// "java.lang.Runnable" matches a bean whose definition names a class implementing
			// Runnable. Each match is created or fetched through getService.
			if (typeName.equals(container.getBeanFactory().getBeanDefinition(svcNames[i]).getBeanClassName())
					|| (type != null && container.isTypeMatch(svcNames[i], type))) {
				// bean definition contains bean of name and its class name
				svcMap.put(svcNames[i], getService(svcNames[i]));
			}
		}

		if (logger.isDebugEnabled()) {
			long etime = System.currentTimeMillis();
			logger.debug("## done... {} msec. {}", (etime - stime), svcMap);
		}

		return svcMap;
	}

	@Override
	public void addPostProcessor(ServicePostProcessor postProcessor) {
		final BeanPostProcessor processor = new SpringServicePostProcessor(postProcessor);
		// An active context already has its factory, so the processor is attached directly and
		// affects only beans created after this point.
		if (container.isActive()) {
			container.getBeanFactory().addBeanPostProcessor(processor);
		} else {
			// 초기화(populateServices) 전이면 초기화 때 만들어지는 bean factory 에 등록한다
			container.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {
				public void postProcessBeanFactory(ConfigurableListableBeanFactory factory) throws BeansException {
					factory.addBeanPostProcessor(processor);
				}
			});
		}
	}

	@Override
	public void populateServices() {
		if (!container.isActive()) {
			// Refresh runs only on a context that is not yet active, so a second call does not
			// rebuild the beans. preInstantiateSingletons then returns singletons that already
			// exist and creates any others.
			container.refresh();
		}
		container.getBeanFactory().preInstantiateSingletons();
	}

	@Override
	public void close() {
		container.close();
	}

	@Override
	public ServiceInfo[] getServiceInfo() {
		ConfigurableListableBeanFactory factory = container.getBeanFactory();
		String[] svcNames = getAllServiceNames();
		ArrayList<ServiceInfo> svcList = new ArrayList<ServiceInfo>();
		for (int i = 0; i < svcNames.length; i++) {
			// The cast relies on the XML reader producing AbstractBeanDefinition instances. The
			// interface name is always empty and both flags are false here.
			AbstractBeanDefinition bdf = (AbstractBeanDefinition) factory.getBeanDefinition(svcNames[i]);
			String className = bdf.getBeanClassName();
			String infName = "";
			ServiceInfo svcInfo = new ServiceInfo(svcNames[i], className, infName, false, false, null);

			svcList.add(svcInfo);
		}

		return svcList.toArray(new ServiceInfo[svcList.size()]);
	}

	@Override
	public ServiceInfo getServiceInfo(String svcName) {
		ConfigurableListableBeanFactory factory = container.getBeanFactory();

		// An unknown name makes getBeanDefinition throw NoSuchBeanDefinitionException, which this
		// method does not catch.
		AbstractBeanDefinition bdf = (AbstractBeanDefinition) factory.getBeanDefinition(svcName);
		String className = bdf.getBeanClassName();
		String infName = "";
		ServiceInfo svcInfo = new ServiceInfo(svcName, className, infName, false, false, null);
		return svcInfo;
	}

	private String[] getConfigFileNames(String svcDir, String[] patterns) {
		String[] fileNames = null;
		try {
			File[] rootDirs = SystemHelper.getResourcesAsFile(svcDir);
			// to find service config file from root
			Set<File> svcFiles = FileUtil.getFilesOfPattern(rootDirs, patterns, false);

			File[] files = svcFiles.toArray(new File[svcFiles.size()]);
			fileNames = new String[files.length];
			for (int i = 0; i < files.length; i++) {
				// File URIs are passed so the context loads each file as a URL rather than as a
				// path relative to the working directory. If listing the files throws IOException,
				// the error is logged and the method returns null.
				fileNames[i] = files[i].toURI().toString();
			}
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error(svcDir + " for service configuration files is not accessible.", e);
			}
		}
		return fileNames;
	}

	/**
	 * Links a ServicePostProcessor to Spring's bean lifecycle. The wrapped processor sees each
	 * bean before its init callbacks run. Both hooks return the same instance, so the processor
	 * can change a bean but cannot replace it.
	 */
	private class SpringServicePostProcessor implements BeanPostProcessor {
		ServicePostProcessor svcPostProcessor = null;

		public SpringServicePostProcessor(ServicePostProcessor svcPost) {
			svcPostProcessor = svcPost;
		}

		public Object postProcessBeforeInitialization(Object bean, String name) throws BeansException {
			svcPostProcessor.postProcess(bean, name);
			return bean;
		}

		public Object postProcessAfterInitialization(Object bean, String name) throws BeansException {
			return bean;
		}
	}
}
