package kr.co.lansano.live.container.impl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/**
 * <h3>Spring Service Container</h3>
 */
public class SpringServiceContainer implements ServiceContainer {

    private static final Logger logger = LoggerFactory.getLogger(SpringServiceContainer.class);

    private AbstractXmlApplicationContext container = null;

    /**
     * <p>
     * 구동시 입력한 서비스 파일을 스프링이라고 가정하고 컨테이너를 만듦 (서비스 로딩은 populateServices)
     * </p>
     */
    public SpringServiceContainer() {
        this("");
    }

    /**
     * 구동시 입력한 서비스 파일을 스프링이라고 가정하고 컨테이너를 만듦 (서비스 로딩은 populateServices)
     * 
     * @param containerName 서비스 컨테이너 명
     */
    public SpringServiceContainer(String containerName) {
        String svcDir = ContainerConfig.getServiceConfigPath(containerName);
        String[] patterns = ContainerConfig.getServiceFilePatterns(containerName);
        String[] fileNames = getConfigFileNames(svcDir, patterns);

        this.container = new FileSystemXmlApplicationContext(fileNames, false, null);
    }

    /**
     * 구동시 입력한 서비스 파일을 스프링이라고 가정하고 컨테이너를 만듦 (서비스 로딩은 populateServices)
     * 
     * @param svcDir
     * @param patterns
     */
    public SpringServiceContainer(String svcDir, String[] patterns) {
        String[] fileNames = getConfigFileNames(svcDir, patterns);

        this.container = new FileSystemXmlApplicationContext(fileNames, false, null);
    }

    /**
     * 구동시 입력한 서비스 파일을 스프링이라고 가정하고 컨테이너를 만듦 (서비스 로딩은 populateServices)
     * 
     * @param file
     */
    public SpringServiceContainer(File file) {
        this.container = new FileSystemXmlApplicationContext(new String[] { file.getPath() }, false, null);
    }

    /**
     * 구동시 입력한 서비스 파일을 스프링이라고 가정하고 컨테이너를 만듦 (서비스 로딩은 populateServices)
     * 
     * @param files
     */
    public SpringServiceContainer(File[] files) {
        String[] fileNames = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            fileNames[i] = files[i].getPath();
        }

        this.container = new FileSystemXmlApplicationContext(fileNames, false, null);
    }

    /**
     * spring 컨테이너의 클래스로더 정보를 반환
     */
    @Override
    public ClassLoader getClassLoader() {
        return this.container.getClassLoader();
    }

    /**
     * 전체 서비스 이름을 반환
     */
    @Override
    public String[] getAllServiceNames() {
        return this.container.getBeanDefinitionNames();
    }

    /**
     * 해당 서비스 명이 등록 되어 있는지 검사
     * 
     * @param svcName
     * @return bool
     */
    @Override
    public boolean containsService(String svcName) {
        return this.container.containsBean(svcName);
    }

    /**
     * 서비스를 다시 로딩
     */
    @Override
    public void reload() {
        container.refresh();
    }

    /**
     * 패턴 기반으로 만들어진 서비스 이름 목록 구함
     */
    @Override
    public String[] getPatternServiceNames() {

        List<String> svcNames = new ArrayList<String>();

        for (String name : getAllServiceNames()) {
            if (UrlPatternMatcher.isPattern(name)) {
                svcNames.add(name);
            }
        }

        return svcNames.toArray(new String[svcNames.size()]);
    }

    /**
     * 해당 서비스 명으로 등록된 서비스를 반환
     * 
     * @param svcName
     * @return Object
     * @throws ServiceContainerException
     */
    @Override
    public Object getService(String svcName) throws ServiceContainerException {

        Object svcBean = null;

        try {
            svcBean = this.container.getBean(svcName);
        } catch (Exception ex) {
            throw new ServiceContainerException("exception in spring container.", ex);
        }
        return svcBean;
    }

    /**
     * 해당 유형에 속한 서비스를 서비스 명 기준의 맵 객체로 반환
     * 
     * @param typeName 유형 명
     * @return 타입 일치하는 서비스 명 기준의 서비스 객체 해시 맵
     * @throws ServiceContainerException
     */
    @Override
    public Map<String, Object> getServicesOfType(String typeName) throws ServiceContainerException {

        long stime = System.currentTimeMillis();
        Map<String, Object> svcMap = new HashMap<String, Object>();

        if (logger.isDebugEnabled()) {
            logger.debug("## find services of type {}", typeName);
        }

        Class<?> type = null;
        try {
            type = Class.forName(typeName, false, getClassLoader());
        } catch (ClassNotFoundException ex) {
            // 클래스로 읽을 수 없는 이름은 클래스 이름으로만 비교한다
        }

        String[] svcNames = getAllServiceNames();
        for (int i = 0; i < svcNames.length; i++) {
            if (typeName.equals(container.getBeanFactory().getBeanDefinition(svcNames[i]).getBeanClassName())
                    || (type != null && container.isTypeMatch(svcNames[i], type))) {
                svcMap.put(svcNames[i], getService(svcNames[i]));
            }
        }

        if (logger.isDebugEnabled()) {
            long etime = System.currentTimeMillis();
            logger.debug("## done... {} msec. {}", etime - stime, svcMap);
        }
        return svcMap;
    }

    /**
     * 컨테이너에 커스터마이징하여 수행할 서비스 후처리기 추가
     * 
     * @see ServicePostProcessor
     */
    @Override
    public void addPostProcessor(ServicePostProcessor postProcessor) {
        final BeanPostProcessor processor = new SpringServicePostProcessor(postProcessor);
        if (container.isActive()) {
            container.getBeanFactory().addBeanPostProcessor(processor);
        } else {
            // 초기화(populateServices) 전이면 초기화 때 만들어지는 bean factory 에 등록한다
            container.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {
                @Override
                public void postProcessBeanFactory(ConfigurableListableBeanFactory factory) throws BeansException {
                    factory.addBeanPostProcessor(processor);
                }
            });
        }
    }

    /**
     * 서비스를 빌드, 초기화 하는 과정
     * 
     * @see ServiceContainer#populateServices()
     */
    @Override
    public void populateServices() {
        if (!this.container.isActive()) {
            this.container.refresh();
        }
        this.container.getBeanFactory().preInstantiateSingletons();
    }

    @Override
    public void close() {
        this.container.close();
    }

    @Override
    public ServiceInfo[] getServiceInfo() {

        ConfigurableListableBeanFactory factory = this.container.getBeanFactory();
        String[] svcNames = getAllServiceNames();
        List<ServiceInfo> svcList = new ArrayList<ServiceInfo>();

        for (int i = 0; i < svcNames.length; i++) {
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

        ConfigurableListableBeanFactory factory = this.container.getBeanFactory();
        AbstractBeanDefinition bdf = (AbstractBeanDefinition) factory.getBeanDefinition(svcName);
        String className = bdf.getBeanClassName();
        String infName = "";
        ServiceInfo svcInfo = new ServiceInfo(svcName, className, infName, false, false, null);

        return svcInfo;
    }

    private class SpringServicePostProcessor implements BeanPostProcessor {

        // 사용자 커스텀 구현한 포스트 프로세서
        ServicePostProcessor svcPostProcessor = null;

        /**
         * 생성자 입력으로 커스텀 포스트 프로세서 지정
         * 
         * @param svcPost
         */
        public SpringServicePostProcessor(ServicePostProcessor svcPost) {
            this.svcPostProcessor = svcPost;
        }

        /**
         * 스프링 빈 초기화 직전, 커스텀 구현한 포스트 프로세서의 함수를 호출
         */
        @Override
        public Object postProcessBeforeInitialization(Object bean, String name) throws BeansException {
            svcPostProcessor.postProcess(bean, name);
            return bean;
        }

        /**
         * 커스텀 구현함을 위하여, 동일 함수도 둠 스프링내부의 기능은 비우는 상태
         */
        @Override
        public Object postProcessAfterInitialization(Object bean, String name) throws BeansException {
            return bean;
        }

    }

    // svcDir 아래에서 패턴에 맞는 서비스 설정 파일 경로 목록을 구함, 접근 실패 시 null
    private String[] getConfigFileNames(String svcDir, String[] patterns) {

        String[] fileNames = null;

        try {
            File[] rootDirs = SystemHelper.getResourcesAsFile(svcDir);
            Set<File> svcFiles = FileUtil.getFilesOfPattern(rootDirs, patterns, false);

            File[] files = svcFiles.toArray(new File[svcFiles.size()]);
            fileNames = new String[files.length];

            for (int i = 0; i < files.length; i++) {
                fileNames[i] = files[i].getPath();
            }
            return fileNames;
        } catch (IOException e) {
            if (logger.isErrorEnabled()) {
                logger.error(svcDir + " for service configuration files is not accessible.", e);
            }
        }

        return fileNames;
    }
}
