/*
 * Prints build details of the jar that holds Version. showVersion finds the URL Version.class was
 * loaded from and cuts it at the last '!' to get the jar root. It reads that jar's
 * META-INF/MANIFEST.MF and prints six main attributes between star rules.
 */
package kr.co.lansano.live;

import java.io.IOException;
import java.net.URL;
import java.util.jar.Manifest;

public class Version {
	
	/**
	 * 실행된 class의 jar로패키징 된 정보의 Version.showVersion()호출을 통해
	 * 버전과 패키징 정보를 콘솔에 출력할 수 있다.
	 */
	public static void showVersion() {

		try {
			String className = Version.class.getSimpleName() + ".class";
			String classPath = Version.class.getResource(className).toString();
			String manifestPathName = "";
			
			// For a jar: URL the prefix keeps everything through the last '!'. With no '!', the
			// index is -1 + 1 = 0 and the prefix is empty. The URL then has no protocol, so new
			// URL throws MalformedURLException, which the IOException handler below catches.
			manifestPathName += classPath.substring(0, classPath.lastIndexOf("!") + 1);
			manifestPathName += "/META-INF/MANIFEST.MF";
			
			Manifest manifest = new Manifest(new URL(manifestPathName).openStream());
			
			System.out.println("**************************************************************");
			// getValue returns null for an attribute the manifest lacks, and that prints as
			// "null".
			System.out.println(" - Implementation-Vendor : " + manifest.getMainAttributes().getValue("Implementation-Vendor"));
			System.out.println(" - Implementation-Title : " + manifest.getMainAttributes().getValue("Implementation-Title"));
			System.out.println(" - Implementation-Version : " + manifest.getMainAttributes().getValue("Implementation-Version"));
			System.out.println(" - Implementation-Jdk : " + manifest.getMainAttributes().getValue("Build-Jdk"));
			System.out.println(" - Implementation-Build : " + manifest.getMainAttributes().getValue("Implementation-Build"));
			System.out.println(" - Implementation-Build-Time : " + manifest.getMainAttributes().getValue("Implementation-Build-Time"));
			System.out.println("**************************************************************");
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
