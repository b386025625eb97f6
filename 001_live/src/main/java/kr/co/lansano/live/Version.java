/*
 * Prints the vendor, title, version, JDK, build and build-time attributes from the manifest of the
 * jar holding this class to standard output, framed by two rows of asterisks.
 */
package kr.co.lansano.live;

import java.io.IOException;
import java.net.URL;
import java.util.jar.Manifest;

/**
 * 현재 실행 중인 라이브러리의 버전 정보를 출력한다.
 *
 */
public class Version {
	public static void showVersion() {
		try {
			String name = Version.class.getSimpleName() + ".class";
			String classPath = Version.class.getResource(name).toString();
			// The class URL has the form jar:...!/kr/..., so cutting after the last '!' gives the
			// jar root. Outside a jar there is no '!', the prefix is empty, and new URL rejects
			// the bare path with a MalformedURLException, which is an IOException and lands in the
			// catch below.
			String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
			Manifest manifest = new Manifest(new URL(manifestPath).openStream());
			System.out.println("**************************************************************");
			System.out.println(" - " + "Implementation-Vendor" + " : " +  manifest.getMainAttributes().getValue("Implementation-Vendor"));
			System.out.println(" - " + "Implementation-Title" + " : " +  manifest.getMainAttributes().getValue("Implementation-Title"));
			System.out.println(" - " + "Implementation-Version" + " : " +  manifest.getMainAttributes().getValue("Implementation-Version"));
			// The label says Implementation-Jdk, but the value comes from the Build-Jdk attribute.
			System.out.println(" - " + "Implementation-Jdk" + " : " +  manifest.getMainAttributes().getValue("Build-Jdk"));
			System.out.println(" - " + "Implementation-Build" + " : " +  manifest.getMainAttributes().getValue("Implementation-Build"));
			System.out.println(" - " + "Implementation-Build-Time" + " : " +  manifest.getMainAttributes().getValue("Implementation-Build-Time"));
			System.out.println("**************************************************************");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
