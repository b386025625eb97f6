/*
 * Loads text templates from a classpath directory: the constructor reads template.properties there
 * as a map from key to file name, and getTemplate reads the mapped file once as EUC-KR text and
 * caches it by key in templateProp. getTemplateName returns only the mapped file name. Lookups use
 * the context class loader, and getResourceFile also tries the system class loader before
 * returning a File.
 */
package kr.co.lansano.live.tools.publisher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

public class Templater
{
    /**
     * Appended after every template line, so loaded text uses the platform line ending.
     */
    public static final String NEWLINE = System.getProperty("line.separator");
    
    private String templateDir = null;
    private Properties templateKeyProp = null;
    /**
     * Cache of loaded template text, filled lazily by getTemplate.
     */
    private Properties templateProp    = null;
    
    private static final String TEMPLATE_DEF_FILE = "template.properties";

    public Templater(String path) 
    { 
        templateDir = path;
        templateKeyProp = new Properties();
        templateProp    = new Properties();

        InputStream is = null;
        try {
            is = getResourceAsStream(path+"/"+TEMPLATE_DEF_FILE);
            templateKeyProp.load(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /** 
     * 전달받은 키를 이용하여 템플릿을 스크립트를 파일명을 리턴한다.
     */
    public String getTemplateName(String key) {
        return (templateKeyProp.getProperty(key));
    }
    
    /** 
     * 전달받은 키를 이용하여 템플릿을 이용하여 텍스트를 읽고 리턴한다.
     */
    public String getTemplate(String key)
    {
        String value = templateProp.getProperty(key);
        if(value == null) {
            // Unknown keys return null and are not cached, so each later call looks them up again.
            String fileName = (String)templateKeyProp.getProperty(key);
            if(fileName != null) {
                // A missing or unreadable file yields an empty string, which is cached like any
                // other text.
                value = loadTemplate(templateDir+"/"+fileName);
                templateProp.put(key, value);
            } else {
                value = null;
            }
        }
        return value;
    }
    
    /** 
     * 지정한 위치의 템플릿을 읽어서 값을 리턴한다
     */
    private String loadTemplate(String fname) {
        BufferedReader br = null;
        String lineStr = null;
        StringBuilder sb = new StringBuilder();
        
        try {
            br = new BufferedReader(new InputStreamReader(getResourceAsStream(fname), "euc-kr"));
            // readLine drops line terminators, so NEWLINE is added after every line including the
            // last: lines a and b give a, separator, b, separator.
            while ((lineStr = br.readLine())!= null){
                sb.append(lineStr);
                sb.append(NEWLINE);
            }
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }
    
    private static InputStream getResourceAsStream(String name)
    throws IOException {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);

        // A missing resource raises IOException instead of returning null; the callers in this
        // class catch it.
        if (in == null) {
            throw new IOException("Could not find resource " + name);
        }

        return in;
    }
    
    public static File getResourceFile(String name) throws IOException {
        URL url = Thread.currentThread().getContextClassLoader().getResource(name);

        if (url == null) {
            // Falls back to the system class loader when the context loader has no such resource.
            url = ClassLoader.getSystemResource(name);
        }

        if (url == null) {
            throw new IOException("Could not find name " + name);
        }

        // Uses the path part of the resource URL as the file path.
        return new File(url.getFile());
    }
}
