/*
 * Javadoc doclet that builds the same UML model as the EMX publisher and writes it through a
 * Together-format visitor instead. Option handling matches it: -module and -packagename go into
 * static fields that the constructor passes to Model, and -module is required. Unlike the EMX
 * path, publish runs no coordinate-arranging pass; it builds the model and hands it straight to
 * the writer.
 */
package kr.co.lansano.live.tools.publisher.doclet;

import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;

import java.io.IOException;

import kr.co.lansano.live.tools.publisher.uml.Model;
import kr.co.lansano.live.tools.publisher.uml.visitor.ModelVisitor;
import kr.co.lansano.live.tools.publisher.uml.visitor.TogetherOutFileVisitor;

/**
 * <b>설명 </b><br>
 * Java 소스 파일의 주석으로부터 컴포넌트 내부 클래스 다이어그램 파일(Together)을 자동 생성한다.
 * <p>
 */

public class TogetherDocletPublisher extends UMLBaseDocletPublisher {

	/**
	 * Filled by validOptions before start runs, and the last occurrence of a repeated option wins.
	 */
	private static String moduleName = null;
	private static String packageName = null;

	private RootDoc rootDoc = null;
	private Model model = null;

	public static int optionLength(String option) {
		if("-module".equals(option))
			return 2;
		if("-packagename".equals(option))
			return 2;
		return 0;
	}

	public static boolean validOptions(String options[][],DocErrorReporter reporter) {

		for(int i=0;i<options.length;i++) {
			if(options[i][0].equals("-module")) {
				moduleName = options[i][1];
				System.out.println("Module Name:"+moduleName);
			} else if(options[i][0].equals("-packagename")) {
				packageName = options[i][1];
				System.out.println("Module Package:"+packageName);
			}
		}

		// A false result ends the javadoc run before start is called.
		return (moduleName!=null);
	}

	public TogetherDocletPublisher(RootDoc root) {
		rootDoc = root;
		model = new Model(moduleName,packageName);
	}

	public static boolean start(RootDoc root) {

		System.out.println("*****************************************************");
		System.out.println("컴포넌트  다이어그램 자동 생성기 v1.0 (Together)");
		System.out.println("Copyright(c) 예시소프트 2009");
		System.out.println("Author : 홍길동 (hong@vendor.example)");
		System.out.println("본 프로그램은 제작자 또는 예시소프트의 허가없이  ");
		System.out.println("임의로 배포 또는 사용하실 수 없습니다.");
		System.out.println("******************************************************");
		System.out.println("");

		TogetherDocletPublisher togetherdoclet = new TogetherDocletPublisher(root);

		try {
			togetherdoclet.publish();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns true even when publish threw, since the exception is caught and printed above.
		return true;
	}

	@Override
	public void publish() throws IOException {

		System.out.println("Generating UML Element...");

		buildModel(model,rootDoc);

		// The output name is the model name with an .emx suffix, as in the EMX publisher.
		String outFileName = model.name() + ".emx";

		System.out.println("out file... "+outFileName);

		ModelVisitor visitor = new TogetherOutFileVisitor(outFileName);
		visitor.open();
		model.visit(visitor,false);
		visitor.close();
	}
}
